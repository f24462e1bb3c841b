/*
 * First step of the change-password flow. It asks for the old payment password and passes the
 * completed entry to the presenter on the hosting UpdatePayPasswordActivity, which decides whether
 * to advance. Back in the title bar goes to the same presenter. The presenter is reached by
 * casting getActivity(), so the fragment must be hosted by that activity.
 */
package com.landaren.jike.ui.pay.updatepassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.view.PasswordView;

/**
 * @Description 输入密码的fragment
 */

public class UpdatePayPasswordFragment extends BaseFragment {
    private TextView mOperaction;
    private PasswordView mPasswordInput;

    public static UpdatePayPasswordFragment newInstance() {
        return new UpdatePayPasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.update_pay_password_fragment);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        initTitle(view);

        mOperaction = (TextView)view.findViewById(R.id.operation_tip);
        mPasswordInput = (PasswordView)view.findViewById(R.id.password_input);

        // 输入完成后检测旧密码
        mOperaction.setText("请输入旧密码以验证身份");
        mPasswordInput.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                // The field is cleared before the check, so a rejected old password leaves an
                // empty field ready for retry. num is already captured, so clearing does not
                // change the value that is sent.
                mPasswordInput.clearSecurityEdit();
                UpdatePayPasswordActivity activity = (UpdatePayPasswordActivity) getActivity();
                activity.mPresenter.checkOldPassword(num);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPasswordInput must already have been assigned by initView when this runs.
        mPasswordInput.showSoftInput();
    }

    public void initTitle(View view){
        RelativeLayout titleParent = (RelativeLayout)view.findViewById(R.id.update_pay_password_title);
        TextView titleView = (TextView)titleParent.findViewById(R.id.title_text);
        TextView backView = (TextView)titleParent.findViewById(R.id.back_button);

        titleView.setText("更改支付密码");
        backView.setTypeface(mActivity.mTypeFace);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePayPasswordActivity updatePayPasswordActivity = (UpdatePayPasswordActivity)getActivity();
                updatePayPasswordActivity.mPresenter.onBack();
            }
        });
    }
}
