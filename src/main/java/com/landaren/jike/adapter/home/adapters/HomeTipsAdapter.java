/*
 * Shows HomeTipsBean entries from the inherited mListData in rows inflated from the resource
 * passed to the constructor. Recycled rows are reused through a ViewHolder kept in the view's tag,
 * so view lookups run once per row. Each row shows an image, a title and a description, and always
 * hides the count badge. A row gets the action arrow and a click handler only when its entry has
 * an action.
 */
package com.landaren.jike.adapter.home.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.home.model.HomeTipsBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.StringUtil;

public class HomeTipsAdapter extends ListBaseAdapter<HomeTipsBean>{
	
	public HomeTipsAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
		// A fresh row is inflated and its lookups are cached in the tag. A recycled row is assumed
		// to come from this method, so its tag is a ViewHolder.
		if(convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			viewHolder = new ViewHolder();
			viewHolder.task_square_view_group = (RelativeLayout) convertView.findViewById(R.id.task_square_view_group);
			viewHolder.iv_action = (ImageView) convertView.findViewById(R.id.iv_action);
			viewHolder.task_name = (TextView) convertView.findViewById(R.id.task_name);
			viewHolder.new_task_count = (TextView) convertView.findViewById(R.id.new_task_count);
			viewHolder.square_name = (TextView) convertView.findViewById(R.id.square_name);
			viewHolder.square_image = (SimpleDraweeView) convertView.findViewById(R.id.square_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final HomeTipsBean bean = mListData.get(position);
		
		String squareImageUrl;
		// A null img falls back to the default avatar URL. Otherwise the path is joined to the
		// image base URL from getImgUrl.
		if(bean.img == null){
			squareImageUrl = StringUtil.getDefaultAvatarUrl();
		}else{
			squareImageUrl = AppConfig.getInstance().getImgUrl() + bean.img;
		}
		
		viewHolder.square_image.setImageURI(Uri.parse(squareImageUrl));
		viewHolder.task_name.setText(bean.desc);
		viewHolder.new_task_count.setVisibility(View.GONE);
		viewHolder.square_name.setText(bean.title);
		
		// Rows are recycled, so both branches must reset click state. Without clearing the
		// listener and clickability here, a reused row would still open the previous entry's
		// action. In the other branch, setOnClickListener makes the view clickable again.
		if(bean.action == null){
			viewHolder.iv_action.setVisibility(View.GONE);
			viewHolder.task_square_view_group.setOnClickListener(null);
			viewHolder.task_square_view_group.setClickable(false);
		}else{
			viewHolder.iv_action.setVisibility(View.VISIBLE);
			viewHolder.task_square_view_group.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The parent ViewGroup, not the tapped row, is passed to UrlSchemeHandler as
					// the source view.
					UrlSchemeHandler.handleActionClick(mContext, bean.action, parent);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Holds one row's looked-up views. It is stored with setTag and read back with getTag when the
	 * row is recycled.
	 */
	class ViewHolder {
		public RelativeLayout task_square_view_group;
		public ImageView iv_action;
		public TextView task_name;
		public TextView new_task_count;
		public TextView square_name;
		public SimpleDraweeView square_image;
	}
}
