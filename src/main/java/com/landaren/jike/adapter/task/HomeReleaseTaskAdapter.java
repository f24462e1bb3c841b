/*
 * Renders the user's released tasks, spinning the image while a task waits for an acceptor and
 * hiding rows whose status is not 1, 3 or 7. getView reuses the ViewHolder kept in the row tag and
 * makes the item layout visible. It stops any running animation, then sets the image, status icon,
 * acceptor name and status text for the task's status.
 */
package com.landaren.jike.adapter.task;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.home.model.TaskRelease;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.Random;

public class HomeReleaseTaskAdapter extends ListBaseAdapter<TaskRelease> {

	public HomeReleaseTaskAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			viewHolder = new ViewHolder();
			viewHolder.home_task_item = (RelativeLayout) convertView
					.findViewById(R.id.home_release_item);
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
		// Restores the layout that the final else branch may have hidden when this row last showed
		// another status.
		viewHolder.home_task_item.setVisibility(View.VISIBLE);
		// A recycled row may still carry the rotation started for a status-1 item. Clearing it
		// first keeps tasks in other statuses from spinning.
		viewHolder.release_task_image.clearAnimation();
		// Avatar URL parameters for a 40 dp width in pixels. strcatImageUrl appends them for
		// statuses 3 and 7.
		String urlParams = String
				.format("/1/w/%d/format/webp/interlace/1", MetricUtil
						.getInstance().dp2px(40));
		if (data.status == 1) {// 已发布
			viewHolder.task_state_icon.setVisibility(View.GONE);
			viewHolder.acceptions_name.setVisibility(View.GONE);
			String uriStr = "res://" + JiKeApp.getInstance().getPackageName()
					+ "/2130837678";
			if (uriStr != null) {
				Uri uri = Uri.parse(uriStr);
				viewHolder.release_task_image.setImageURI(uri);
				// Rotates a full turn about the image's centre, at 0.5 of its own width and
				// height, and repeats without end.
				RotateAnimation rotateAnimation = new RotateAnimation( 0,360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f) ;
				rotateAnimation.setRepeatCount(Animation.INFINITE);
				Random random = new Random();
				double nextDouble = random.nextDouble();
				// Duration falls between 2.7 and 3.3 seconds, so waiting rows turn at slightly
				// different speeds. For example, nextDouble 0.5 gives 3.0 s, which becomes 3000 ms
				// after the long cast.
				double duration = 2.7+0.6*(nextDouble);
				rotateAnimation.setDuration((long) (1000*duration));
				// A linear interpolator keeps the speed constant, so there is no slowdown at the
				// end of each turn.
				rotateAnimation.setInterpolator(new LinearInterpolator());
				viewHolder.release_task_image.startAnimation(rotateAnimation);
			}
			viewHolder.release_task_state.setText("已发布，正在等待接单");
		} else if (data.status == 3) {// 已认领
			viewHolder.task_state_icon.setVisibility(View.VISIBLE);
			viewHolder.acceptions_name.setVisibility(View.VISIBLE);
			// The image is replaced only when ainfo has an avatar. Otherwise the row keeps
			// whatever image it last showed.
			if(data.ainfo !=null && data.ainfo.avatar!=null){
				String uriStr = StringUtil.strcatImageUrl(data.ainfo.avatar,
						urlParams);
				if (uriStr != null) {
					Uri uri = Uri.parse(uriStr);
					viewHolder.release_task_image.setImageURI(uri);
				}
			}
			viewHolder.task_state_icon
					.setImageResource(R.drawable.ico_task_flag);
			viewHolder.acceptions_name.setText(data.ainfo != null ? data.ainfo.nickname : "");
			viewHolder.release_task_state.setText("认领了任务");

		} else if(data.status == 7){//正在执行任务
			viewHolder.task_state_icon.setVisibility(View.VISIBLE);
			viewHolder.acceptions_name.setVisibility(View.VISIBLE);
			if(data.ainfo !=null && data.ainfo.avatar!=null){
				String uriStr = StringUtil.strcatImageUrl(data.ainfo.avatar,
						urlParams);
				Uri uri = Uri.parse(uriStr);
				viewHolder.release_task_image.setImageURI(uri);
			}
			viewHolder.task_state_icon
					.setImageResource(R.drawable.ico_task_progressing);
			viewHolder.acceptions_name.setText(data.ainfo != null ? data.ainfo.nickname : "");
			viewHolder.release_task_state.setText("正在执行任务");
		} else {
			// Any other status hides the whole item layout, and the visibility reset above
			// restores it when the row is reused.
			viewHolder.home_task_item.setVisibility(View.GONE);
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
