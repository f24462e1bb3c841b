/*
 * Shows task rows that open a detail screen when tapped, choosing the image, status icon, acceptor
 * name and status text from the task's status. getView reuses rows via the ViewHolder in the row's
 * tag and reads the TaskRelease at the position. It stores the task's tid on the item layout under
 * R.id.tag_tid, and the click listener reads it back to start TaskDetailActivity with a "tid"
 * extra. Acceptor avatars come from ainfo, with size parameters appended, and mDefaultAvatar is
 * used when ainfo or its avatar is missing in statuses 3 and 7.
 */
package com.landaren.jike.adapter.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.home.model.TaskRelease;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

public class HomeOtherTaskAdapter extends ListBaseAdapter<TaskRelease> {
	/**
	 * Fetched once per adapter. It may be null, and each use checks for that before parsing.
	 */
	private String mDefaultAvatar = StringUtil.getDefaultAvatarUrl();
	private static final int TID = 0;

	public HomeOtherTaskAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			viewHolder = new ViewHolder();
			viewHolder.home_task_item = (RelativeLayout) convertView
					.findViewById(R.id.home_task_item);
			viewHolder.release_task_image = (SimpleDraweeView) convertView
					.findViewById(R.id.release_task_image);
			viewHolder.release_task_name = (TextView) convertView
					.findViewById(R.id.release_task_name);
			viewHolder.release_task_state = (TextView) convertView
					.findViewById(R.id.release_task_state);
			viewHolder.task_state_icon = (ImageView) convertView
					.findViewById(R.id.task_state_icon);
			viewHolder.acceptions_name = (TextView) convertView
					.findViewById(R.id.acceptions_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TaskRelease data = mListData.get(position);
		viewHolder.home_task_item.setVisibility(View.VISIBLE);
		// The tid is kept on the view instead of being captured from data. The listener therefore
		// reads whatever tid the row holds at click time, which stays correct after the row is
		// recycled for another position. The cast in onClick requires tid to be a String.
		viewHolder.home_task_item.setTag(R.id.tag_tid,data.tid);
		viewHolder.home_task_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tid = (String) v.getTag(R.id.tag_tid);
				Intent intent = new Intent(mContext,TaskDetailActivity.class);
				intent.putExtra("tid", tid);
				mContext.startActivity(intent);
			}
		});
		// Builds image parameters for a 40 dp width converted to pixels. For example, if dp2px(40)
		// returns 80, the suffix is "/1/w/80/format/webp/interlace/1", which strcatImageUrl joins
		// to the avatar URL.
		String urlParams = String
				.format("/1/w/%d/format/webp/interlace/1", MetricUtil
						.getInstance().dp2px(40));
		if (data.status == 1) {
			viewHolder.task_state_icon.setVisibility(View.GONE);
			viewHolder.acceptions_name.setVisibility(View.GONE);
			String uriStr = "res://" + JiKeApp.getInstance().getPackageName()
					+ "/2130837678";
			if (uriStr != null) {
				Uri uri = Uri.parse(uriStr);
				viewHolder.release_task_image.setImageURI(uri);
			} else if(mDefaultAvatar!=null){
				Uri uri = Uri.parse(mDefaultAvatar);
				viewHolder.release_task_image.setImageURI(uri);
			}
			viewHolder.release_task_state.setText("已发布，正在等待接单");
		} else if (data.status == 3) {
			// Statuses 3, 7 and 8 set the icon and name visible again, because a row recycled from
			// a status-1 item may have hidden them.
			viewHolder.task_state_icon.setVisibility(View.VISIBLE);
			viewHolder.acceptions_name.setVisibility(View.VISIBLE);
			if(data.ainfo !=null && data.ainfo.avatar!=null){
				String uriStr = StringUtil.strcatImageUrl(data.ainfo.avatar,
						urlParams);
				if (uriStr != null) {
					Uri uri = Uri.parse(uriStr);
					viewHolder.release_task_image.setImageURI(uri);
				}
			} else if(mDefaultAvatar!=null){
				Uri uri = Uri.parse(mDefaultAvatar);
				viewHolder.release_task_image.setImageURI(uri);
			}
			viewHolder.task_state_icon
					.setImageResource(R.drawable.ico_task_flag);
			// The name falls back to an empty string when ainfo is null, so a recycled row does
			// not keep another acceptor's name.
			viewHolder.acceptions_name.setText(data.ainfo != null ? data.ainfo.nickname : "");
			viewHolder.release_task_state.setText("认领了任务");

		} else if(data.status == 7){
			viewHolder.task_state_icon.setVisibility(View.VISIBLE);
			viewHolder.acceptions_name.setVisibility(View.VISIBLE);
			if(data.ainfo !=null && data.ainfo.avatar!=null){
				String uriStr = StringUtil.strcatImageUrl(data.ainfo.avatar,
						urlParams);
				Uri uri = Uri.parse(uriStr);
				viewHolder.release_task_image.setImageURI(uri);
			} else if(mDefaultAvatar!=null){
				Uri uri = Uri.parse(mDefaultAvatar);
				viewHolder.release_task_image.setImageURI(uri);
			}
			viewHolder.task_state_icon
					.setImageResource(R.drawable.ico_task_progressing);
			viewHolder.acceptions_name.setText(data.ainfo != null ? data.ainfo.nickname : "");
			viewHolder.release_task_state.setText("正在执行任务");
		} else if(data.status == 8){
			//等待支付
			viewHolder.task_state_icon.setVisibility(View.VISIBLE);
			viewHolder.acceptions_name.setVisibility(View.VISIBLE);
			TaskRelease.AinfoBean ainfo = data.ainfo;
			if(ainfo!=null){
				String avater = ainfo.avatar; 
				// Status 8 sizes the avatar at 36 dp through createOneImageUri instead of the 40
				// dp parameters. It sets the image only when ainfo exists and a non-null Uri comes
				// back.
				Uri uri = StringUtil.createOneImageUri(avater,MetricUtil.getInstance().dp2px(36), 0);
				if(uri!=null){
					viewHolder.release_task_image.setImageURI(uri);
				}
			}
			viewHolder.task_state_icon.setImageResource(R.drawable.ico_task_forppay);
			viewHolder.acceptions_name.setText(data.ainfo != null ? data.ainfo.nickname : "");
			viewHolder.release_task_state.setText("已完成，请确认付款");
		} else {
			// Other statuses clear the image and status text and leave the icon and name
			// visibility as the row last had it.
			viewHolder.release_task_image.setImageURI((Uri) null);
			viewHolder.release_task_state.setText("");
		}
		viewHolder.release_task_name.setText(data.desc);
		return convertView;
	}

	/**
	 * release_task_image 任务图标 release_task_name 任务名 release_task_state 任务状态
	 * task_state_icon 任务状态图标
	 */
	public static class ViewHolder {
		RelativeLayout home_task_item;
		SimpleDraweeView release_task_image;
		TextView release_task_name;
		TextView release_task_state;
		ImageView task_state_icon;
		TextView acceptions_name;
	}

}
