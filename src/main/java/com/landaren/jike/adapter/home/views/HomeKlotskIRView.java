/*
 * Fills a three-tile home row with the large tile on the right. inflateView builds the row and
 * stores its views in one shared ViewHolder. setData adds or refreshes the section head through
 * HomeViewHandle, asks StringUtil.getQiNiuImageUrl for a sized image address for each tile, and
 * fills each tile's title and description. onClick passes the tapped tile's tagged entry action to
 * UrlSchemeHandler. One instance owns one holder, so setData fills the row that inflateView built
 * most recently.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.adapter.home.HomeViewHandle;
import com.landaren.jike.domain.home.model.HomeScrollCateBean;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.List;

public class HomeKlotskIRView implements View.OnClickListener{

	/**
	 * Shared by every caller of getInstance; the field survives across calls, so the instance
	 * outlives any single Context passed in.
	 */
	private static HomeKlotskIRView INSTANCE;
	private Context mContext;
	private ViewHolder mViewHolder;
	/**
	 * Entries from the latest setData call; index 0 is the right tile, 1 the top tile and 2 the
	 * bottom tile.
	 */
	private List<HomeScrollCateBean> mDatas;

	public static class ViewHolder{
		public SimpleDraweeView sd_right,sd_top,sd_bottom;
		public TextView tv_title_right,tv_title_top,tv_title_bottom;
		public TextView tv_desc_right,tv_desc_top,tv_desc_bottom;
		public LinearLayout ll_root;
		public RelativeLayout rl_title,rl_right,rl_top,rl_bottom;
	}

	public HomeKlotskIRView(Context context){
		this.mContext = context;
		this.mViewHolder = new ViewHolder();
	}

	/**
	 * One shared instance is kept. The Context from the latest call is stored.
	 */
	public static HomeKlotskIRView getInstance(Context context){
		if(INSTANCE == null){
			INSTANCE = new HomeKlotskIRView(context);
		}
		INSTANCE.mContext = context;
		return INSTANCE;
	}

	public View inflateView() {
		// The layout must contain every id looked up below. A missing id leaves that holder field
		// null, and setData then throws when it calls a method on it.
		View convertView = View.inflate(mContext, R.layout.home_klotski_r,null);
		this.mViewHolder.sd_right = (SimpleDraweeView) convertView.findViewById(R.id.sd_right);
		this.mViewHolder.sd_top = (SimpleDraweeView) convertView.findViewById(R.id.sd_top);
		this.mViewHolder.sd_bottom = (SimpleDraweeView) convertView.findViewById(R.id.sd_bottom);

		this.mViewHolder.tv_title_right = (TextView) convertView.findViewById(R.id.tv_title_right);
        this.mViewHolder.tv_title_top = (TextView) convertView.findViewById(R.id.tv_title_top);
        this.mViewHolder.tv_title_bottom = (TextView) convertView.findViewById(R.id.tv_title_bottom);

		this.mViewHolder.tv_desc_right = (TextView) convertView.findViewById(R.id.tv_desc_right);
        this.mViewHolder.tv_desc_top = (TextView) convertView.findViewById(R.id.tv_desc_top);
        this.mViewHolder.tv_desc_bottom = (TextView) convertView.findViewById(R.id.tv_desc_bottom);


		this.mViewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
		this.mViewHolder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
		this.mViewHolder.rl_top = (RelativeLayout) convertView.findViewById(R.id.rl_top);
		this.mViewHolder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
		mViewHolder.rl_title = null; // a new row gets its own head in setData
		convertView.setTag(mViewHolder);
		return convertView;
	}
	
	public void setData(MultiItemBean<List<HomeScrollCateBean>> multiItem) {
		// content needs at least three entries, or the get(2) calls below throw
		// IndexOutOfBoundsException.
		mDatas = multiItem.content;

		// inflateView resets rl_title to null, so a new row builds its head once here, while a row
		// filled a second time only gets the refresh below.
		if(mViewHolder.rl_title == null){
			mViewHolder.rl_title = (RelativeLayout) HomeViewHandle.getInstance(mContext).initStyleHeadView(mViewHolder.ll_root,multiItem);
		}

		HomeViewHandle.getInstance(mContext).setDataToStyleHeadView(mViewHolder.ll_root,multiItem);
		
		// Each image is requested at its tile's size in pixels: 110 by 180 dp for the right tile
		// and 101 by 87 dp for the top and bottom tiles, each converted by MetricUtil.dp2px.
		String url_right = StringUtil.getQiNiuImageUrl(mDatas.get(0).img, MetricUtil.getInstance().dp2px(110.0F),MetricUtil.getInstance().dp2px(180.0F),true);
        String url_top = StringUtil.getQiNiuImageUrl(mDatas.get(1).img,MetricUtil.getInstance().dp2px(101.0F),MetricUtil.getInstance().dp2px(87.0F),true);
        String url_bottom = StringUtil.getQiNiuImageUrl(mDatas.get(2).img,MetricUtil.getInstance().dp2px(101.0F),MetricUtil.getInstance().dp2px(87.0F),true);
		
		// Uri.parse throws on a null string, so getQiNiuImageUrl must return a non-null address
		// for each entry.
		mViewHolder.sd_right.setImageURI(Uri.parse(url_right));
		mViewHolder.sd_top.setImageURI(Uri.parse(url_top));
		mViewHolder.sd_bottom.setImageURI(Uri.parse(url_bottom));

		mViewHolder.tv_title_right.setText(mDatas.get(0).title);
        mViewHolder.tv_title_top.setText(mDatas.get(1).title);
        mViewHolder.tv_title_bottom.setText(mDatas.get(2).title);

		mViewHolder.tv_desc_right.setText(mDatas.get(0).desc);
        mViewHolder.tv_desc_top.setText(mDatas.get(1).desc);
        mViewHolder.tv_desc_bottom.setText(mDatas.get(2).desc);

		// onClick casts these tags to HomeScrollCateBean, so each tile's entry must be set here
		// for its tap to reach an action.
		mViewHolder.rl_right.setTag(mDatas.get(0));
		mViewHolder.rl_top.setTag(mDatas.get(1));
		mViewHolder.rl_bottom.setTag(mDatas.get(2));
		mViewHolder.rl_right.setOnClickListener(this);
		mViewHolder.rl_bottom.setOnClickListener(this);
        mViewHolder.rl_top.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Each tile carries its own entry, tagged in setData.
			case R.id.rl_right:
                // mContext is read when the tap happens, so the action starts from the Context
                // most recently passed to getInstance.
                UrlSchemeHandler.handleActionClick(mContext,((HomeScrollCateBean) v.getTag()).action,v);
				break;
            case R.id.rl_top:
                UrlSchemeHandler.handleActionClick(mContext,((HomeScrollCateBean) v.getTag()).action,v);
                break;
            case R.id.rl_bottom:
                UrlSchemeHandler.handleActionClick(mContext,((HomeScrollCateBean) v.getTag()).action,v);
                break;
			default:
				break;
		}
	}
}
