/*
 * Shows a home section of business evaluations: a style head built through HomeViewHandle above a
 * FixListView filled by HomeStyleBizEvalAdapter. inflateView inflates the layout, clears the head
 * reference and creates the adapter once. setData builds the head only if this view has none yet,
 * refreshes its data every time, then rebinds the list. inflateView must run before setData.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.home.HomeViewHandle;
import com.landaren.jike.adapter.home.adapters.HomeStyleBizEvalAdapter;
import com.landaren.jike.domain.home.model.HomeBizEvalBean;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.view.FixListView;

import java.util.List;

public class HomeBizSerEvalView {

    private static HomeBizSerEvalView INSTANCE;
    private ViewHolder mViewHolder;
    private final Context mContext;
    private HomeStyleBizEvalAdapter mAdapter;

    public HomeBizSerEvalView(Context context) {
        mContext = context;
        mViewHolder = new ViewHolder();
    }

    /**
     * Contexts are compared by reference, so an equal but distinct context still produces a new
     * instance.
     */
    public static HomeBizSerEvalView getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.mContext != context) {
            INSTANCE = new HomeBizSerEvalView(context);
        }
        return INSTANCE;
    }

    public View inflateView() {
        View convertView = View.inflate(mContext, R.layout.home_biz_ser_eval, null);
        mViewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
        mViewHolder.lv = (FixListView) convertView.findViewById(R.id.lv);
        mViewHolder.rl_title = null; // a new row gets its own head in setData
        convertView.setTag(mViewHolder);
        // Unlike the other two biz views, this view keeps one adapter for every setData call after
        // this inflate.
        mAdapter = new HomeStyleBizEvalAdapter(mContext);
        return convertView;
    }

    public void setData(MultiItemBean<List<HomeBizEvalBean>> multiItem) {
        List<HomeBizEvalBean> bean = multiItem.content;
        // Null means this inflated view has no head yet, so the head is created only on the first
        // setData after inflateView; later calls just refresh it on the next line.
        if (mViewHolder.rl_title == null) {
            mViewHolder.rl_title = (RelativeLayout) HomeViewHandle.getInstance(mContext).initStyleHeadView(mViewHolder.ll_root, multiItem);
        }
        HomeViewHandle.getInstance(mContext).setDataToStyleHeadView(mViewHolder.ll_root, multiItem);

        mViewHolder.lv.setAdapter(mAdapter);
        mAdapter.setData(bean);
    }

    public static class ViewHolder {
        public RelativeLayout rl_title;
        public LinearLayout ll_root;
        public FixListView lv;
    }

}
