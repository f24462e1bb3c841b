/*
 * Fills a grid of business entries from a list of Block items, each cell showing an icon, title,
 * description and a notification dot. An icon starting with "&#" is drawn as a glyph in the given
 * typeface, picked from string resources by the block's title; any other icon is loaded as an
 * image from the platform URL. putItems replaces the list and addItems splices more blocks in at a
 * position.
 */
package com.landaren.jike.adapter.business;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.business.model.Block;

import java.util.ArrayList;
import java.util.List;

public class BusinessGridAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Typeface that renders the icon-font glyphs in tv_ico.
     */
    private final Typeface mTypeface;
    private List<Block> mDatas = new ArrayList<Block>();

    public BusinessGridAdapter(Context context, Typeface typeface) {
        mContext = context;
        mTypeface = typeface;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Unlike the ListBaseAdapter subclasses, the layout is fixed to item_business and rows are
        // inflated with View.inflate.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_business, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_ico = (TextView) convertView.findViewById(R.id.tv_ico);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            viewHolder.sd_ico = (SimpleDraweeView) convertView.findViewById(R.id.sd_ico);
            viewHolder.iv_noti = (ImageView) convertView.findViewById(R.id.iv_noti);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Block block = mDatas.get(position);
        // 以 "&#" 开头的图标用字体显示，否则按图片地址加载
        if (block.ico.startsWith("&#")) {
            // Both icon views get explicit visibility in each branch because a recycled cell may
            // have shown the other kind.
            viewHolder.sd_ico.setVisibility(View.GONE);
            viewHolder.tv_ico.setVisibility(View.VISIBLE);
            viewHolder.tv_ico.setTypeface(mTypeface);
            // The glyph comes from the title, not from ico, so ico only selects font mode; a title
            // outside these five, e.g. "账户设置", gets empty text.
            switch (block.title) {
                case "我的服务":
                    viewHolder.tv_ico.setText(mContext.getString(R.string.business_server));
                    break;
                case "基本信息":
                    viewHolder.tv_ico.setText(mContext.getString(R.string.business_userinfo));
                    break;
                case "资质认证":
                    viewHolder.tv_ico.setText(mContext.getString(R.string.business_verif));
                    break;
                case "实名认证":
                    viewHolder.tv_ico.setText(mContext.getString(R.string.business_realname));
                    break;
                case "订单管理":
                    viewHolder.tv_ico.setText(mContext.getString(R.string.ico_biz_order));
                    break;
                default:
                    viewHolder.tv_ico.setText("");
                    break;
            }
        } else {
            viewHolder.tv_ico.setVisibility(View.GONE);
            viewHolder.sd_ico.setVisibility(View.VISIBLE);
            // The relative ico path is joined to the platform URL.
            String url = AppConfig.getInstance().getPltUrl() + block.ico;
            viewHolder.sd_ico.setImageURI(Uri.parse(url));
        }
        viewHolder.tv_title.setText(block.title);
        viewHolder.tv_desc.setText(block.desc);
        // Only notify equal to 1 shows the dot; any other value hides it.
        if (block.notify == 1) {
            viewHolder.iv_noti.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_noti.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Null empties the current list; otherwise the caller's list is kept by reference, so later
     * changes to it show up after the next refresh.
     */
    public void putItems(List<Block> list) {
        if (list == null) {
            mDatas.clear();
            this.notifyDataSetChanged();
        } else {
            mDatas = list;
            this.notifyDataSetChanged();
        }
    }

    public void addItems(List<Block> block, int position) {
        // The position may equal the size to append: with 4 blocks, position 4 appends and
        // position 5 is ignored without notice. If putItems adopted a caller's list, the insertion
        // changes that list too.
        if (mDatas.size() >= position) {
            mDatas.addAll(position, block);
            this.notifyDataSetChanged();
        }
    }

    class ViewHolder {
        public TextView tv_ico;
        public TextView tv_title;
        public TextView tv_desc;
        public ImageView iv_noti;
        public SimpleDraweeView sd_ico;
    }

}
