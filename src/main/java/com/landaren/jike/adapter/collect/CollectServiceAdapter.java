/*
 * Binds collected service entries into recycled list rows, each showing a 40dp thumbnail, the
 * name, a price line, the service mode with an optional time range, and a dimmed invalid marker.
 * The entries live in a static list, so every instance of this adapter reads and edits the same
 * data: putItems replaces it, addAll appends to it and deleteItem removes one entry, each asking
 * the list to redraw.
 */
package com.landaren.jike.adapter.collect;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.collect.model.CollectServiceBean;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.List;

public class CollectServiceAdapter extends BaseAdapter {

    private final Context mContext;
    private int mResource;
    class ViewHolder {
        public SimpleDraweeView sd_avatar;
        public TextView tv_name;
        public TextView tv_mode_and_time;
        public TextView tv_price;
        public TextView tv_invalid;
    }

    public CollectServiceAdapter(Context mContext, int resource) {
        this.mContext = mContext;
        this.mResource = resource;
    }

    /**
     * Static, so all instances share it; it stays null until putItems runs, and getCount reports
     * zero meanwhile so getView is not asked for rows.
     */
    private static List<CollectServiceBean> mListData;
    @Override
    public int getCount() {
        return  (mListData != null && mListData.size() >= 1) ? mListData.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up once per new row; recycled rows reuse the holder kept
        // in the view's tag.
        if(convertView == null) {
            // 布局转换    ===> View
            convertView = View.inflate(mContext, mResource, null);
            // 初始化Holder
            holder = new ViewHolder();
            holder.sd_avatar = (SimpleDraweeView) convertView.findViewById(R.id.sd_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_mode_and_time = (TextView) convertView.findViewById(R.id.tv_mode_and_time);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_invalid = (TextView) convertView.findViewById(R.id.tv_invalid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CollectServiceBean bean = mListData.get(position);
        int sd_adapter_size = MetricUtil.getInstance().dp2px(40);
        String url = null;
        // A missing thumbnail falls back to the blank service image URL from AppConfig, requested
        // at the same square size.
        if(bean.thumb ==  null) {
            url = StringUtil.getQiNiuImageUrl(AppConfig.getInstance().getBlankSerUrl(), sd_adapter_size, sd_adapter_size, false);
        } else {
            url = StringUtil.getQiNiuImageUrl(bean.thumb, sd_adapter_size, sd_adapter_size, false);
        }
        holder.sd_avatar.setImageURI(Uri.parse(url));
        holder.tv_name.setText(bean.name);

        // Exactly zero shows the price-negotiable text; otherwise the price is cast to int before
        // formatting, so 12.5 is passed as 12, then a slash and the unit follow.
        if (bean.price == 0f){
            holder.tv_price.setText("价格另议");
        } else {
            holder.tv_price.setText("￥ " + (MathUtil.get2PointNumber((int)bean.price)) + "/"+ bean.unit);
        }

        String mode = "";
        // Only the first mode is read, so the array must hold at least one element; codes other
        // than 1, 2 and 3 leave the mode text empty.
        switch (bean.mode[0]){
            case 1:
                mode = "上门";
                break;
            case  2:
                mode = "到店";
                break;
            case 3:
                mode = "在线";
                break;
        }

        if (bean.time == null) {
            holder.tv_mode_and_time.setText(mode);
        } else {
            holder.tv_mode_and_time.setText(mode + " · " +bean.time.from+"~"+bean.time.to);
        }

        // Visibility and alpha are set for both states because a recycled row may still carry the
        // dimmed look of an earlier invalid entry.
        holder.tv_invalid.setVisibility(bean._inv == 1 ? View.VISIBLE : View.GONE);
        if(bean._inv == 1) {
            convertView.setAlpha(0.4f);
        } else {
            convertView.setAlpha(1f);
        }
        return convertView;
    }

    public void putItems(List<CollectServiceBean> items) {
        mListData = items;
        notifyDataSetChanged();
    }

    /**
     * When no list has been set yet the items are dropped, but the redraw is still requested.
     */
    public void addAll(List<CollectServiceBean> items) {
        if(mListData != null) {
            mListData.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        // Positions at or past the end are ignored without a redraw.
        if(position < mListData.size()) {
            mListData.remove(position);
            notifyDataSetChanged();
        }
    }
}
