package com.landaren.jike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener each time it is scrolled to the bottom of its content.
 */
public class JiKeScrollView extends ScrollView {
    private OnBottomListener mOnBottomListener;

    public JiKeScrollView(Context context) {
        super(context);
    }

    public JiKeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JiKeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBottomListener(OnBottomListener onBottomListener) {
        mOnBottomListener = onBottomListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnBottomListener != null && getChildCount() > 0 && t > oldt
                && t + getHeight() >= getChildAt(0).getMeasuredHeight() + getPaddingBottom() + getPaddingTop()) {
            mOnBottomListener.onBottom();
        }
    }

    public interface OnBottomListener {
        void onBottom();
    }
}
