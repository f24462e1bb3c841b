/*
 * Binds category entries, each with a title, a description and an image, to RecyclerView rows
 * inflated from a layout the caller chooses. Every bind stores the row's position as a tag on
 * rl_root. The click handler reads that tag back to find the entry and opens the entry's action.
 * The tag and the list index therefore have to agree.
 */
package com.landaren.jike.adapter.home.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.home.model.HomeScrollCateBean;
import com.landaren.jike.handler.UrlSchemeHandler;

import java.util.List;

public class HomeRecyclerCateAdapter extends RecyclerView.Adapter<HomeRecyclerCateAdapter.RecyclerViewHolder> {

    private Context mContext;
    private List<HomeScrollCateBean> mDatas;
    private int mResource;


    public HomeRecyclerCateAdapter(Context context, int resource, List<HomeScrollCateBean> datas) {
        mContext = context;
        mResource = resource;
        mDatas = datas;
    }

    /**
     * Finds the row's child views once per holder. The layout must have rl_root as a LinearLayout.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_desc;
        public SimpleDraweeView sd_img;
        public LinearLayout rl_root;
        public View view_divider;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            sd_img = (SimpleDraweeView) itemView.findViewById(R.id.sd_img);
            rl_root = (LinearLayout) itemView.findViewById(R.id.rl_root);
            view_divider = itemView.findViewById(R.id.view_divider);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(mContext, mResource, null);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        HomeScrollCateBean item = mDatas.get(position);
        holder.tv_title.setText(item.title);
        holder.tv_desc.setText(item.desc);
        // A null img shows the platform's blank image.
        String url = AppConfig.getInstance().getPltUrl() + (item.img != null ? item.img : AppConfig.getInstance().getBlankUrl());
        holder.sd_img.setImageURI(Uri.parse(url));
        // The position is stored as an Integer tag, and the listener unboxes it with an int cast.
        holder.rl_root.setTag(position);
        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickP = (int) v.getTag();
                // The entry is looked up in mDatas at tap time by the stored index, not taken from
                // the item that was bound.
                HomeScrollCateBean clickItem = mDatas.get(clickP);
                UrlSchemeHandler.handleActionClick(mContext, clickItem.action, holder.rl_root);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }
}
