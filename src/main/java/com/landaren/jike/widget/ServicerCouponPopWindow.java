/*
 * Shows the coupon list in a bottom popup, using the same pattern as the SKU popup: full screen
 * width, a height chosen from the item count, and the activity window dimmed while it is open. The
 * adapter receives the presenter and reports taps on its get control, which dismiss the popup.
 * Dismissal cancels the fade and restores window alpha to 1.
 */
package com.landaren.jike.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.landaren.jike.R;
import com.landaren.jike.adapter.coupon.CouponServicerAdapter;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.ui.servicedetail.ServiceDetailContract;
import com.landaren.jike.util.MetricUtil;

import java.util.List;

public class ServicerCouponPopWindow extends PopupWindow {

    private ListView mListView;
    private View conentView;
    private final CouponServicerAdapter mAdapter;
    private final Activity mContext;
    private final ServiceDetailContract.Presenter mPresenter;
    private final int mWindowHeight;
    /**
     * Held so onDismiss can cancel a fade that is still running.
     */
    private ValueAnimator mAlphaAnimator;

    public ServicerCouponPopWindow(final Activity context, ServiceDetailContract.Presenter presenter) {
        mContext = context;
        mPresenter = presenter;
        conentView = View.inflate(context, R.layout.servicer_coupon_pop, null);
        // Screen height at construction, used for the three-quarter height cap in setData.
        mWindowHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(conentView);
        setWidth(w);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A transparent background so outside touches can dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);
        mListView = (ListView) conentView.findViewById(R.id.list);
        View footView = new View(mContext);
        footView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MetricUtil.getInstance().dp2px(16));
        footView.setLayoutParams(layoutParams);
        // A 16dp transparent spacer at the end of the list. No item click listener is set, so its
        // default selectability has no effect.
        mListView.addFooterView(footView);
        mAdapter = new CouponServicerAdapter(mContext, R.layout.item_coupon, mPresenter);
        // Closing through dismiss also runs the dismiss listener below, so the window alpha is
        // restored after a coupon is taken.
        mAdapter.setOnGetClickListener(new CouponServicerAdapter.OnGetClickListener() {
            @Override
            public void onClick() {
                dismiss();
            }
        });
        mListView.setAdapter(mAdapter);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mAlphaAnimator != null) {
                    mAlphaAnimator.cancel();
                }
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * The height is decided from the adapter's list after putItems rather than from the argument.
     * For example, 5 coupons give three quarters of the screen height, and 4 or fewer wrap the
     * content.
     */
    public void setData(List<Coupon> list) {

        mAdapter.putItems(list);
        if (mAdapter.getList().size() > 4) {
            setHeight(3 * mWindowHeight / 4);
        } else {
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            doAlphaAnimator();
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    private void doAlphaAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0.3f);
        // Stored before start, so an immediate dismiss can still cancel it.
        mAlphaAnimator = valueAnimator;
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundAlpha((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * Dims the activity's window; the popup's own window keeps full opacity.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }


}
