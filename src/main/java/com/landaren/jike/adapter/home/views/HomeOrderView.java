/*
 * Shows the home page's order list. inflateView builds the list layout, stores its views in a
 * shared ViewHolder and creates the HomeOrderAdapter. setData feeds the orders into that adapter,
 * shows or hides a "more" bar, and sends item taps either to a toast or to OrderDetailActivity.
 * inflateView must run before setData, because setData uses the adapter that inflateView creates.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landaren.jike.R;
import com.landaren.jike.adapter.order.HomeOrderAdapter;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;
import com.landaren.jike.view.FixListView;

import java.util.ArrayList;

public class HomeOrderView {

	private static HomeOrderView INSTANCE;
	private final Context mContext;
	private ViewHolder mViewHolder;
	/**
	 * Created by inflateView and null until then; setData relies on it.
	 */
	private HomeOrderAdapter mHomeOrderAdapter;

	public static class ViewHolder{
		public FixListView acceptionsTaskListView;
		public TextView tv_more;
		public LinearLayout ll_more;
	}
	
	public HomeOrderView(Context context){
		this.mContext = context;
		this.mViewHolder = new ViewHolder();
	}

	public static HomeOrderView getInstance(Context context){
		// A different Context, compared by reference, builds a fresh instance with a new holder
		// and no adapter, so inflateView has to run again before setData.
		if(INSTANCE == null || INSTANCE.mContext != context){
			INSTANCE = new HomeOrderView(context);
		}
		return INSTANCE;
	}

	public View inflateView() {
		View convertView = View.inflate(mContext, R.layout.task_list,null);
		this.mViewHolder.acceptionsTaskListView = (FixListView) convertView.findViewById(R.id.task_list);
		this.mViewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
		this.mViewHolder.ll_more = (LinearLayout) convertView.findViewById(R.id.ll_more);
		convertView.setTag(mViewHolder);
		mHomeOrderAdapter = new HomeOrderAdapter(mContext,R.layout.item_home_order);
		return convertView;
	}

	public void setData(final ArrayList<OrderDetail> mOrders) {
		// Six is the threshold. A null list or one with 5 orders hides the bar and disables
		// read-more, while 6 or more orders show it.
		if(mOrders == null || mOrders.size() < 6){
			mHomeOrderAdapter.setReadMoreEnable(false);
			mViewHolder.ll_more.setVisibility(View.GONE);
		}else{
			mHomeOrderAdapter.setReadMoreEnable(true);
			mViewHolder.ll_more.setVisibility(View.VISIBLE);
			mViewHolder.tv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping "more" hides the bar and turns read-more off; nothing here turns it
					// back on until setData runs again.
					mViewHolder.ll_more.setVisibility(View.GONE);
					mHomeOrderAdapter.setReadMoreEnable(false);
				}
			});
		}
		mViewHolder.acceptionsTaskListView.setAdapter(mHomeOrderAdapter);
		mHomeOrderAdapter.putItems(mOrders);
		mViewHolder.acceptionsTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderDetail orderDetail = (OrderDetail) parent.getItemAtPosition(position);
				// Status 10 only shows a short toast and opens no screen. Every other status opens
				// the detail screen with the order's oid as the "oid" extra.
				if(orderDetail.status == 10){
					Toast.makeText(mContext,"评价",Toast.LENGTH_SHORT).show();
				}else{
					//打开订单详情界面
					Intent acceptionTaskDetailIntent = new Intent(mContext, OrderDetailActivity.class);
					acceptionTaskDetailIntent.putExtra("oid", orderDetail.oid);
					mContext.startActivity(acceptionTaskDetailIntent);
				}
			}
		});
	}
}
