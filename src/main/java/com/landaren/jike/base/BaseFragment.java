/*
 * Template for fragments that build their view once and keep it across view recreation. On the
 * first onCreateView the hooks run in a fixed order, and initView is expected to call
 * setContentView so that setListener, initData and processLogic can reach views through
 * getViewById. Later calls return the same mContentView. setUserVisibleHint calls onUserVisible
 * only once that view exists.
 */
package com.landaren.jike.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landaren.jike.JiKeApp;

/**
 * Fragment twin of BaseActivity: onCreateView runs initProvider, initView, setListener, initData
 * and processLogic once; onUserVisible runs each time the page becomes visible after that.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected JiKeApp mApp;
    protected View mContentView;
    /**
     * Stored before initView runs, so setContentView can use it as the parent for layout params.
     */
    private ViewGroup mContainer;

    /**
     * 必须重写，在这里调用setContentView
     */
    protected abstract void initView(Bundle savedInstanceState);

    protected void initProvider() {
    }

    protected void setListener() {
    }

    protected void initData() {
    }

    protected void processLogic(Bundle savedInstanceState) {
    }

    /**
     * 界面对用户可见时调用（第一次创建之后）
     */
    protected void onUserVisible() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = JiKeApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This branch runs again on each call as long as initView has not set mContentView, and in
        // that case null is returned.
        if (mContentView == null) {
            mContainer = container;
            initProvider();
            initView(savedInstanceState);
            setListener();
            initData();
            processLogic(savedInstanceState);
        } else if (mContentView.getParent() != null) {
            // A kept view is detached from the old parent before it is returned again.
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the first onCreateView are skipped because there is no view
        // yet.
        if (isVisibleToUser && mContentView != null) {
            onUserVisible();
        }
    }

    protected void setContentView(@LayoutRes int layoutResID) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = LayoutInflater.from(getActivity()).inflate(layoutResID, mContainer, false);
    }

    /**
     * Unchecked cast: the caller's expected type decides VT, so a wrong id or type fails with
     * ClassCastException at the call site. Valid only after setContentView has run.
     */
    protected <VT extends View> VT getViewById(@IdRes int id) {
        return (VT) mContentView.findViewById(id);
    }
}
