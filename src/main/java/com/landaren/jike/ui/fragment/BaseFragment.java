/*
 * Base for the app's fragments: it captures the host context, the app singleton and, when the host
 * is a BaseActivity, that activity, and it builds the fragment's view once from a layout id. A
 * subclass must call setContainerView before the view is created and overrides initView to set up
 * its widgets.
 */
package com.landaren.jike.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.ui.BaseActivity;

/**
 * fragment基类
 */
public class BaseFragment extends Fragment{
    protected JiKeApp app;
    protected Context mContext;
    protected BaseActivity mActivity;
    protected Fragment mFragment;

    public void setContainerView(int layoutId){
        this.mLayoutId = layoutId;
    }
    /**
     * Layout that onCreateView inflates; it must be set before onCreateView runs.
     */
    private int mLayoutId;

    private View mContainerView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof BaseActivity){
            this.mActivity = (BaseActivity) context;
        }
        this.app = JiKeApp.getInstance();
        this.mContext = context;
        this.mFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, so initView
        // runs only once per fragment instance.
        if(mContainerView == null){
            mContainerView = inflater.inflate(mLayoutId, null);
            initView(mContainerView,savedInstanceState);
        }
        return mContainerView;
    }

    public void initView(View view, Bundle savedInstanceState){

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void setNormalTitle(ViewGroup titleView, String title) {
        // Does nothing when the host is not a BaseActivity.
        if(mActivity != null){
            mActivity.setNormalTitle(titleView,title);
        }
    }
}
