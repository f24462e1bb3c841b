/*
 * Lists Sku options with a name, current price, unit and an optional original price, and marks one
 * row as chosen. The chosen index lives in mCurrentChoosed, starts at 0 and changes only through
 * setChoosedPosition. That method redraws every row, so the old and the new choice update
 * together.
 */
package com.landaren.jike.adapter.server;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.StringUtil;

public class ServiceTypeAdapter extends ListBaseAdapter<Sku> {

    /**
     * Not adjusted when the items are replaced, so an index past the end matches no row and no row
     * appears chosen.
     */
    private int mCurrentChoosed = 0;
    private Typeface mTypeFace;

    public ServiceTypeAdapter(Context context, int res, Typeface typeFace) {
        super(context, res);
        mTypeFace = typeFace;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(mContext, mResource, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_ori_price = (TextView) convertView.findViewById(R.id.tv_ori_price);
            viewHolder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            viewHolder.tv_choose = (TextView) convertView.findViewById(R.id.tv_choose);
            viewHolder.view_divider = convertView.findViewById(R.id.view_divider);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Sku sku = mListData.get(position);
        viewHolder.tv_label.setText(sku.name);
        viewHolder.tv_price.setText("¥" + MathUtil.getRealPointNumber(sku.price));
        viewHolder.tv_unit.setText("/" + sku.unit);
        // An oriPrice of 0 hides the original price; the else branch also clears the visibility a
        // recycled row may carry over.
        if (sku.oriPrice != 0) {
            viewHolder.tv_ori_price.setVisibility(View.VISIBLE);
            StringUtil.setTvDeleteString(viewHolder.tv_ori_price, MathUtil.getRealPointNumber(sku.oriPrice));
        } else {
            viewHolder.tv_ori_price.setVisibility(View.GONE);
        }
        // Only the chosen row's tv_choose is enabled, and every other row's is disabled on each
        // bind.
        viewHolder.tv_choose.setEnabled(position == mCurrentChoosed);
        viewHolder.tv_choose.setTypeface(mTypeFace);

        // The last row hides its divider and every other row shows it; both cases are set on each
        // bind because views are recycled.
        if (position == getCount() - 1) {
            viewHolder.view_divider.setVisibility(View.GONE);
        } else {
            viewHolder.view_divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setChoosedPosition(int position) {
        mCurrentChoosed = position;
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView tv_label;// 描述
        public TextView tv_price;// 价格
        public TextView tv_ori_price;// 原价
        public TextView tv_unit;// 单位
        public TextView tv_choose;// 是否选中
        public View view_divider;
    }
}
