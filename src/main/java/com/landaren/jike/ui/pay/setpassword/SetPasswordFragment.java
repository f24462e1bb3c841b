/*
 * First screen of the set-password flow, offering a back action and a link to SMS verification.
 * Both actions go to the presenter on the hosting SetPasswordActivity. The fragment reaches that
 * presenter by casting getActivity(), so it works only inside that activity.
 */
package com.landaren.jike.ui.pay.setpassword;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.ui.fragment.BaseFragment;

/**
 * @Description 输入密码的fragment
 */

public class SetPasswordFragment extends BaseFragment {
    private TextView mBackView;
    private TextView mTurnToSmsPagerView;

    public static SetPasswordFragment newInstance() {
        return new SetPasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.set_password_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mBackView = (TextView)view.findViewById(R.id.back);
        mTurnToSmsPagerView = (TextView)view.findViewById(R.id.turn_to_sms);
        // Loads the icon font from assets on each initView, whereas the other fragments reuse the
        // activity's mTypeFace.
        Typeface typeFace = Typeface.
                createFromAsset(mContext.getAssets(), "iconfont.ttf");

        mBackView.setTypeface(typeFace);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPasswordActivity activity = (SetPasswordActivity)getActivity();
                activity.mPresenter.onBack();
            }
        });
        mTurnToSmsPagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so that repeated taps send only one account request;
                // nothing here enables it again.
                mTurnToSmsPagerView.setEnabled(false);
                SetPasswordActivity setPasswordActivity = (SetPasswordActivity)getActivity();
                setPasswordActivity.mPresenter.getMyAccount();
            }
        });
    }
}
