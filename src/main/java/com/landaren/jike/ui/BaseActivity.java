/*
 * Base activity for the app's screens that sets up shared state in onCreate: the app singleton,
 * the icon font from assets, and the screen's display metrics passed to the MetricUtil singleton.
 * Subclasses call setNormalTitle or setMenuTitle on a title bar layout. This wires a back button
 * that finishes the activity and, optionally, a popup menu whose item clicks reach the overridable
 * onMenuItemClicked hook.
 */
package com.landaren.jike.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.util.MetricUtil;

public class BaseActivity extends AppCompatActivity{
    public JiKeApp mApp;
    public Context mContext;
    /**
     * Icon font loaded once in onCreate and applied to the back and menu buttons; it is null until
     * onCreate has run.
     */
    public Typeface mTypeFace;
    public TextView mBackIcon;
    public BaseActivity mActivity;
    public View mDecorView;
    /**
     * Menu inflated by setMenuTitle, kept so subclasses can change its items; null until that
     * call.
     */
    protected  Menu mMenu;
    protected MetricUtil mMetricUtil;
    private DisplayMetrics mDisplayMetrics;
    private TextView mTitleView;
    private TextView mMenuView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mApp = JiKeApp.getInstance();
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
        mMetricUtil = MetricUtil.getInstance();
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mMetricUtil.initMetric(mDisplayMetrics);
        mDecorView = this.getWindow().getDecorView();
    }

    /**
     * v must contain back_button and title_text views. This call also sets mTitleView, so
     * setTitleText fails on a null view until it has run.
     */
    public void setNormalTitle(ViewGroup v,String text){
        mBackIcon = (TextView) v.findViewById(R.id.back_button);
        mTitleView = (TextView) v.findViewById(R.id.title_text);
        mBackIcon.setTypeface(mTypeFace);
        setTitleText(text);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

    }

    /**
     * Builds on setNormalTitle, so v also needs a menu_button view; menu is a menu resource id
     * inflated into a popup anchored to that button.
     */
    public void setMenuTitle(ViewGroup v,String title,int menu) {
        setNormalTitle(v,title);
        mMenuView = (TextView) v.findViewById(R.id.menu_button);
        mMenuView.setTypeface(mTypeFace);
        PopupMenu popupMenu = new PopupMenu(mContext,mMenuView);
        popupMenu.inflate(menu);
        mMenu = popupMenu.getMenu();
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMenuItemClicked(item);
                return false;
            }
        });
    }

    public  void setTitleText(String text){
        mTitleView.setText(text);
    }

    public void onMenuItemClicked(MenuItem item){}

    /**
     * Sets the whole window's opacity, e.g. 0.5f draws it half transparent. The changed params
     * take effect only once passed back to setAttributes.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Acts only on API level 19 and above. It reads the first child of the content frame, so it
     * must run after setContentView. That root then gets padding so its content is not drawn under
     * the translucent status bar.
     */
    public void setTranslucent() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
        }
    }
}
