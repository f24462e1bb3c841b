/*
 * A ViewPager that keeps its parent from stealing drags while it has pages to swipe, and reports
 * taps through an optional listener. onTouchEvent records the down position. On release it
 * compares the distance travelled against a 5-pixel threshold to choose between a tap and a normal
 * page gesture.
 */
package com.landaren.jike.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ChildenViewPager extends ViewPager {
    PointF downPoint = new PointF();
    OnSingleTouchListener onSingleTouchListener;

    public ChildenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildenViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                // With a single child there is nothing to page, so the parent stays free to
                // intercept and scroll.
                if (getChildCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 pixels of the down point counts as a tap. Returning true here
                // skips ViewPager's own up handling.
                if (PointF.length(ev.getX() - downPoint.x, ev.getY() - downPoint.y) < 5) {
                    onSingleTouch(this);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void onSingleTouch(View v) {
        // The listener is optional; with none set, a tap is consumed silently.
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch(v);
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public interface OnSingleTouchListener {
        void onSingleTouch(View view);
    }


}
