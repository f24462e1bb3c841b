/*
 * Collects the first entry of a six-digit pay password and hands it to whichever flow set the
 * fragment up. The same fragment serves both setting and updating a password. The host injects an
 * update presenter, a set-password presenter or both, and on completed input and on back the
 * fragment calls each one that is not null. The field is cleared before the digits are forwarded,
 * and the soft keyboard is raised on every resume.
 */
package com.landaren.jike.ui.pay.setpassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.pay.updatepassword.UpdatePayContract;
import com.landaren.jike.view.PasswordView;

/**
 * 首次输入密码界面
 */

public class FirstInputPasswordFragment extends BaseFragment {
    /**
     * Both presenters start null and either may stay null; every call below checks each one
     * separately.
     */
    private UpdatePayContract.Presenter mUpdatePresenter = null;
    private SetPasswordContract.Presenter mSetPasswordPresenter = null;

    private TextView mOperationView;
    private PasswordView mPasswordView;

    public static FirstInputPasswordFragment newInstance() {
        return new FirstInputPasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.update_pay_password_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raises the keyboard each time the fragment returns to the foreground, so entry can
        // continue at once.
        mPasswordView.showSoftInput();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initTitle(view);
        mOperationView = (TextView)view.findViewById(R.id.operation_tip);
        mPasswordView = (PasswordView)view.findViewById(R.id.password_input);
        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                // The digits are already held in num. Clearing first leaves an empty field if the
                // presenter rejects the entry or shows this fragment again.
                mPasswordView.clearSecurityEdit();
                if (mUpdatePresenter != null) {
                    mUpdatePresenter.checkFirstInput(num);
                }
                if (mSetPasswordPresenter != null) {
                    mSetPasswordPresenter.checkFirstInput(num);
                }
            }
        });
        mOperationView.setText("请输入6位数字作为密码");
    }

    public void initTitle(View view) {
        RelativeLayout titleParent = (RelativeLayout)view.findViewById(R.id.update_pay_password_title);
        TextView titleView = (TextView)titleParent.findViewById(R.id.title_text);
        TextView backView = (TextView)titleParent.findViewById(R.id.back_button);
        titleView.setText("设置支付密码");
        backView.setTypeface(mActivity.mTypeFace);
        // Back is routed to the presenters rather than handled here; with neither set, the button
        // does nothing.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUpdatePresenter != null) {
                    mUpdatePresenter.onBack();
                }
                if (mSetPasswordPresenter != null) {
                    mSetPasswordPresenter.onBack();
                }
            }
        });
    }

    /**
     * The host must call one of these setters before input arrives. Without either, completed
     * input and back presses have no effect.
     */
    public void setUpdatePresenter(UpdatePayContract.Presenter updatePresenter) {
        mUpdatePresenter = updatePresenter;
    }

    public void setSetPasswordPresenter(SetPasswordContract.Presenter setPasswordPresenter) {
        mSetPasswordPresenter = setPasswordPresenter;
    }
}
