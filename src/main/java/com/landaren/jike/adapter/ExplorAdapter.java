/*
 * Binds a list of JikeService records to list rows. getView inflates explpor_item_layout only for
 * a new row and caches its child views in a ViewHolder kept as the view's tag. It then fills in
 * the avatar, auth badge, name, optional distance, title, remark, price and up to four images. The
 * list comes from the constructor or update, which swaps the reference and redraws. Tapping a row
 * opens ServiceDetailActivity with that service's id.
 */
package com.landaren.jike.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.landaren.jike.R;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.ui.activity.service.ServiceDetailActivity;
import com.landaren.jike.util.DistanceUtil;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.UrlUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ExplorAdapter extends BaseAdapter {

	/**
	 * Backing list read directly by getCount and getItem, so it must be non-null before the
	 * adapter is attached.
	 */
	List<JikeService> services;
	Context mContext;
	/**
	 * When false, every row's distance text is cleared instead of computed.
	 */
	boolean isShow = false;

	/**
	 * lastLocation may be null; rows then get no computed distance.
	 */
	public ExplorAdapter(Context context, List<JikeService> services,
			boolean isShow, BDLocation lastLocation) {
		this.services = services;
		this.lastLocation = lastLocation;
		this.isShow = isShow;
		this.mContext = context;
	}

	/**
	 * Stores the given list reference without copying it and rebinds the visible rows through
	 * notifyDataSetChanged.
	 */
	public void update(List<JikeService> services) {
		this.services = services;
		notifyDataSetChanged();
	}

	/**
	 * This initializer runs before the constructor body, so the location passed to the constructor
	 * is the one that stays.
	 */
	BDLocation lastLocation = null;


	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// Inflation and findViewById run only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.explpor_item_layout,
					null);
			holder = new ViewHolder();
			holder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head);
			holder.iv_auth = (CircleImageView) convertView
					.findViewById(R.id.iv_auth);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
			holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
			holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_3);
			holder.iv_4 = (ImageView) convertView.findViewById(R.id.iv_4);
			holder.tv_remark = (TextView) convertView
					.findViewById(R.id.tv_remark);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.ll_remark = convertView.findViewById(R.id.ll_remark);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.padding = convertView.findViewById(R.id.padding);
			holder.ll_img = convertView.findViewById(R.id.ll_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JikeService service = (JikeService) getItem(position);
		// Bottom padding is shown only on the last row, e.g. with 5 services only position 4 shows
		// it; the else branch resets recycled rows.
		if (position == services.size() - 1) {
			holder.padding.setVisibility(View.VISIBLE);
		} else {
			holder.padding.setVisibility(View.GONE);
		}
		// Price and unit joined with 元/, e.g. price 50 and unit "hour" give "50元/hour".
		holder.tv_price.setText(service.price + "元/" + service.unit);
        // Both branches set the avatar, so a recycled row gets a new image source; an empty URL
        // falls back to the bundled head drawable.
        if(!TextUtils.isEmpty(service.userAvatarUrl)){
        	String imgUrl = UrlUtils.handlerUrl(service.userAvatarUrl, false, true);
        	LoaderImageUtils.displayImage(imgUrl, holder.iv_head);
        }else{
        	holder.iv_head.setImageResource(R.drawable.head);
        }
		

		// The badge shows only when isAuthentic is exactly 1; any other value hides it.
		if (service.isAuthentic == 1) {
			holder.iv_auth.setVisibility(View.VISIBLE);
		} else {
			holder.iv_auth.setVisibility(View.GONE);
		}
		holder.tv_name.setText(service.nickName);
		// With isShow and a known location the distance is computed from the two coordinate pairs.
		// With isShow but no location the text is not touched. Without isShow it is blanked.
		if (isShow) {
			if (lastLocation != null) {
				String dis = DistanceUtil.getDistance(
						lastLocation.getLatitude(),
						lastLocation.getLongitude(), service.latitude,
						service.longitude);
				holder.tv_distance.setText(dis);
			}
		} else {
			holder.tv_distance.setText("");
		}
		holder.tv_title.setText(service.name);
		holder.tv_desc.setText(service.title);
		// The remark and its divider are shown or hidden together, depending on whether desc has
		// text.
		if (!TextUtils.isEmpty(service.desc)) {
			holder.tv_remark.setText(service.desc);
			holder.ll_remark.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.ll_remark.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}

		// Each of the four slots is shown if enough images exist, else hidden, e.g. with 2 images
		// iv_1 and iv_2 show and iv_3 and iv_4 are gone. Images after the fourth are not shown.
		// With none, the whole ll_img strip is hidden too.
		if (service.serviceImgs.size() >= 1) {
			holder.iv_1.setVisibility(View.VISIBLE);
			holder.ll_img.setVisibility(View.VISIBLE);
			String imgUrl = UrlUtils.handlerUrl(service.serviceImgs.get(0).url,
					false, false);
			LoaderImageUtils.displayImage(imgUrl, holder.iv_1);
		} else {
			holder.iv_1.setVisibility(View.GONE);
			holder.ll_img.setVisibility(View.GONE);
		}
		if (service.serviceImgs.size() >= 2) {
			holder.iv_2.setVisibility(View.VISIBLE);
			String imgUrl = UrlUtils.handlerUrl(service.serviceImgs.get(1).url,
					false, false);
			LoaderImageUtils.displayImage(imgUrl, holder.iv_2);
		} else {
			holder.iv_2.setVisibility(View.GONE);
		}
		if (service.serviceImgs.size() >= 3) {
			holder.iv_3.setVisibility(View.VISIBLE);
			String imgUrl = UrlUtils.handlerUrl(service.serviceImgs.get(2).url,
					false, false);
			LoaderImageUtils.displayImage(imgUrl, holder.iv_3);
		} else {
			holder.iv_3.setVisibility(View.GONE);
		}
		if (service.serviceImgs.size() >= 4) {
			holder.iv_4.setVisibility(View.VISIBLE);
			String imgUrl = UrlUtils.handlerUrl(service.serviceImgs.get(3).url,
					false, false);
			LoaderImageUtils.displayImage(imgUrl, holder.iv_4);
		} else {
			holder.iv_4.setVisibility(View.GONE);
		}
		// The listener is set on every bind so it captures this row's service rather than the one
		// the recycled view last showed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(mContext,
						ServiceDetailActivity.class);
				// NEW_TASK lets startActivity work when mContext is not an Activity;
				// EXCLUDE_FROM_RECENTS keeps the started task out of the recent-apps list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.putExtra("serviceId", String.valueOf(service.id));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Cached child views of one row, created once per inflated view.
	 */
	class ViewHolder {
		public CircleImageView iv_head;
		public CircleImageView iv_auth;
		public TextView tv_name;
		public TextView tv_distance;
		public TextView tv_title;
		public TextView tv_desc;
		public ImageView iv_1, iv_2, iv_3, iv_4;
		public TextView tv_remark;
		public View ll_remark;
		public View divider;
		public View ll_img;
		public TextView tv_price;
		public View padding;
	}

}
