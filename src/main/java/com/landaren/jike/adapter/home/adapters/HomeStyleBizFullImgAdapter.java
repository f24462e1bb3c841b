/*
 * Shows HomeBizFullImgBean promotion entries as full-image rows, inflating home_style_item_fullimg
 * again on each getView call. Each row shows an image, name, description, the original price
 * struck through, the current price and a countdown text built from the entry's limit. A tap on
 * the buy button or on the image opens the entry's action through UrlSchemeHandler. setData swaps
 * the list and triggers a redraw. getItem returns null and getItemId returns the position.
 */
package com.landaren.jike.adapter.home.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.home.model.HomeBizFullImgBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeStyleBizFullImgAdapter extends BaseAdapter{
	private Context mContext;
	private List<HomeBizFullImgBean> mDatas = new ArrayList<>();

	public HomeStyleBizFullImgAdapter(Context context) {
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.home_style_item_fullimg, null);
		SimpleDraweeView sd_img = (SimpleDraweeView) view.findViewById(R.id.sd_img);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		final TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_cur_price = (TextView) view.findViewById(R.id.tv_cur_price);
		final TextView tv_buy = (TextView) view.findViewById(R.id.tv_buy);
		TextView tv_limit = (TextView) view.findViewById(R.id.tv_limit);
		view.findViewById(R.id.view_divider);
		
		// A null img shows the blank image, built from the platform base URL (getPltUrl) plus
		// getBlankUrl. A real img path is joined to the image base URL from getImgUrl instead.
		if(mDatas.get(position).img == null){
			String imgUrl = AppConfig.getInstance().getPltUrl() + AppConfig.getInstance().getBlankUrl();
			Uri uri = Uri.parse(imgUrl);
			sd_img.setImageURI(uri);
		}else{
			String imgUrl = AppConfig.getInstance().getImgUrl() + mDatas.get(position).img;
			sd_img.setImageURI(Uri.parse(imgUrl));
		}
		
		tv_name.setText(mDatas.get(position).name);
		tv_desc.setText(mDatas.get(position).desc);
		tv_price.setText(MathUtil.get2PointNumber(mDatas.get(position).oriPrice));
		// setFlags replaces the whole paint flag set with only the strike-through flag, which
		// clears anti-aliasing. The next line turns anti-aliasing back on.
		tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_price.getPaint().setAntiAlias(true);
		tv_cur_price.setText(MathUtil.get2PointNumber(mDatas.get(position).price));
		// limit is read as an end time in epoch milliseconds, and DateUtil.formDate2 receives the
		// time left. For example, a limit one hour ahead passes 3600000. The text is computed once
		// at bind time and only changes when the row is rebound.
		tv_limit.setText("距离活动结束只有" + DateUtil.formDate2(mDatas.get(position).limit - System.currentTimeMillis()));
		
		tv_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlSchemeHandler.handleActionClick(mContext, mDatas.get(position).action, tv_buy);
			}
		});
		// Both listeners pass tv_buy as the source view, so a tap on the image is handled exactly
		// like a tap on the buy button.
		sd_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlSchemeHandler.handleActionClick(mContext, mDatas.get(position).action, tv_buy);
			}
		});
		return view;
	}
	
	/**
	 * Null input is ignored and the previous list stays. Otherwise the caller's list is stored by
	 * reference and the view redraws.
	 */
	public void setData(List<HomeBizFullImgBean> datas){
		if(datas != null){
			this.mDatas = datas;
			notifyDataSetChanged();
		}
	}
}
