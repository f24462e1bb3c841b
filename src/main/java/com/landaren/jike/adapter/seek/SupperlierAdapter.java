/*
 * Lists the suppliers for an item, showing each supplier's avatar, name, price with the ￥ sign and
 * a per-unit suffix, with a mask over suppliers whose avl is 0. The unit is set once for all rows
 * through setUnit. A tap on an available supplier's row goes to the listener set by
 * setOnclickAdapterListener.
 */
package com.landaren.jike.adapter.seek;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SupperlierAdapter extends RecyclerView.Adapter<SupperlierAdapter.ViewHolder> {

    /**
     * Owned by the adapter: putItems copies entries in, so the caller's list is not kept.
     */
    private List<Suppliers> mDatas = new ArrayList<>();
    /**
     * Shared by every row; if setUnit is never called, the suffix reads "/null" through string
     * concatenation.
     */
    private String mUnit;

    private OnClickAdapterListener mOnClickAdapterListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout supperlier_item_parent;
        View mask;
        SimpleDraweeView supperlier_avatar;
        TextView supperlier_name;
        TextView supperlier_price;
        TextView supperlier_unit;

        public ViewHolder(View itemView) {
            super(itemView);
            supperlier_item_parent = (RelativeLayout) itemView.findViewById(R.id.supperlier_item_parent);
            mask = itemView.findViewById(R.id.mask);
            supperlier_avatar = (SimpleDraweeView) itemView.findViewById(R.id.supperlier_avatar);
            supperlier_name = (TextView) itemView.findViewById(R.id.supperlier_name);
            supperlier_price = (TextView) itemView.findViewById(R.id.supperlier_price);
            supperlier_unit = (TextView) itemView.findViewById(R.id.supperlier_unit);
        }
    }

    /**
     * Replaces the contents in place, keeping the same list object the adapter already holds.
     */
    public void putItems(List<Suppliers> supplierList) {
        this.mDatas.clear();
        this.mDatas.addAll(supplierList);
        notifyDataSetChanged();
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.seek_supperlier_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Suppliers suppliers = mDatas.get(position);
        // The same 36dp value, converted to pixels, is passed as both width and height.
        Uri uri = StringUtil.createOneImageUri(suppliers.avatar, MetricUtil.getInstance().dp2px(36.0F), MetricUtil.getInstance().dp2px(36.0F));
        holder.supperlier_avatar.setImageURI(uri);
        holder.supperlier_name.setText(suppliers.name);
        // Price is in cents and shows with two decimals, so 1999 shows as ￥19.99.
        String price = "￥" + MathUtil.get2PointNumber(suppliers.price);
        holder.supperlier_price.setText(price);
        holder.supperlier_unit.setText("/" + mUnit);
        // Unavailable suppliers are masked and not clickable.
        if (suppliers.avl == 0) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.GONE);
        }
        // The supplier is stored under a resource-id key so it does not clash with other tags on
        // the view, and the click handler reads the row's current supplier back from it.
        holder.supperlier_item_parent.setTag(R.id.tag_supperlier, suppliers);
        holder.supperlier_item_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Suppliers data = (Suppliers) v.getTag(R.id.tag_supperlier);
                // Availability is checked again at click time because the listener is attached to
                // every row, masked or not; the listener must be set before an available row is
                // tapped.
                if (data.avl != 0) {
                    mOnClickAdapterListener.onClick(data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public interface OnClickAdapterListener {
        void onClick(Suppliers data);
    }

    public void setOnclickAdapterListener(OnClickAdapterListener onclickAdapterListener) {
        mOnClickAdapterListener = onclickAdapterListener;
    }
}
