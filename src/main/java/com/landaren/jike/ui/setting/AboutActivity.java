/*
 * Shows the about screen: a custom title bar whose back control finishes the activity, a fixed
 * app-version line, and two rows that each open WebViewActivity with a page URL and a title.
 * onCreate inflates the layout first and then calls setCustomTitle and looks up the rows, because
 * every lookup depends on that layout being set.
 */
package com.landaren.jike.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.webview.WebViewActivity;
import com.landaren.jike.util.StringUtil;

/**
 * @explain AboutActivity是关于页的Activity，主要负责跳转到用户协议，隐私条款和返回上一页
 */
public class AboutActivity extends BaseActivity {
    private TextView mBackIcon;

    private TextView mTitleView;

    private ImageView mAppIcon;

    private TextView mAppVersion;

    private RelativeLayout mUserAgreementRelative;

    private RelativeLayout mPrivacyRelative;

    private TextView mUserAgreementText;

    private TextView mPrivacyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        // Must follow setContentView, because setCustomTitle finds the back button and the title
        // inside the inflated layout.
        setCustomTitle();

        mAppIcon = (ImageView) findViewById(R.id.app_icon);
        mAppVersion = (TextView) findViewById(R.id.app_version);
        mUserAgreementRelative = (RelativeLayout) findViewById(R.id.user_agreement_text);
        mPrivacyRelative = (RelativeLayout) findViewById(R.id.privacy);
        // Both rows contain a child with the same option_name id, so each label is looked up
        // inside its own row rather than from the activity root.
        mUserAgreementText = (TextView) mUserAgreementRelative.findViewById(R.id.option_name);
        mPrivacyText = (TextView) mPrivacyRelative.findViewById(R.id.option_name);

        // The version label is a fixed string and is not read from the installed package.
        mAppVersion.setText("即刻"+" 3.3.1");

        mUserAgreementRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // WebViewActivity gets the page address in the web_url extra, built by passing the
                // terms URL through strcatHtmlUrl, and its header text in the title extra.
                intent.putExtra("web_url", StringUtil.strcatHtmlUrl(StringUtil.getmTermsUrl()));
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });

        mPrivacyRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("web_url", StringUtil.strcatHtmlUrl(StringUtil.getmPrivacy()));
                intent.putExtra("title", "隐私条款");
                startActivity(intent);
            }
        });

        mUserAgreementText.setText("用户协议");
        mPrivacyText.setText("隐私条款");
    }

    public void setCustomTitle() {
        mBackIcon = (TextView) findViewById(R.id.back_button);
        mTitleView = (TextView) findViewById(R.id.title_text);

        mBackIcon.setTypeface(mTypeFace);
        mTitleView.setText("关于");

        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AboutActivity.this.finish();
            }
        });
    }
}
