/*
 * Binds a list of image blocks to RecyclerView rows inflated from a layout the caller chooses.
 * That layout must have an sd_img image and a view_divider view, both inside LinearLayouts. Every
 * block is sized from the screen width: two thirds of the width wide and half of that tall,
 * followed by a 12 dp divider of the same height. Tapping an image opens the block's action.
 */
package com.landaren.jike.adapter.home.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.home.model.HomeScrollBlkBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.List;

public class HomeRecyclerBlkAdapter extends RecyclerView.Adapter<HomeRecyclerBlkAdapter.RecyclerViewHolder> {

    private Context mContext;
    private List<HomeScrollBlkBean> mDatas;
    private int mResource;


    public HomeRecyclerBlkAdapter(Context context, int resource, List<HomeScrollBlkBean> datas) {
        mContext = context;
        mResource = resource;
        mDatas = datas;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView sd;
        public View view;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            sd = (SimpleDraweeView) itemView.findViewById(R.id.sd_img);
            view = itemView.findViewById(R.id.view_divider);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, mResource, null);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);
        // This cast requires sd_img's parent to be a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.sd.getLayoutParams();
        // The integer division runs step by step. For example, a 1080 px screen gives 1080 / 3 * 2
        // = 720 px wide and 720 / 2 = 360 px tall.
        layoutParams.width = MetricUtil.getInstance().getWidthPx() / 3 * 2;
        layoutParams.height = MetricUtil.getInstance().getWidthPx() / 3 * 2 / 2;
        viewHolder.sd.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layout_params_divider = (LinearLayout.LayoutParams) viewHolder.view.getLayoutParams();
        layout_params_divider.width = MetricUtil.getInstance().dp2px(12);
        // The divider gets the image height, so it spans the whole block.
        layout_params_divider.height = MetricUtil.getInstance().getWidthPx() / 3 * 2 / 2;
        viewHolder.view.setLayoutParams(layout_params_divider);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final HomeScrollBlkBean item = mDatas.get(position);
        String url;
        // A missing image shows the default avatar URL instead of the platform blank image.
        if (item.img == null) {
            url = StringUtil.getDefaultAvatarUrl();
        } else {
            url = AppConfig.getInstance().getPltUrl() + item.img;
        }
        holder.sd.setImageURI(Uri.parse(url));
        // A new listener is set on every bind, replacing the one left from the view's previous
        // item.
        holder.sd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlSchemeHandler.handleActionClick(mContext, item.action, holder.sd);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }
}
