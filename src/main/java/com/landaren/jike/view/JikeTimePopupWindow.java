/*
 * Shows a centred popup with two choices, a time limit and an appointment time, and sends each
 * choice to its own follow-up UI and listener. Tapping the first choice dismisses the popup and
 * opens a single-choice AlertDialog. The entry picked there is reported to TimeLimitListener.
 * Tapping the second choice dismisses the popup and opens a second popup holding a JiKeTimePicker,
 * whose confirm and cancel buttons call OrderTimeListener. Both popups dim the host Activity
 * window through setWindowAlpha, and their dismiss handlers set the alpha back to 1.0. The
 * matching listener has to be set before the user taps, because the handlers call it directly.
 */
package com.landaren.jike.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;

/**
 * Description:
 * <p>
 * 时间段选择器
 */

public class JikeTimePopupWindow {

    /**
     * Activity whose window attributes are changed to dim the screen behind the popups.
     */
    private Activity mActivity;
    private TimeLimitListener mTimeLimitListener;
    private OrderTimeListener mOrderTimeListener;
    /**
     * Holds the last fade started by doAlphaAnimator, so the picker popup's dismiss handler can
     * stop it.
     */
    private ValueAnimator mAlphaAnimator;

    public JikeTimePopupWindow(Activity activity) {
        mActivity = activity;
    }

    public void setTimeLimitListener(TimeLimitListener timeLimitListener) {
        mTimeLimitListener = timeLimitListener;
    }

    public void setOrderTimeListener(OrderTimeListener orderTimeListener) {
        mOrderTimeListener = orderTimeListener;
    }

    /**
     * 创建pickwindow
     */
    public void createPopupWindow(Context context, View parentView, int which) {
        // Declared final so the option click handlers can dismiss it before they open the next UI.
        final PopupWindow popupWindow = new PopupWindow(context);
        LinearLayout timeTypeView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.task_time_type_view,
                null);
        TextView timeLimitView = (TextView) timeTypeView.findViewById(R.id.time_limit);
        TextView orderView = (TextView) timeTypeView.findViewById(R.id.order);
        timeLimitView.setText("限时完成");
        orderView.setText("预约时间");
        timeLimitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // `which` becomes the row that is checked first in the single-choice list.
                showTimelimitDialog(context, which);
            }
        });
        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                final PopupWindow timePickerDialog = new PopupWindow(context);
                RelativeLayout timePickerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout
                                .time_picker_dialog,
                        null);
                TextView selectTimeView = (TextView) timePickerView.findViewById(R.id.ok);
                TextView cancelView = (TextView) timePickerView.findViewById(R.id.cancel);
                final JiKeTimePicker timeView = (JiKeTimePicker) timePickerView.findViewById(R.id.time_view);
                timeView.setData(-1, -1, -1, -1, 0, 2400);
                selectTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker view itself is passed on, and the listener reads the chosen
                        // time from it. The popup is dismissed only after the call returns.
                        mOrderTimeListener.order(timeView);
                        timePickerDialog.dismiss();
                    }
                });
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOrderTimeListener.cancel();
                        timePickerDialog.dismiss();
                    }
                });
                timePickerDialog.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color
                        .white)));
                timePickerDialog.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
                timePickerDialog.setContentView(timePickerView);
                timePickerDialog.setFocusable(true);
                timePickerDialog.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                // The first popup drops straight to 0.5 alpha, but this one fades from 1.0 to 0.5
                // over 500 ms.
                doAlphaAnimator();
                timePickerDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The fade must be cancelled first, or its remaining frames would keep
                        // calling setWindowAlpha and dim the window again after the reset below.
                        if (mAlphaAnimator != null) {
                            mAlphaAnimator.cancel();
                        }
                        setWindowAlpha(1.0f);
                    }
                });
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(timeTypeView);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        // Dims the whole activity window to half opacity behind the popup. The dismiss listener
        // below undoes this.
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal, including the dismiss() calls in both option
                // handlers, so the window is back to full brightness before the follow-up UI
                // appears.
                setWindowAlpha(1.0f);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 选择时间限制
     *  @param which 初始化设置的值
     */
    public void showTimelimitDialog(final Context context, int which) {
        // The builder adds no buttons, so the dialog stays open until the listener or the user
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("任务时限")
                .setSingleChoiceItems(R.array.time_limit, which, new DialogInterface.OnClickListener
                        () {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This inner `which` hides the method parameter and holds the row that was
                        // tapped. It indexes the same string array that filled the list, so
                        // tapping the third row sends entry [2].
                        String time = context.getResources().getStringArray(R.array.time_limit)[which];
                        // The dialog is passed along because this handler does not dismiss it, so
                        // closing it is up to the listener.
                        mTimeLimitListener.select(dialog, time);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * 修改背景
     */
    public void setWindowAlpha(float alpha){
        // The attributes are read, changed and written back, because the new alpha only takes
        // effect through setAttributes.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 动画，渐变
     */
    private void doAlphaAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.5f);
        valueAnimator.setDuration(500);
        mAlphaAnimator = valueAnimator;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the current animated value, for example 0.75 at the halfway
                // point of the 500 ms run.
                setWindowAlpha((Float)(animation.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    /**
     * 设置时间
     */
    public interface OrderTimeListener{
        /**
         * Called on confirm with the picker view, from which the implementer reads the selected
         * time.
         */
        void order(JiKeTimePicker timeView);

        /**
         * Called when the picker's cancel button is tapped, just before that popup is dismissed.
         */
        void cancel();
    }

    /**
     * 时间限制选择的接口
     */
    public interface TimeLimitListener{
        /**
         * `time` is the selected string from the time_limit array resource, not its index.
         */
        void select(DialogInterface dialog, String time);
    }
}
