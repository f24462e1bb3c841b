/*
 * Binds JikeService records to service_detail_item rows that show the name, price per unit, up to
 * four images and an optional description; the rows have no click handling. The list comes from
 * the constructor or update. Each row caches its child views in a ViewHolder kept as the view's
 * tag, so only new rows pay for inflation and lookups.
 */
package com.landaren.jike.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.UrlUtils;

import java.util.List;

public class OtherServiceAdpter extends BaseAdapter {

	Context mContext;
	List<JikeService> services;

	public OtherServiceAdpter(Context context, List<JikeService> services) {

		this.mContext = context;
		this.services = services;
	}

	/**
	 * Stores the new list reference without copying and rebinds visible rows.
	 */
	public void update(List<JikeService> services) {
		this.services = services;
		notifyDataSetChanged();

	}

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
		// The position doubles as the id, so an id matches the same service only while the list
		// order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up children once; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.service_detail_item,
					null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
			holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
			holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_3);
			holder.iv_4 = (ImageView) convertView.findViewById(R.id.iv_4);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.gallery = convertView.findViewById(R.id.gallery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JikeService service = services.get(position);
		holder.tv_title.setText(service.name);
		// E.g. price 30 and unit "day" give "30元/day".
		holder.tv_pay.setText(service.price + "元/" + service.unit);
		// The gallery container shows only when at least one image exists. Slots fill in order,
		// e.g. 1 image shows only iv_1. Each slot is set in both branches so recycled rows drop
		// stale images.
		if (service.serviceImgs.size() >= 1) {
			holder.iv_1.setVisibility(View.VISIBLE);
			holder.gallery.setVisibility(View.VISIBLE);
			String imgUrl = UrlUtils.handlerUrl(service.serviceImgs.get(0).url,
					false, false);
			LoaderImageUtils.displayImage(imgUrl, holder.iv_1);
		} else {
			holder.gallery.setVisibility(View.GONE);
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

		// An empty or null desc hides the text view entirely instead of leaving a blank line.
		if (TextUtils.isEmpty(service.desc)) {
			holder.tv_desc.setVisibility(View.GONE);
		} else {
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_desc.setText(service.desc);
		}
		return convertView;
	}

	class ViewHolder {
		public View gallery;
		public TextView tv_desc;
		public ImageView iv_1, iv_2, iv_3, iv_4;
		public TextView tv_title;
		public TextView tv_pay;

	}

}
