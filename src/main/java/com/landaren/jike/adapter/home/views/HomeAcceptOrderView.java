/*
 * Builds the home-screen block that lists accepted orders: inflateView inflates the task_list
 * layout, fills the shared ViewHolder and creates the adapter, then setData binds a list of
 * OrderDetail items to it. Lists of six or more items start in the adapter's read-more mode, with
 * a "more" bar that turns that mode off when tapped. Tapping a row opens the order detail screen
 * for that order's oid. One instance is kept per context, and inflateView must run before setData.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.order.HomeOrderAcceptAdapter;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;
import com.landaren.jike.view.FixListView;

import java.util.ArrayList;

public class HomeAcceptOrderView {
    private static HomeAcceptOrderView INSTANCE;
    private final Context mContext;
    private HomeOrderAcceptAdapter mHomeOrderAcceptAdapter;
    /**
     * One holder shared by every view this instance inflates; its fields always point at the most
     * recently inflated view.
     */
    private ViewHolder mViewHolder;

    private HomeAcceptOrderView(Context context) {
        mContext = context;
        mViewHolder = new ViewHolder();
    }

    /**
     * Calls with the context already kept return the same instance. A different context replaces
     * the instance with a new one bound to that context.
     */
    public static HomeAcceptOrderView getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.mContext != context) {
            INSTANCE = new HomeAcceptOrderView(context);
        }
        return INSTANCE;
    }

    public View inflateView() {
        View convertView = View.inflate(mContext, R.layout.task_list, null);
        mViewHolder.acceptionsTaskListView = (FixListView) convertView.findViewById(R.id.task_list);
        mViewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
        mViewHolder.ll_more = (LinearLayout) convertView.findViewById(R.id.ll_more);
        convertView.setTag(mViewHolder);
        // The adapter is created here, not in setData, so calling setData before inflateView
        // throws NullPointerException.
        mHomeOrderAcceptAdapter = new HomeOrderAcceptAdapter(mContext, R.layout.item_home_order_accept);
        return convertView;
    }

    public void setData(ArrayList<OrderDetail> mOrderAccept) {
        // Six is the cut-off: a list of 5 takes the else branch with the bar hidden, and a list of
        // 6 shows it. A null list also takes the else branch.
        if (mOrderAccept != null && mOrderAccept.size() >= 6) {
            mHomeOrderAcceptAdapter.setReadMoreEnable(true);
            mViewHolder.ll_more.setVisibility(View.VISIBLE);
            mViewHolder.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the bar is one-way until the next setData checks the list size again.
                    mViewHolder.ll_more.setVisibility(View.GONE);
                    mHomeOrderAcceptAdapter.setReadMoreEnable(false);
                }
            });
        } else {
            mHomeOrderAcceptAdapter.setReadMoreEnable(false);
            mViewHolder.ll_more.setVisibility(View.GONE);
        }
        mViewHolder.acceptionsTaskListView.setAdapter(mHomeOrderAcceptAdapter);
        mHomeOrderAcceptAdapter.putItems(mOrderAccept);
        mViewHolder.acceptionsTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is cast to OrderDetail, so the adapter must hold only OrderDetail
                // items.
                OrderDetail orderDetail = (OrderDetail) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("oid", orderDetail.oid);
                mContext.startActivity(intent);
            }
        });
    }

    public static class ViewHolder {
        public FixListView acceptionsTaskListView;
        public TextView tv_more;
        public LinearLayout ll_more;
    }
}
