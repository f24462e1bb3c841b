/*
 * EditText that draws its own underline and restyles it when focus changes. init sets up a thin
 * paint in the divider color, and its focus listener switches that paint to a thicker blue stroke
 * while focused and back again when focus is lost. Each change calls invalidate, so onDraw
 * repaints the line near the bottom edge. After restyling, an optional custom listener is told
 * about each focus change.
 */
package com.landaren.jike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.landaren.jike.R;
import com.landaren.jike.util.MetricUtil;

/**
 * 实现 输入框获得焦点 的下划线
 */
public class JiKeEditText extends EditText {
    /**
     * The focus listener and onDraw share this paint; its color and stroke width carry the current
     * focus state.
     */
    private Paint mPaint;

    private CustomFocusChangeListener mListener;

    public JiKeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public JiKeEditText(Context context) {
        super(context);

        init();
    }

    public JiKeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Starts in the same unfocused style as the else branch below, so the line appears before
        // any focus change.
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.divider_bg));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(MetricUtil.getInstance().dp2px(0.5f));

        // This takes the view's single OnFocusChangeListener slot, so other code should use
        // setCustomFocusChangeListener; calling setOnFocusChangeListener later would replace this
        // restyling.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPaint.setColor(getResources().getColor(R.color.base_blue));
                    mPaint.setAntiAlias(true);
                    mPaint.setStrokeWidth(MetricUtil.getInstance().dp2px(2f));
                } else {
                    mPaint.setColor(getResources().getColor(R.color.divider_bg));
                    mPaint.setAntiAlias(true);
                    mPaint.setStrokeWidth(MetricUtil.getInstance().dp2px(0.5f));
                }

                // Forces a redraw so onDraw uses the new color and width.
                invalidate();

                // The custom listener runs after the paint is updated, so it sees the restyled
                // state.
                if (mListener != null) {
                    mListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adding getScrollX keeps the line under the visible area when the text scrolls
        // horizontally; the line sits 2dp above the bottom edge.
        canvas.drawLine(getScrollX(), getHeight() - MetricUtil.getInstance().dp2px(2f), getScrollX() + getWidth(),
                getHeight() - MetricUtil.getInstance().dp2px(2f), mPaint);
    }

    /**
     * Passing null stops forwarding focus changes, but the underline restyling continues.
     */
    public void setCustomFocusChangeListener(CustomFocusChangeListener listener) {
        this.mListener = listener;
    }

    public interface CustomFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
