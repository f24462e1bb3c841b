/*
 * Fills task-history rows with a status label and colour, a publish or accept type badge, the
 * description, the price and the creation time. getView reuses rows via the ViewHolder tag and
 * reads each Task from mListData. Statuses 1, 3, 7, 8 and 10 get the enabled badge styles, and
 * every other status gets the disabled ones.
 */
package com.landaren.jike.adapter.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MathUtil;

public class TaskListAdapter extends ListBaseAdapter<Task> {

	public TaskListAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Task data = this.mListData.get(position);
		//设置任务当前状态
		switch (data.status) {
		// Statuses 9 and 10 share the completed label, and 2, 4, 5 and 6 share the cancelled
		// label, all in the same grey.
		case 1:
			viewHolder.tv_status.setTextColor(this.mContext.getResources().getColor(R.color.base_blue));
			viewHolder.tv_status.setText("等待接单");
			break;
		case 3:
			viewHolder.tv_status.setTextColor(this.mContext.getResources().getColor(R.color.base_yellow));
			viewHolder.tv_status.setText("已认领");
			break;
		case 7:
			viewHolder.tv_status.setTextColor(this.mContext.getResources().getColor(R.color.base_green));
			viewHolder.tv_status.setText("执行中");
			break;
		case 8:
			viewHolder.tv_status.setTextColor(this.mContext.getResources().getColor(R.color.color_989fa3));
			viewHolder.tv_status.setText("待付款");
			break;
		case 9:
		case 10:	
			viewHolder.tv_status.setTextColor(this.mContext.getResources().getColor(R.color.color_989fa3));
			viewHolder.tv_status.setText("已完成");
			break;
		case 2:
		case 4:
		case 5:
		case 6:
			viewHolder.tv_status.setTextColor(this.mContext.getResources().getColor(R.color.color_989fa3));
			viewHolder.tv_status.setText("已取消");
			break;

		}
		
		//设置任务类型样式处理
		if (data.status == 1 || data.status == 3 || data.status == 7 || data.status == 8 || data.status == 10) {//-----------开------------
			// Type "p" selects the publish badge, and any other type gets the accept badge.
			// Calling equals on type requires it to be non-null.
			if (data.type.equals("p")) {
				viewHolder.tv_type.setBackground(this.mContext.getResources().getDrawable(R.drawable.bg_release_enable));//发布
				viewHolder.tv_type.setTextColor(this.mContext.getResources().getColor(R.color.white));
				viewHolder.tv_type.setText("发布");
			}else{
				// The enabled accept badge uses blue text on its background, while the publish
				// badge uses white text.
				viewHolder.tv_type.setBackground(this.mContext.getResources().getDrawable(R.drawable.bg_accept_enable));//认领
				viewHolder.tv_type.setTextColor(this.mContext.getResources().getColor(R.color.base_blue));
				viewHolder.tv_type.setText("认领");
			}
		}else{//--------------------------------------关-------------
			// Disabled badges keep the same labels and change only the background, plus the text
			// colour for accept.
			if (data.type.equals("p")) {
				viewHolder.tv_type.setBackground(this.mContext.getResources().getDrawable(R.drawable.bg_release_disable));//发布
				viewHolder.tv_type.setTextColor(this.mContext.getResources().getColor(R.color.white));
				viewHolder.tv_type.setText("发布");
			}else{
				viewHolder.tv_type.setBackground(this.mContext.getResources().getDrawable(R.drawable.bg_accept_disable));//认领
				viewHolder.tv_type.setTextColor(this.mContext.getResources().getColor(R.color.divider_bg));
				viewHolder.tv_type.setText("认领");
			}
		}
		
		//任务描述
		viewHolder.tv_name.setText(data.desc);
		
		//任务价格
		if (data.neg == 1) {
			// neg 1 replaces any amount with fixed negotiable text, whatever fee holds.
			viewHolder.tv_price.setText("另议");
		}else{
			// An empty fee is not passed to get2PointNumber and clears the price text.
			if(!"".equals(data.fee)){
				// The fee string is formatted by MathUtil.get2PointNumber before display.
				viewHolder.tv_price.setText(MathUtil.get2PointNumber(data.fee));
			}else{
				viewHolder.tv_price.setText("");
			}
		}

		long time = data.createdAt;
		// createdAt is passed as a long timestamp to DateUtil.showMessageTime for the time column.
		viewHolder.tv_time.setText(DateUtil.showMessageTime(time));
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_type;
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_time;
		public TextView tv_status;
	}
}
