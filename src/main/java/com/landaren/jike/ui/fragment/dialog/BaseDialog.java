/*
 * Base for the app's dialog fragments: it builds the content view once through subclass hooks and
 * returns that same view each time the dialog is shown again. Subclasses must set mContentView
 * from initView, after which findViews, setListener and initData run in that order, with the
 * screen size already measured. It also holds the index listener and the argument key TAG that the
 * subclasses share.
 */
package com.landaren.jike.ui.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.landaren.jike.util.UIUtil;

public abstract class BaseDialog extends DialogFragment {
    protected OnItemSelectedListener mListener;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected View mContentView;
    /**
     * Key under which each subclass factory stores its arguments and under which initData reads
     * them back.
     */
    public static final String TAG="Datas";

    public interface OnItemSelectedListener {
        void onItemSelected(int which);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested here because window features must be set before the dialog's content is
        // installed, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
        // The hooks run only on the first creation, so a later show skips initData and does not
        // re-read the arguments.
        if (mContentView == null) {//首次显示时创建内容View
            getScreenSize();
            initView(savedInstanceState);
            findViews();
            setListener();
            initData();
        } else {//对话框再次显示,复用已创建的View
            // A view can have only one parent; detaching it from the earlier dialog window avoids
            // an IllegalStateException when it is added again.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    protected void getScreenSize() {
        int[] size = UIUtil.getScreenSize(getActivity());
        mScreenWidth = size[0];
        mScreenHeight = size[1];
    }

    protected void setListener() {
    }

    public void initData() {
    }

    protected void findViews() {
    }

    /**
     * 子类在此设置布局
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 设置内容View
     */
    protected void setContentView(@LayoutRes int layoutResID) {
        // Inflated without a parent, so the root's layout params are dropped and the window
        // decides the view's size.
        mContentView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
    }

    protected void setContentView(View view){
        mContentView=view;
    }

    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int id) {
        // Throws NullPointerException if called before initView sets mContentView; the caller's
        // variable fixes the type, and a mismatch throws ClassCastException at that assignment.
        return (VT) mContentView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
    }


}
