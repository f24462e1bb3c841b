/*
 * Shows a centered popup with edit and delete actions for one Address and dims the host activity
 * while it is open. The caller sets the address and listener, then calls showPopupWindow, which
 * toggles the popup and fades the activity window's alpha. The dismiss listener restores full
 * opacity however the popup closes. Both actions pass the stored Address to the listener, so
 * setAddress should be called before the user taps.
 */
package com.landaren.jike.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.address.model.Address;

public class AddressEditPopWindow extends PopupWindow {

    private final TextView tv_edit;
    private final TextView tv_delete;
    private final Activity mContext;
    private final int mWindowHeight;
    private OnAddressActionListener mListener;
    private Address mAddress;
    private View conentView;

    public AddressEditPopWindow(Activity context) {
        mContext = context;

        // Uses a generic layout with two text views, which are relabeled below as edit and delete.
        conentView = View.inflate(context,R.layout.task_time_type_view,null);
        mWindowHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(conentView);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A focusable popup that accepts outside touches closes on a tap outside it, and that path
        // also runs the dismiss listener that restores the alpha.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Fully transparent background (color 0), so the visible dimming comes only from the
        // window alpha.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        tv_edit = (TextView) conentView.findViewById(R.id.time_limit);
        tv_delete = (TextView) conentView.findViewById(R.id.order);
        tv_edit.setText("编辑");
        tv_delete.setText("删除");
        // Delete dismisses even without a listener, whereas edit below dismisses only when a
        // listener is set.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onDelete(mAddress);
                }
                dismiss();
            }
        });
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onEdit(mAddress);
                    dismiss();
                }
            }


        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    /**
     * Works as a toggle: calling it while the popup is showing dismisses it instead of showing it
     * again.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            doAlphaAnimator();
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Fades the host window from alpha 1 to 0.5 over 500 ms. Frames are skipped once the popup is
     * no longer showing, so a dismiss during the fade is not overwritten after onDismiss has
     * restored 1.
     */
    private void doAlphaAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.5f);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isShowing()) {
                    setBackgroundAlpha((Float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not of the popup.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    public interface OnAddressActionListener{
        void onEdit(Address address);
        void onDelete(Address address);
    }

    public void setOnAddressActionListerner(OnAddressActionListener listerner){
        mListener = listerner;
    }
}
