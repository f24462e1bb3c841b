package com.landaren.jike.widget.slidedetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two panels, each as tall as this layout: the front one (first child) and, below it, the detail
 * one (second child). Pulling up at the bottom of the front panel slides the detail panel in
 * (OPEN); pulling down at the top of the detail panel slides back (CLOSE). A pull shorter than a
 * fifth of the height springs back.
 */
public class SlideDetailsLayout extends ViewGroup {
    private static final float THRESHOLD = 0.2f;
    private static final long DURATION = 300;

    public enum Status {
        OPEN, CLOSE
    }

    public interface OnSlideDetailsListener {
        void onStatucChanged(Status status);
    }

    private final int mTouchSlop;
    private Status mStatus = Status.CLOSE;
    private OnSlideDetailsListener mListener;
    private float mOffset;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private ValueAnimator mAnimator;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        if (changed) {
            mOffset = mStatus == Status.OPEN ? -height : 0;
            applyOffset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2 || (mAnimator != null && mAnimator.isRunning())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                    boolean pullUp = mStatus == Status.CLOSE && dy < 0 && !getChildAt(0).canScrollVertically(1);
                    boolean pullDown = mStatus == Status.OPEN && dy > 0 && !getChildAt(1).canScrollVertically(-1);
                    if (pullUp || pullDown) {
                        mLastY = ev.getY();
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        int height = getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset = Math.max(-height, Math.min(0, mOffset + ev.getY() - mLastY));
                mLastY = ev.getY();
                applyOffset();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean switchOver = mStatus == Status.CLOSE
                        ? -mOffset > height * THRESHOLD : mOffset + height > height * THRESHOLD;
                Status target = switchOver ? (mStatus == Status.CLOSE ? Status.OPEN : Status.CLOSE) : mStatus;
                animateTo(target, target == Status.OPEN ? -height : 0);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void animateTo(final Status target, float end) {
        mAnimator = ValueAnimator.ofFloat(mOffset, end);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (target != mStatus) {
                    mStatus = target;
                    if (SlideDebug.DEBUG) {
                        Log.v(SlideDebug.TAG, "status " + target);
                    }
                    if (mListener != null) {
                        mListener.onStatucChanged(target);
                    }
                }
            }
        });
        mAnimator.start();
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            child.setTranslationY(mOffset);
        }
    }
}
