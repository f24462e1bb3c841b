/*
 * Fills a three-tile home row from a list of entries. inflateView builds the row and stores its
 * child views in one shared ViewHolder. setData then adds or refreshes the section head through
 * HomeViewHandle, loads an image, a title and a description into each tile, and tags each tile
 * with its entry. onClick reads that tag back and passes the entry's action to UrlSchemeHandler.
 * getInstance hands out one object with one holder, so setData writes into whichever row
 * inflateView built last, and the two calls must pair up in that order.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.home.HomeViewHandle;
import com.landaren.jike.domain.home.model.HomeScrollCateBean;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.StringUtil;

import java.util.List;

public class HomeKlotskILView implements View.OnClickListener{

	/**
	 * Shared by every caller of getInstance and created on the first call.
	 */
	private static HomeKlotskILView INSTANCE;
	private Context mContext;
	/**
	 * Created once in the constructor and reused: each inflateView call overwrites its fields with
	 * the new row's views, so earlier rows lose their holder references.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Entries from the latest setData call; positions 0, 1 and 2 feed the left, top and bottom
	 * tiles.
	 */
	private List<HomeScrollCateBean> mDatas;

	public static class ViewHolder{
		public SimpleDraweeView sd_left,sd_top,sd_bottom;
		public TextView tv_title_left,tv_title_top,tv_title_bottom;
		public TextView tv_desc_left,tv_desc_top,tv_desc_bottom;
		public LinearLayout ll_root;
		public RelativeLayout rl_title,rl_left,rl_top,rl_bottom;
	}

	public HomeKlotskILView(Context context){
		this.mContext = context;
		this.mViewHolder = new ViewHolder();
	}

	/**
	 * One shared instance is kept. The Context from the latest call is the one stored, replacing
	 * the Context passed on earlier calls.
	 */
	public static HomeKlotskILView getInstance(Context context){
		if(INSTANCE == null){
			INSTANCE = new HomeKlotskILView(context);
		}
		INSTANCE.mContext = context;
		return INSTANCE;
	}

	public View inflateView() {
		// Inflated with a null root, so the returned row is not attached to any parent and the
		// caller must add it.
		View convertView = View.inflate(mContext, R.layout.home_klotski_l,null);
		this.mViewHolder.sd_left = (SimpleDraweeView) convertView.findViewById(R.id.sd_left);
		this.mViewHolder.sd_top = (SimpleDraweeView) convertView.findViewById(R.id.sd_top);
		this.mViewHolder.sd_bottom = (SimpleDraweeView) convertView.findViewById(R.id.sd_bottom);

		this.mViewHolder.tv_title_left = (TextView) convertView.findViewById(R.id.tv_title_left);
        this.mViewHolder.tv_title_top = (TextView) convertView.findViewById(R.id.tv_title_top);
        this.mViewHolder.tv_title_bottom = (TextView) convertView.findViewById(R.id.tv_title_bottom);

		this.mViewHolder.tv_desc_left = (TextView) convertView.findViewById(R.id.tv_desc_left);
        this.mViewHolder.tv_desc_top = (TextView) convertView.findViewById(R.id.tv_desc_top);
        this.mViewHolder.tv_desc_bottom = (TextView) convertView.findViewById(R.id.tv_desc_bottom);


		this.mViewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
		this.mViewHolder.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
		this.mViewHolder.rl_top = (RelativeLayout) convertView.findViewById(R.id.rl_top);
		this.mViewHolder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
		mViewHolder.rl_title = null; // a new row gets its own head in setData
		// The holder rides on the row as its tag, so a caller holding the row can reach these
		// views again.
		convertView.setTag(mViewHolder);
		return convertView;
	}

	public void setData(MultiItemBean<List<HomeScrollCateBean>> multiItem) {
		// content must hold at least three entries, because the get(2) calls below throw
		// IndexOutOfBoundsException for fewer.
		mDatas = multiItem.content;

		// The head view is built once per inflated row. Later calls only refresh its data on the
		// line below.
		if(mViewHolder.rl_title == null){
			mViewHolder.rl_title = (RelativeLayout) HomeViewHandle.getInstance(mContext).initStyleHeadView(mViewHolder.ll_root,multiItem);
		}

		HomeViewHandle.getInstance(mContext).setDataToStyleHeadView(mViewHolder.ll_root,multiItem);

		// Each address is AppConfig's platform prefix with the entry's img appended. The strings
		// are built before the null checks, and the branches below use a joined string only when
		// img is non-null.
		String url_left = AppConfig.getInstance().getPltUrl()+mDatas.get(0).img;
		String url_top = AppConfig.getInstance().getPltUrl()+mDatas.get(1).img;
		String url_bottom = AppConfig.getInstance().getPltUrl()+mDatas.get(2).img;

		// A null img loads StringUtil's default URL instead of the joined prefix-and-img string.
		if(mDatas.get(0).img == null){
			mViewHolder.sd_left.setImageURI(Uri.parse(StringUtil.getDefaultBlackUrl()));
		}else{
			mViewHolder.sd_left.setImageURI(Uri.parse(url_left));
		}

		if(mDatas.get(1).img == null){
			mViewHolder.sd_top.setImageURI(Uri.parse(StringUtil.getDefaultBlackUrl()));
		}else{
			mViewHolder.sd_top.setImageURI(Uri.parse(url_top));
		}


        if(mDatas.get(2).img == null){
            mViewHolder.sd_bottom.setImageURI(Uri.parse(StringUtil.getDefaultBlackUrl()));
        }else{
            mViewHolder.sd_bottom.setImageURI(Uri.parse(url_bottom));
        }
		

		// TextView.setText treats null as empty text, so a missing title or description clears the
		// text left over from an earlier row.
		mViewHolder.tv_title_left.setText(mDatas.get(0).title);
        mViewHolder.tv_title_top.setText(mDatas.get(1).title);
        mViewHolder.tv_title_bottom.setText(mDatas.get(2).title);
		

		mViewHolder.tv_desc_left.setText(mDatas.get(0).desc);
        mViewHolder.tv_desc_top.setText(mDatas.get(1).desc);
        mViewHolder.tv_desc_bottom.setText(mDatas.get(2).desc);
		

		// Each tile uses this object as its listener. A tap therefore resolves in onClick through
		// the tags set just below, not through mDatas.
		mViewHolder.rl_left.setOnClickListener(this);
		mViewHolder.rl_bottom.setOnClickListener(this);
        mViewHolder.rl_top.setOnClickListener(this);
		mViewHolder.rl_left.setTag(mDatas.get(0));
		mViewHolder.rl_top.setTag(mDatas.get(1));
		mViewHolder.rl_bottom.setTag(mDatas.get(2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Indexes must match setData: left is 0, top is 1 and bottom is 2. Each tile carries
			// its own entry as its tag.
			case R.id.rl_left:
                // mContext is read at click time, so the action starts from the Context most
                // recently given to getInstance, not the one current when the row was filled.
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
