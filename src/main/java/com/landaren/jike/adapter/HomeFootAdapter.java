/*
 * Binds JikeService records to home_fragment_foot_item rows: avatar, auth badge, name, distance,
 * title, description and up to four images. A tap opens ServiceDetailActivity with the service id.
 * Distances use lastLocation, which starts null. setLastLocation supplies it later and redraws, so
 * rows show a distance only after that call. Each row's child views are cached in a ViewHolder
 * stored as the view's tag.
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

public class HomeFootAdapter extends BaseAdapter {

	List<JikeService> services;
	Context mContext;
	/**
	 * Null until setLastLocation is called; while null, no distance is written.
	 */
	BDLocation lastLocation;

	/**
	 * Call when a new location arrives; notifyDataSetChanged rebinds visible rows so each distance
	 * is recomputed from it.
	 */
	public void setLastLocation(BDLocation lastLocation) {
		this.lastLocation = lastLocation;
		notifyDataSetChanged();
	}

	public HomeFootAdapter(Context context, List<JikeService> service) {
		this.mContext = context;
		this.services = service;

	}

	/**
	 * Swaps the list reference without copying and redraws.
	 */
	public void update(List<JikeService> serviecs) {
		this.services = serviecs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads services directly, not through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// Views are looked up once per inflated row; recycled rows reuse the tagged holder.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.home_fragment_foot_item, null);
			holder = new ViewHolder();
			holder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head);
			holder.iv_auth = (CircleImageView) convertView
					.findViewById(R.id.iv_auth);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
			holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
			holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_3);
			holder.iv_4 = (ImageView) convertView.findViewById(R.id.iv_4);
			holder.ll_imgs = convertView.findViewById(R.id.ll_imgs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JikeService service = services.get(position);

		// An empty avatar URL falls back to the bundled head drawable; both branches set an image
		// so a recycled row gets a new source.
		if (!TextUtils.isEmpty(service.userAvatarUrl)) {
			String imgUrl = UrlUtils.handlerUrl(service.userAvatarUrl, false,
					true);
			LoaderImageUtils.displayImage(imgUrl, holder.iv_head);
		} else {
			holder.iv_head.setImageResource(R.drawable.head);
		}

		// The badge shows only for isAuthentic equal to 1.
		if (service.isAuthentic == 1) {
			holder.iv_auth.setVisibility(View.VISIBLE);
		} else {
			holder.iv_auth.setVisibility(View.GONE);
		}

		holder.tv_name.setText(service.nickName);
		// Computed from the current location to the service's latitude and longitude; with no
		// location the text is left as it is.
		if (lastLocation != null) {
			String dis = DistanceUtil.getDistance(
					lastLocation.getLatitude(), lastLocation.getLongitude(),
					service.latitude, service.longitude);
			holder.tv_distance.setText(dis);
		}
		// tv_desc shows the service title and tv_title shows its name.
		holder.tv_desc.setText(service.title);
		holder.tv_title.setText(service.name);

		// Four fixed slots, e.g. 3 images show iv_1 to iv_3 and hide iv_4; with no images the
		// ll_imgs row is hidden as well; images after the fourth are not shown.
		if (service.serviceImgs.size() >= 1) {
			holder.ll_imgs.setVisibility(View.VISIBLE);
			holder.iv_1.setVisibility(View.VISIBLE);
			String imgUrl = UrlUtils.handlerUrl(service.serviceImgs.get(0).url,
					false, false);
			LoaderImageUtils.displayImage(imgUrl, holder.iv_1);
		} else {
			holder.ll_imgs.setVisibility(View.GONE);
			holder.iv_1.setVisibility(View.GONE);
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

		// No intent flags are set, so mContext must be able to start an activity on its own, as an
		// Activity can.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,
						ServiceDetailActivity.class);
				intent.putExtra("serviceId", String.valueOf(service.id));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		public CircleImageView iv_head;
		public CircleImageView iv_auth;
		public TextView tv_name;
		public TextView tv_title;
		public TextView tv_distance;
		public TextView tv_desc;
		public ImageView iv_1, iv_2, iv_3, iv_4;
		public View ll_imgs;
		public View rl_around;
	}

}
