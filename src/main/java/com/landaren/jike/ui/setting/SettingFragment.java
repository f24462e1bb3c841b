/*
 * Shows the settings page as three lists: account management, invite friends, and about plus
 * sign-out. onCreate fills each SettingAdapter from the login state in AppConfig, where a non-null
 * uid means signed in. initView then binds those adapters to their ListViews and wires the clicks.
 * Address and payment items open their screens directly, while about and sign-out clicks go to the
 * presenter received through setPresenter, and the dialog's confirm button calls the presenter's
 * sigout.
 */
package com.landaren.jike.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.slide.SettingAdapter;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.friend.FriendActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;

import java.util.ArrayList;

/**
 * @explain SettingFragment 关联SettingContract.View界面
 * 显示设置的Fragment
 */
public class SettingFragment extends BaseFragment implements SettingContract.View {
    private SettingAdapter mLogoutAdapter;

    private ArrayList<String> mLogoutList;

    private SettingAdapter mOtherAdapter;

    private ArrayList<String> mOtherList;

    private SettingAdapter mManagerAdapter;

    private ArrayList<String> mManagerList;

    /**
     * Set through setPresenter; the click handlers and the dialog call it, so it has to be set
     * before the user taps about or sign-out.
     */
    private SettingContract.Presenter mPresenter;

    private ListView mLogoutListView;

    private ListView mOtherListView;

    private ListView mManagerListView;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContainerView(R.layout.setting_fragment);

        mLogoutAdapter = new SettingAdapter(mContext, R.layout.setting_inflater);
        mLogoutList = new ArrayList<>();
        mLogoutList.add("关于");
        // The sign-out entry is listed only when a uid is stored; when signed out, this list holds
        // just the about item.
        if (AppConfig.getInstance().getUid() != null) {
            mLogoutList.add("退出登录");
        }
        mLogoutAdapter.putItems(mLogoutList);

        mOtherAdapter = new SettingAdapter(mContext, R.layout.setting_inflater);
        mOtherList = new ArrayList<>();
        mOtherList.add("邀请好友");
        mOtherAdapter.putItems(mOtherList);

        mManagerAdapter = new SettingAdapter(mContext, R.layout.setting_inflater);
        mManagerList = new ArrayList<>();
        // Both management items need a signed-in user; without a uid this list stays empty and
        // initView hides its ListView.
        if(AppConfig.getInstance().getUid() != null) {
            mManagerList.add("常用地址管理");
            mManagerList.add("支付设置");
        }
        mManagerAdapter.putItems(mManagerList);
    }

    @Override
    public void setPresenter(@NonNull SettingContract.Presenter presenter) {
        mPresenter = presenter;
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
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mOtherListView = (ListView) view.findViewById(R.id.other_setting);

        mManagerListView = (ListView) view.findViewById(R.id.manage_layout);
        mLogoutListView = (ListView) view.findViewById(R.id.logout);

        mManagerListView.setAdapter(mManagerAdapter);
        mManagerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = (String)parent.getItemAtPosition(position);

                // The uid is checked again at click time, so an item that was built while signed
                // in opens nothing if the uid has since been cleared.
                if (name.equals("常用地址管理")&&(AppConfig.getInstance().getUid() != null)) {
                    Intent intent = new Intent(mActivity, AddressListAcitivty.class);
                    intent.putExtra("page", "settingPage");
                    startActivity(intent);
                } else if (name.equals("支付设置")&&(AppConfig.getInstance().getUid() != null)) {
                    Intent intent = new Intent(mActivity, PayPasswordActivity.class);
                    startActivity(intent);
                }
            }
        });

        // GONE removes the empty management list from the layout instead of leaving a blank
        // section.
        if(mManagerList == null || mManagerList.size() == 0){
             mManagerListView.setVisibility(View.GONE);
        }

        mOtherListView.setAdapter(mOtherAdapter);
        mOtherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The other list holds a single invite item, so any position opens FriendActivity.
                Intent intent = new Intent(mActivity, FriendActivity.class);
                startActivity(intent);
            }
        });

        mLogoutListView.setAdapter(mLogoutAdapter);
        mLogoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = (String)parent.getItemAtPosition(position);

                // Any item other than about is the sign-out entry, the only other item this list
                // can hold, and it goes to the presenter's sureSigout.
                if ("关于".equals(str)) {
                    mPresenter.aboutClick();
                } else {
                    mPresenter.sureSigout();
                }
            }
        });
    }

    @Override
    public void startHomeActivity() {
        // The stored hints are one comma-separated string; for example "a,b,c" becomes three
        // entries, passed as a String array in the seek_hints extra.
        String[] seekArray = AppConfig.getInstance().getSeekHints().split(",");
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.putExtra("seek_hints", seekArray);
        startActivity(intent);
    }

    @Override
    public void startAboutActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext,AboutActivity.class);
        startActivity(intent);
    }


    @Override
    public void createSigoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("退出当前账号");

        // Only the yes button acts, by calling the presenter's sigout; the no button's empty
        // listener just lets the dialog close.
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.sigout();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
