/*
 * Binds service entries to card rows in a RecyclerView, each showing a picture, title, price text
 * and description, and hands a tapped entry to the registered OnItemClickListener. putItems copies
 * the given entries, while addItems keeps the caller's list itself; either one replaces all rows
 * and refreshes. A non-empty list gets one more row than it has entries, and that trailing row is
 * bound fully transparent. The listener must be set through setmOnItemClick before any row is
 * tapped.
 */
package com.landaren.jike.adapter.person;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ServerPersonAdapter extends RecyclerView.Adapter<ServerPersonAdapter.ViewHolder>{

    private List<ServiceDetail> mDatas = new ArrayList<>();
    private OnItemClickListener mOnItemClick;

    public void putItems(List<ServiceDetail> datas){
        // The rows are copied into a list of the adapter's own, so the caller's list is never
        // emptied. A null list gives zero rows.
        mDatas = new ArrayList<>();
        if (datas != null) mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addItems(List<ServiceDetail> datas){
        // The caller's list object becomes the adapter's list, so later changes to it show after
        // the next refresh; null gives zero rows.
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View serverView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_serve_inflater,parent,false);
        ViewHolder viewHolder = new ViewHolder(serverView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The extra row at index size, counted by getItemCount, is hidden by alpha instead of
        // being left out; e.g. 3 entries give rows 0 to 3, and row 3 is transparent.
        if (position == mDatas.size()) {
            holder.server_item_parent.setAlpha(0);
        } else {
            holder.server_item_parent.setAlpha(1);
            ServiceDetail serviceDetail = mDatas.get(position);
            // The entry is stored as the view's tag, so the click handler reads the entry the row
            // is currently bound to, even after the holder has been recycled.
            holder.server_item_parent.setTag(serviceDetail);
            holder.server_item_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceDetail tagObject = (ServiceDetail) v.getTag();
                    mOnItemClick.itemClick(tagObject);
                }
            });
            // Empty text is set explicitly so a recycled holder never keeps the previous entry's
            // title; the description below follows the same rule.
            if (serviceDetail.name != null && !"".equals(serviceDetail.name))
                holder.serve_title.setText(serviceDetail.name);
            else
                holder.serve_title.setText("");
            setServicePay(holder, serviceDetail.neg, serviceDetail.price, serviceDetail.unit);
            if (serviceDetail.details != null && !"".equals(serviceDetail.details))
                holder.server_intro.setText(serviceDetail.details);
            else
                holder.server_intro.setText("");
            // Image suffix asking for an interlaced WebP picture whose width is 96dp in pixels; it
            // is appended to the thumbnail path.
            String urlParams = String.format("/1/w/%d/format/webp/interlace/1", MetricUtil.getInstance().dp2px(96));
            String thumb = serviceDetail.thumb;
            // A missing thumbnail falls back to the default avatar URL, and when that is null too,
            // the picture view keeps whatever it showed before.
            if (thumb == null) {
                String default_avatar = StringUtil.getDefaultAvatarUrl();
                if (default_avatar != null) {
                    Uri uri = Uri.parse(default_avatar);
                    holder.serve_picture.setImageURI(uri);
                }
            } else {
                String uri_str = StringUtil.strcatImageUrl(thumb, urlParams);
                Uri uri = Uri.parse(uri_str);
                if (uri != null) {
                    holder.serve_picture.setImageURI(uri);
                }
            }
        }
    }

    @Override
    public int getItemCount() {

        // Null or empty data gives zero rows, so a lone transparent row never appears.
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() + 1 : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout server_item_parent;
        public SimpleDraweeView serve_picture;
        public TextView serve_title;
        public TextView serve_price;
        public TextView server_intro;

        public ViewHolder(View itemView) {
            super(itemView);
            server_item_parent = (RelativeLayout) itemView.findViewById(R.id.my_server_item);
            serve_picture = (SimpleDraweeView) itemView.findViewById(R.id.serve_picture);
            serve_title = (TextView) itemView.findViewById(R.id.serve_title);
            serve_price = (TextView) itemView.findViewById(R.id.serve_price);
            server_intro = (TextView) itemView.findViewById(R.id.server_intro);
        }
    }

    /**
     * neg == 1, or a missing price or unit, shows the negotiable-price text. Otherwise price must
     * be an integer string of cents, or parseInt throws. It shows with two decimals, so
     * "1999" with unit "次" shows "¥19.99/次".
     */
    public void setServicePay(ViewHolder holder, int neg, String price, String unit){
        if(neg == 1){
            holder.serve_price.setText("价格另议");
        }else{
            if(price == null || unit == null){
                holder.serve_price.setText("价格另议");
            }else{
                holder.serve_price.setText("¥" + MathUtil.get2PointNumber(Integer.parseInt(price)) + "/" + unit );
            }
        }
    }

    public void setmOnItemClick(OnItemClickListener onItemClick) {
        mOnItemClick = onItemClick;
    }

    public interface OnItemClickListener {
        void itemClick(ServiceDetail serviceDetail);
    }
}
