/*
 * Shows a list of HomeBizEvalBean evaluation entries as list rows. Each getView call inflates a
 * new row from home_sytle_item_eval and ignores convertView. It then fills the avatar, name,
 * supplier, counts, comment, price and rating from the entry at that position. A tap on the root
 * layout is passed to UrlSchemeHandler with the entry's action. setData replaces the backing list
 * and triggers a redraw. getItem always returns null and getItemId returns the position itself.
 */
package com.landaren.jike.adapter.home.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.home.model.HomeBizEvalBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeStyleBizEvalAdapter extends BaseAdapter{
	private Context mContext;
	private List<HomeBizEvalBean> mDatas = new ArrayList<>();
	
	public HomeStyleBizEvalAdapter(Context context) {
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		// setData never stores null and the field starts as an empty list, so this returns zero
		// until data arrives and the list size after that.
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
		View view = View.inflate(mContext, R.layout.home_sytle_item_eval,null);
		final LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
		SimpleDraweeView sd_img = (SimpleDraweeView) view.findViewById(R.id.sd_avatar);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_supplier = (TextView) view.findViewById(R.id.tv_supplier);
		RatingBar rating = (RatingBar) view.findViewById(R.id.rating);
		TextView tv_comment_num = (TextView) view.findViewById(R.id.tv_comment_num);
		TextView tv_consult_num = (TextView) view.findViewById(R.id.tv_consult_num);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_icon = (TextView) view.findViewById(R.id.tv_icon);
		// tv_icon draws its glyphs from the iconfont.ttf asset, which is loaded again for every
		// row built here.
		Typeface mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
		tv_icon.setTypeface(mTypeFace);
		TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
		
		final HomeBizEvalBean multiItemContent = mDatas.get(position);
		
		// A null avatar falls back to the shared default avatar URL. Otherwise the relative path
		// is appended to the platform base URL from getPltUrl.
		if(multiItemContent.avatar == null){
			String.format("/1/w/%d/format/webp/interlace/1", MetricUtil.getInstance().dp2px(96));
			String defaultAvatarUrl = StringUtil.getDefaultAvatarUrl();
			sd_img.setImageURI(Uri.parse(defaultAvatarUrl));
		}else{
			String imgUrl = AppConfig.getInstance().getPltUrl() + multiItemContent.avatar;
			sd_img.setImageURI(Uri.parse(imgUrl));
		}
		tv_name.setText(multiItemContent.name);
		tv_supplier.setText(multiItemContent.supplier);
		tv_comment_num.setText("(" + multiItemContent.commentCt + ")");
		tv_consult_num.setText(multiItemContent.consultCt +"在使用");
		tv_comment.setText(multiItemContent.comment);
		tv_price.setText(MathUtil.get2PointNumber(multiItemContent.price));
		rating.setRating(multiItemContent.rating);
		
		ll_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is looked up in mDatas when the tap happens, not when the row is
				// bound. If setData swaps the list in between, the tap follows whatever entry now
				// sits at this index.
				UrlSchemeHandler.handleActionClick(mContext, mDatas.get(position).action, ll_root);
			}
		});
		return view;
	}
	
	/**
	 * A null argument is ignored and the previous list stays. The caller's list is kept by
	 * reference, so later changes to it show on the next redraw.
	 */
	public void setData(List<HomeBizEvalBean> datas){
		if(datas != null){
			this.mDatas = datas;
			notifyDataSetChanged();
		}
	}

}
