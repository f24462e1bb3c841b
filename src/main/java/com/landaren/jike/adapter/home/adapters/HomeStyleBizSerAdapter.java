/*
 * Shows HomeBizSerBean provider entries as rows with a header and three fixed service blocks.
 * getView fills the header with the avatar, name, comment count, selection count and rating. It
 * then shows one block per service, up to three, and fills each visible block's title and price. A
 * tap on the header opens the provider's action, and a tap on a block opens that service's own
 * action, both through UrlSchemeHandler. setData swaps the list and triggers a redraw.
 */
package com.landaren.jike.adapter.home.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.home.model.HomeBizSerBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for service-provider rows: a provider header over up to three service entries. Every getView
 * call inflates a new row from home_style_item_service.
 */
public class HomeStyleBizSerAdapter extends BaseAdapter{
	private Context mContext;
	private List<HomeBizSerBean> mDatas = new ArrayList<>();
	
	public HomeStyleBizSerAdapter(Context context) {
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
		View view = View.inflate(mContext, R.layout.home_style_item_ser,null);
		final RelativeLayout rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
		SimpleDraweeView sd_avatar = (SimpleDraweeView) view.findViewById(R.id.sd_avatar);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		RatingBar rating = (RatingBar) view.findViewById(R.id.rating);
		TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
		TextView tv_consult = (TextView) view.findViewById(R.id.tv_consult);
		
		final LinearLayout ll_one = (LinearLayout) view.findViewById(R.id.ll_one);
		final LinearLayout ll_two = (LinearLayout) view.findViewById(R.id.ll_two);
		final LinearLayout ll_three = (LinearLayout) view.findViewById(R.id.ll_three);
		
		TextView tv_bottom_one_title = (TextView) view.findViewById(R.id.tv_bottom_one_title);
		TextView tv_bottom_two_title = (TextView) view.findViewById(R.id.tv_bottom_two_title);
		TextView tv_bottom_three_title = (TextView) view.findViewById(R.id.tv_bottom_three_title);
		TextView tv_bottom_one_price = (TextView) view.findViewById(R.id.tv_bottom_one_price);
		TextView tv_bottom_two_price = (TextView) view.findViewById(R.id.tv_bottom_two_price);
		TextView tv_bottom_three_price = (TextView) view.findViewById(R.id.tv_bottom_three_price);
		// Up to three services are shown; entries after the third are not.
		final HomeBizSerBean multiItemContent = mDatas.get(position);
		
		// A provider avatar path is joined to the image base URL from getImgUrl. A null avatar
		// uses the shared default avatar URL.
		if(multiItemContent.avatar != null){  
			String url = AppConfig.getInstance().getImgUrl() + multiItemContent.avatar;
			sd_avatar.setImageURI(Uri.parse(url));
		}else{
			String.format("/1/w/%d/format/webp/interlace/1", MetricUtil.getInstance().dp2px(96));
			String defaultAvatarUrl = StringUtil.getDefaultAvatarUrl();
			sd_avatar.setImageURI(Uri.parse(defaultAvatarUrl));
		}
		tv_name.setText(multiItemContent.name);
		tv_comment.setText("(" + multiItemContent.commentCt + ")");
		tv_consult.setText(multiItemContent.consultCt+"人选他");
		
		// A block shows only when its service exists, so a provider with fewer services hides the rest.
		int count = multiItemContent.services.size();
		// services must not be null, because its size is read just above. For example, with two
		// services the first two blocks are visible and the third is GONE. Its if-block is
		// skipped, so its text keeps whatever the layout defines.
		ll_one.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		ll_two.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		ll_three.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
		// Each index is read only after count proves it exists, so get(0), get(1) and get(2) stay
		// in range for lists of any length.
		if (count > 0) {
			tv_bottom_one_title.setText(multiItemContent.services.get(0).name);
			String price_one = MathUtil.get2PointNumber(multiItemContent.services.get(0).price);
			// The formatted price gets a "¥ " prefix before it is shown.
			tv_bottom_one_price.setText("¥ " + price_one);
		}
		if (count > 1) {
			tv_bottom_two_title.setText(multiItemContent.services.get(1).name);
			String price_two = MathUtil.get2PointNumber(multiItemContent.services.get(1).price);
			tv_bottom_two_price.setText("¥ " + price_two);
		}
		if (count > 2) {
			tv_bottom_three_title.setText(multiItemContent.services.get(2).name);
			String price_three = MathUtil.get2PointNumber(multiItemContent.services.get(2).price);
			tv_bottom_three_price.setText("¥ " + price_three);
		}
		rating.setRating(multiItemContent.rating);
		
		// This listener uses the entry captured at bind time, so a header tap opens the bound
		// provider's action even if setData has replaced the list since.
		rl_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlSchemeHandler.handleActionClick(mContext, multiItemContent.action, rl_top);
			}
		});
		
		// All three listeners are set whatever the count. A GONE block receives no taps, so get(1)
		// or get(2) runs only when that block was made visible for an existing service.
		ll_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlSchemeHandler.handleActionClick(mContext, multiItemContent.services.get(0).action, ll_one);
			}
		});
		ll_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlSchemeHandler.handleActionClick(mContext, multiItemContent.services.get(1).action, ll_two);
			}
		});
		ll_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlSchemeHandler.handleActionClick(mContext, multiItemContent.services.get(2).action, ll_three);
			}
		});
		return view;
	}
	
	/**
	 * Null is ignored. A non-null list replaces the current one by reference, and the view
	 * redraws.
	 */
	public void setData(List<HomeBizSerBean> datas){
		if(datas != null){
			this.mDatas = datas;
			notifyDataSetChanged();
		}
	}

}
