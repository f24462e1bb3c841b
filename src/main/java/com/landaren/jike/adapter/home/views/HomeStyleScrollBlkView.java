/*
 * Shows a horizontally scrolling strip of blocks on the home page. inflateView builds the layout
 * and stores its root and its RecyclerView in a shared ViewHolder. setData then gives the
 * RecyclerView a new horizontal layout manager and a new HomeRecyclerBlkAdapter over the item's
 * content. Every setData call replaces the strip's adapter instead of updating the one already
 * attached, and it writes into the views from the most recent inflateView.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.home.adapters.HomeRecyclerBlkAdapter;
import com.landaren.jike.domain.home.model.HomeScrollBlkBean;
import com.landaren.jike.domain.home.model.MultiItemBean;

import java.util.List;

public class HomeStyleScrollBlkView {

    private static HomeStyleScrollBlkView INSTANCE;
    private final Context mContext;
    private ViewHolder mViewHolder;
    /**
     * Replaced on every setData call; only the latest adapter is attached to the RecyclerView.
     */
    private HomeRecyclerBlkAdapter mHomeRecyclerAdapter;

    public static class ViewHolder{
        public RelativeLayout rl_title;
        public LinearLayout llRoot;
        public RecyclerView mRecycler;
    }

    public HomeStyleScrollBlkView(Context context){
        this.mContext = context;
        this.mViewHolder = new ViewHolder();
    }

    /**
     * One shared instance is kept. It is rebuilt whenever a different Context is passed.
     */
    public static HomeStyleScrollBlkView getInstance(Context context){
        if(INSTANCE == null || INSTANCE.mContext != context){
            INSTANCE = new HomeStyleScrollBlkView(context);
        }
        return INSTANCE;
    }

    /**
     * Must run before setData, which reads mRecycler from the holder filled here.
     */
    public View inflateView() {
        View convertView = View.inflate(mContext, R.layout.home_scroll_blk,null);
        this.mViewHolder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
        this.mViewHolder.mRecycler = (RecyclerView) convertView.findViewById(R.id.recycler);
        convertView.setTag(mViewHolder);
        return convertView;
    }

    public void setData(MultiItemBean<List<HomeScrollBlkBean>> multiItem) {

        // multiItem.content is handed to the adapter as it stands, and its order is the order
        // shown in the strip.
        mHomeRecyclerAdapter = new HomeRecyclerBlkAdapter(mContext,R.layout.home_style_item_scroll_blk,multiItem.content);
        // Horizontal and not reversed, so the first content entry sits at the start edge.
        mViewHolder.mRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false));
        // With nested scrolling off, this RecyclerView does not dispatch nested scroll events to a
        // nested-scrolling parent.
        mViewHolder.mRecycler.setNestedScrollingEnabled(false);
        mViewHolder.mRecycler.setAdapter(mHomeRecyclerAdapter);

    }

}
