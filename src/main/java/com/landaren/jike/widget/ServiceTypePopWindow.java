/*
 * Shows a bottom popup that lists the SKUs of either a ServiceDetail or a SeekServer. The user
 * picks one and submits, which starts OrderActivity with the order data packed into extras.
 * setData chooses the source by its runtime type and records it in mType; startOrderActivity later
 * reads from the same source. Showing the popup fades the activity window's alpha from 1 to 0.3
 * over 500 ms. Dismissing it cancels the fade and restores full opacity. setData must be called
 * before submit.
 */
package com.landaren.jike.widget;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.server.ServiceTypeAdapter;
import com.landaren.jike.domain.seek.model.SeekServer;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.order.OrderActivity;
import com.landaren.jike.util.MetricUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceTypePopWindow extends PopupWindow {

    private ListView mListView;
    private View conentView;
    private final ServiceTypeAdapter mAdapter;
    private final BaseActivity mContext;
    private List<Sku> mDatas;
    private ServiceDetail mServiceDetail;
    private SeekServer mSeekServer;
    private final TextView mSubmit;
    /**
     * Defaults to 0, so submitting without tapping a row orders the first SKU.
     */
    private int mChoosedPostion;
    private int mType;// 1表示服务详情  2表示抢单详情
    private static final int TYPE_SERVICE_DETAIL = 1;
    private static final int TYPE_SEEK_SERVER = 2;
    /**
     * Screen height captured once. It is the base for the three-quarter height cap, e.g. 1920 px
     * gives 1440 px.
     */
    private final int mWindowHeight;
    private ValueAnimator mAlphaAnimator;

    public ServiceTypePopWindow(final BaseActivity context) {
        mContext = context;
        conentView = View.inflate(context, R.layout.pop_service_type, null);
        mWindowHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(conentView);
        setWidth(w);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A transparent, non-null background lets outside touches dismiss the popup together with
        // setOutsideTouchable.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);
        mListView = (ListView) conentView.findViewById(R.id.list);
        View footView = new View(mContext);
        footView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MetricUtil.getInstance().dp2px(20));
        footView.setLayoutParams(layoutParams);
        // A 20dp white spacer added as non-selectable, so taps on it never reach onItemClick. With
        // no header, list positions match SKU indexes.
        mListView.addFooterView(footView, null, false);
        mSubmit = (TextView) conentView.findViewById(R.id.tv_submit);
        mAdapter = new ServiceTypeAdapter(context, R.layout.item_service_type, mContext.mTypeFace);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the source's skus list when submitting.
                mChoosedPostion = position;
                mAdapter.setChoosedPosition(position);

            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrderActivity();

            }
        });
        // The animator is cancelled before restoring alpha; otherwise a pending frame could dim
        // the window again after the reset.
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

    private void startOrderActivity() {
        Intent intent = new Intent(mContext, OrderActivity.class);
        // Any mType other than 2, including 0 before setData has run, takes the ServiceDetail
        // branch.
        if (mType == TYPE_SEEK_SERVER) {
            intent.putExtra("uid", mSeekServer.uid);
            intent.putExtra("sid", mSeekServer.sid);
            intent.putExtra("phone", mSeekServer.phone);
            intent.putExtra("avatar", mSeekServer.thumb);
            intent.putExtra("price", mSeekServer.price);
            intent.putExtra("unit", mSeekServer.unit);
            intent.putExtra("name", mSeekServer.sup);
            intent.putExtra("subject", mSeekServer.name);
            intent.putExtra("sku", mSeekServer.skus.get(mChoosedPostion));
            // cc is added only when non-empty. The cast selects the Serializable overload of
            // putExtra and requires the list to be an ArrayList at run time.
            if (mSeekServer.cc != null && mSeekServer.cc.size() > 0) {
                intent.putExtra("cc", (ArrayList) mSeekServer.cc);
            }
            intent.putExtra("num", mSeekServer.num);
            intent.putExtra("warning", mSeekServer.warning);

            // Time limits are sent only when both time_def and tt are non-zero. dur and tt are
            // widened to long so that every map value is a Long.
            if (mSeekServer.time_def != 0 && mSeekServer.tt != 0) {
                //自定义时间的情况下
                HashMap<String, Long> hashMap = new HashMap<>();
                hashMap.put("time_day_start", mSeekServer.time_day_start);
                hashMap.put("time_day_end", mSeekServer.time_day_end);
                hashMap.put("time_def", mSeekServer.time_def);
                hashMap.put("time_max", mSeekServer.time_max);
                hashMap.put("time_min", mSeekServer.time_min);
                hashMap.put("dur", (long) mSeekServer.dur);
                hashMap.put("tt", (long) mSeekServer.tt);
                intent.putExtra("time", hashMap);
            }
        } else {
            intent.putExtra("uid", mServiceDetail.uid);
            intent.putExtra("sid", mServiceDetail.sid);
            intent.putExtra("phone", mServiceDetail.phone);
            intent.putExtra("avatar", mServiceDetail.user.avatar);
            // The ServiceDetail price is a string parsed to int here, and a non-numeric value
            // throws NumberFormatException. The seek branch passes its price field as is.
            intent.putExtra("price", Integer.parseInt(mServiceDetail.price));
            intent.putExtra("unit", mServiceDetail.unit);
            intent.putExtra("name", mServiceDetail.supplier.name);
            intent.putExtra("subject", mServiceDetail.name);
            intent.putExtra("sku", mServiceDetail.skus.get(mChoosedPostion));
            if (mServiceDetail.cc != null && mServiceDetail.cc.size() > 0) {
                intent.putExtra("cc", (ArrayList) mServiceDetail.cc);
            }

            intent.putExtra("num", mServiceDetail.num);
            intent.putExtra("warning", mServiceDetail.warning);
            if (mServiceDetail.time_def != 0 && mServiceDetail.tt != 0) {
                //自定义时间的情况下
                HashMap<String, Long> hashMap = new HashMap<>();
                hashMap.put("time_day_start", mServiceDetail.time_day_start);
                hashMap.put("time_day_end", mServiceDetail.time_day_end);
                hashMap.put("time_def", mServiceDetail.time_def);
                hashMap.put("time_max", mServiceDetail.time_max);
                hashMap.put("time_min", mServiceDetail.time_min);
                hashMap.put("dur", (long) mServiceDetail.dur);
                hashMap.put("tt", (long) mServiceDetail.tt);
                intent.putExtra("time", hashMap);
            }
        }
        mContext.startActivity(intent);
    }

    /**
     * Types other than the two handled are ignored, leaving the previous source and height in
     * place. More than 4 SKUs caps the height at three quarters of the screen: 5 SKUs on a 1920 px
     * screen give 1440 px. A null list or up to 4 SKUs wraps the content.
     */
    public void setData(Object data) {
        if (data instanceof ServiceDetail) {
            mType = TYPE_SERVICE_DETAIL;
            mServiceDetail = (ServiceDetail) data;
            mAdapter.putItems(mServiceDetail.skus);
            if (mServiceDetail.skus != null && mServiceDetail.skus.size() > 4) {
                setHeight(3 * mWindowHeight / 4);
            } else {
                setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
        } else if (data instanceof SeekServer) {
            mType = TYPE_SEEK_SERVER;
            mSeekServer = (SeekServer) data;
            mAdapter.putItems(mSeekServer.skus);
            if (mSeekServer.skus != null && mSeekServer.skus.size() > 4) {
                setHeight(3 * mWindowHeight / 4);
            } else {
                setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Acts as a toggle: a call while the popup is showing dismisses it, which runs the dismiss
     * listener's alpha reset.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            doAlphaAnimator();
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Each animation frame writes the current value, from 1 down to 0.3, into the window alpha.
     * The animator is kept so onDismiss can cancel it.
     */
    private void doAlphaAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0.3f);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundAlpha((float) animation.getAnimatedValue());
            }
        });
        mAlphaAnimator = valueAnimator;
        valueAnimator.start();
    }

    /**
     * Changes the activity's own window, dimming the screen behind the popup, which lives in a
     * separate window.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }


}
