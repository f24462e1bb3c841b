/*
 * A ViewPager that logs touch-down, touch-up and cancel actions through Logger with a fixed
 * prefix. Because every event still goes to ViewPager's own handling, paging behaves exactly as in
 * the parent class.
 */
package com.landaren.jike.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.orhanobut.logger.Logger;

/**
 * Description:
 *
 * 记录触摸事件日志的 ViewPager
 */

public class JikeViewPager extends ViewPager {

    public JikeViewPager(Context context) {
        super(context);
    }

    public JikeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.d("xyz down");
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.d("xyz cancel");
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("xyz up");
                break;
        }

        // Logging never consumes an event: the return value is always the one ViewPager produces.
        return super.onTouchEvent(ev);
    }

}
