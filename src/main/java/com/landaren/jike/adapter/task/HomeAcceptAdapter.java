/*
 * Binds each accepted task to a list row, showing its description and choosing a status icon and
 * status line from its numeric status. getView reuses rows through the ViewHolder stored in the
 * row's tag. It then reads the item at the position from mListData, which it inherits from
 * ListBaseAdapter. For status 7 it hands the text to getTime, which turns the task's lt mode and
 * limit into a phrase.
 */
package com.landaren.jike.adapter.task;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.home.model.TaskAccept;
import com.landaren.jike.util.DateUtil;

public class HomeAcceptAdapter extends ListBaseAdapter<TaskAccept>{

	public HomeAcceptAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a newly inflated row looks up its child views. The holder must be stored in the tag
		// here, or a later reuse would find no holder in the else branch.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			viewHolder = new ViewHolder();
			viewHolder.task_statu_icon = (SimpleDraweeView) convertView
					.findViewById(R.id.release_task_image);
			viewHolder.task_name = (TextView) convertView
					.findViewById(R.id.release_task_name);
			viewHolder.release_task_state = (TextView) convertView
					.findViewById(R.id.release_task_state);

			convertView.setTag(viewHolder);	
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TaskAccept data = mListData.get(position);
		viewHolder.task_name.setText(data.desc);

		switch (data.status) {
		case 3:
			String claimUrl = "res://" + JiKeApp.getInstance().getPackageName()
					+ "/2130837675";
			Uri claimuri = Uri.parse(claimUrl);
			viewHolder.task_statu_icon.setImageURI(claimuri);
			viewHolder.release_task_state.setText("请尽快执行任务");
			break;
		case 7:
			// 计算剩下的时间
			String startUrl = "res://" + JiKeApp.getInstance().getPackageName()
					+ "/2130837677";
			Uri startUri = Uri.parse(startUrl);
			viewHolder.task_statu_icon.setImageURI(startUri);

			// limit is multiplied by 1000L in long arithmetic, so seconds become milliseconds
			// without int overflow. For example, 3600 becomes 3600000.
			String time = getTime(data.lt, data.limit * 1000L);
			viewHolder.release_task_state.setText(time);
			break;

		case 8:
			String payUrl = "res://" + JiKeApp.getInstance().getPackageName()
					+ "/2130837676";
			Uri payUri = Uri.parse(payUrl);
			viewHolder.task_statu_icon.setImageURI(payUri);
			viewHolder.release_task_state.setText("等待对方付款");
			break;
		default:
			// Any other status clears both the icon and the text, so a recycled row does not keep
			// the previous item's values.
			viewHolder.task_statu_icon.setImageURI((Uri) null);
			viewHolder.release_task_state.setText("");
			break;
		}
		return convertView;
	}

	/**
	 * lt 1 gives an urge-now message, 2 a finish-before-date message, 3 an appointment-at-date
	 * message, and anything else an empty string. The date is formatted even when lt does not use
	 * it.
	 */
	public String getTime(int lt, long limit) {
		String date = DateUtil.parseTime(limit);
		if (lt == 1) {
			return "请尽快完成任务";
		} else if (lt == 2) {
			return "请在" + date + "之前完成";
		} else if (lt == 3) {
			return "预约于" + date;
		} else {
			return "";
		}
	}

	/**
	 * task_statu_icon 任务状态图标
	 * task_name 任务名
	 * release_task_state 任务状态
	 */
	public static class ViewHolder {
		SimpleDraweeView task_statu_icon;
		TextView task_name;
		TextView release_task_state;
	}

}
