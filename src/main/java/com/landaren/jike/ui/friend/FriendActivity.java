/*
 * Lets the user invite friends by sharing a message with a randomly chosen title and body plus a
 * fixed link. onCreate sets the title bar, then builds the title pool and wires the share button,
 * in that order. Each tap loads the share icon, picks a title and a body at random, and hands them
 * to Share both as a plain-text share and through showShare.
 */
package com.landaren.jike.ui.friend;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.share.Share;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FriendActivity extends BaseActivity {

    private TextView mShareFriendButton;

    /**
     * Fixed titles; initData copies them into mTitleList, which is what the click handler draws
     * from.
     */
    private String[] mTitles = new String[]{
            "世上最遥远的距离，是你不知道我在这里",
            "「即刻」，知人善任",
            "这里是广告 · 比百度更靠谱，比58更神奇",
            "朋友圈不是万能的，「即刻」才是",
            "Are u OK？来自即刻的问候。",
            "「即刻」重要的是你想要的时候恰好在身边"};
    private List<String> mTitleList;
    private String[] mContent = new String[]{
            "「即刻」本地生活服务引擎，办事不费事，找人不求人",
            "亲，电脑坏了，厕所堵了，钥匙丢了，要搬家了…「即刻」比男票好使"};
    private String shareUrl = "http://www.sharelink.example/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        ViewGroup titleView = (ViewGroup) findViewById(R.id.title_view);
        setNormalTitle(titleView, "邀请好友");
        initData();
        initView();
    }

    public void initData() {
        mTitleList = new ArrayList<>();
        for (String title : mTitles) {
            mTitleList.add(title);
        }
        // When the user has a nickname, a personal title is added, so the pool holds 6 or 7
        // entries.
        String nickName = UserManager.getInstance().getUser().getNickname();
        if (nickName != null) {
            mTitleList.add(nickName + ": 给你一个选择更聪明的生活方式的机会");
        }
    }

    public void initView() {
        mShareFriendButton = (TextView) findViewById(R.id.share_friend);

        mShareFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable is cast to BitmapDrawable to get a Bitmap for the share; sharing
                // only proceeds when that bitmap is non-null.
                Bitmap iconMap = ((BitmapDrawable) getResources().getDrawable(R.drawable.jike_icon_share)).getBitmap();

                if (iconMap != null) {
                    Share share = new Share(mContext);
                    // The bound is the pool size, so the index stays in range: 0 to 5 without a
                    // nickname and 0 to 6 with one.
                    int random = new Random().nextInt(mTitleList.size());
                    String tilte = mTitleList.get(random);
                    // The bound 2 matches the two entries in mContent.
                    int random1 = new Random().nextInt(2);
                    String text = mContent[random1];
                    Log.i("FriendActivity", "random:" + random);
                    // The plain-text share body is the chosen text, a space, then the link.
                    share.setMoreShare(mActivity, "text/plain", "邀请好友", text + " " + shareUrl);
                    share.showShare(tilte, text, shareUrl, iconMap);
                }
            }
        });
    }
}
