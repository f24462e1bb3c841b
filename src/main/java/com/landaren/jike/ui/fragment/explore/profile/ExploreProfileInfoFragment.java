/*
 * Shows a profile summary from values passed in the fragment arguments: initView binds five text
 * views, then initData reads the arguments bundle and fills them from the UserInfo and intro text.
 * initData depends on initView having run first, because it writes into the views bound there. The
 * bundle must carry a UserInfo under "UserInfo", since its fields are read without a null check.
 */
package com.landaren.jike.ui.fragment.explore.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.UserInfo;
import com.landaren.jike.provider.port.IUserProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExploreProfileInfoFragment extends BaseFragment implements IUserProvider {

    private JikeService mService;
    private static final String SERVICE = "Service";

    private int mUserId;
    private static final String USERID = "UserId";

    private UserInfo mUserInfo;
    private static final String USERINFO = "UserInfo";

    private static final String INTRO = "intro";

    private TextView mPersonTitleTv;
    private TextView mAreaTv;
    private TextView mAboutTv;

    /**
     * Formats the creation time as a four-digit year and a zero-padded two-digit month, each
     * followed by its Chinese unit character.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy年MM月");
    String mIntro = "";
    private TextView tv_identify;
    private TextView tv_time;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_explore_info);
        mPersonTitleTv = getViewById(R.id.tv_title);
        mAreaTv = getViewById(R.id.tv_address);
        mAboutTv = getViewById(R.id.tv_about);
        tv_identify = getViewById(R.id.tv_identify);
        tv_time = getViewById(R.id.tv_time);
    }

    @Override
    public void initData() {
        final Bundle bundle = getArguments();
        mService = (JikeService) bundle.getSerializable(SERVICE);
        mUserId = bundle.getInt(USERID);
        mUserInfo = (UserInfo) bundle.getSerializable(USERINFO);
        // Bundle.getString returns null when the "intro" key is absent.
        mIntro = bundle.getString(INTRO);

        mAboutTv.setText(mIntro);
        mPersonTitleTv.setText(mUserInfo.title);
        // The area is set only when both province and city are non-empty; otherwise the view keeps
        // the text the layout gives it.
        if(!TextUtils.isEmpty(mUserInfo.provinceName) && !TextUtils.isEmpty(mUserInfo.cityName))
        {
            mAreaTv.setText(mUserInfo.provinceName + "   " + mUserInfo.cityName);
        }

        // Only the value 1 counts as authenticated; 0 or any other value shows the unverified
        // label.
        if(mUserInfo.isAuthentic == 1)
        {
            tv_identify.setText("实名认证");
        }else {
            tv_identify.setText("未认证");
        }

        // createTime is passed to the Date constructor, so it is read as epoch milliseconds.
        tv_time.setText(formatter.format(new Date(mUserInfo.createTime)));

    }

}
