/*
 * Collects the second entry of a payment password and passes it to whichever presenter the hosting
 * activity injected. The activity creates the fragment, sets either the update presenter or the
 * set-password presenter, and then shows it. The PasswordView's completion callback stores the
 * digits, and the confirm button forwards them. Back presses in the title bar go to the same
 * presenter.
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
 * @Description 用于第二次输入支付密码
 */

public class SecondInputPasswordFragment extends BaseFragment{
    private TextView mOperationView;
    private PasswordView mPasswordView;
    private TextView mSureButton;

    /**
     * Holds the last completed entry reported by the PasswordView. It is null until the view
     * reports a full entry and is reset after each confirm press, so a partial entry is never
     * submitted.
     */
    private String mPassword;

    /**
     * Either presenter may be null, and every call site checks before using it; if both were set,
     * both would receive the password and the back event.
     */
    private UpdatePayContract.Presenter mUpdatePresenter = null;
    private SetPasswordContract.Presenter mSetPasswordPresenter = null;

    public static SecondInputPasswordFragment newInstance() {
        return new SecondInputPasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.update_pay_password_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPasswordView must already have been assigned by initView when this runs.
        mPasswordView.showSoftInput();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        initTitle(view);

        mOperationView = (TextView)view.findViewById(R.id.operation_tip);
        mPasswordView = (PasswordView)view.findViewById(R.id.password_input);
        mSureButton = (TextView)view.findViewById(R.id.sure_button);

        mOperationView.setText("请再次输入密码");

        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                mPassword = num;
            }
        });

        mSureButton.setVisibility(View.VISIBLE);
        mSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=mPassword){
                    if(null!=mUpdatePresenter){
                        mUpdatePresenter.setPassword(mPassword);
                    }
                    if(null!=mSetPasswordPresenter){
                        mSetPasswordPresenter.setPassword(mPassword);
                    }
                }

                // Clearing after every press, whether or not a password was sent, forces a fresh
                // full entry before the next attempt.
                mPassword = null;
                mPasswordView.clearSecurityEdit();
            }
        });

    }

    public void initTitle(View view){
        RelativeLayout titleParent = (RelativeLayout)view.findViewById(R.id.update_pay_password_title);
        TextView titleView = (TextView)titleParent.findViewById(R.id.title_text);
        TextView backView = (TextView)titleParent.findViewById(R.id.back_button);

        // The title is fixed, even when the fragment serves the update flow.
        titleView.setText("设置支付密码");
        backView.setTypeface(mActivity.mTypeFace);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUpdatePresenter!=null){
                    mUpdatePresenter.onBack();
                }
                if(mSetPasswordPresenter!=null){
                    mSetPasswordPresenter.onBack();
                }
            }
        });
    }

    /**
     * Must be called before the user presses confirm or back; otherwise those presses do nothing.
     */
    public void setUpdatePresenter(UpdatePayContract.Presenter updatePresenter){
        mUpdatePresenter = updatePresenter;
    }

    public void setSetPasswordPresenter(SetPasswordContract.Presenter setPasswordPresenter){
        mSetPasswordPresenter = setPasswordPresenter;
    }
}
