/*
 * Shows a home section of business service entries, with a style head from HomeViewHandle over a
 * FixListView fed by HomeStyleBizSerAdapter. It inflates the same home_biz_ser_eval layout as
 * HomeBizSerEvalView and follows the same steps, but creates its adapter in setData. One instance
 * is kept per context, and inflateView must run before setData.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.home.HomeViewHandle;
import com.landaren.jike.adapter.home.adapters.HomeStyleBizSerAdapter;
import com.landaren.jike.domain.home.model.HomeBizSerBean;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.view.FixListView;

import java.util.List;

public class HomeBizSupSerView {

    private static HomeBizSupSerView INSTANCE;
    private ViewHolder mViewHolder;
    private final Context mContext;
    private HomeStyleBizSerAdapter mAdapter;

    public HomeBizSupSerView(Context context) {
        mContext = context;
        mViewHolder = new ViewHolder();
    }

    /**
     * The instance is rebuilt whenever a different context is passed.
     */
    public static HomeBizSupSerView getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.mContext != context) {
            INSTANCE = new HomeBizSupSerView(context);
        }
        return INSTANCE;
    }

    public View inflateView() {
        // This layout is shared with HomeBizSerEvalView, so changes to home_biz_ser_eval affect
        // both sections.
        View convertView = View.inflate(mContext, R.layout.home_biz_ser_eval, null);
        mViewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
        mViewHolder.lv = (FixListView) convertView.findViewById(R.id.lv);
        mViewHolder.rl_title = null; // a new row gets its own head in setData
        convertView.setTag(mViewHolder);
        return convertView;
    }

    public void setData(MultiItemBean<List<HomeBizSerBean>> multiItem) {
        List<HomeBizSerBean> bean = multiItem.content;
        // The head is built only on the first setData after inflateView; later calls on the same
        // view only refresh its data on the next line.
        if (mViewHolder.rl_title == null) {
            mViewHolder.rl_title = (RelativeLayout) HomeViewHandle.getInstance(mContext).initStyleHeadView(mViewHolder.ll_root, multiItem);
        }
        HomeViewHandle.getInstance(mContext).setDataToStyleHeadView(mViewHolder.ll_root, multiItem);

        // A fresh adapter per call, so list state from an earlier setData is dropped.
        mAdapter = new HomeStyleBizSerAdapter(mContext);
        mViewHolder.lv.setAdapter(mAdapter);
        mAdapter.setData(bean);
    }


    public static class ViewHolder {
        public RelativeLayout rl_title;
        public LinearLayout ll_root;
        public FixListView lv;
    }

}
