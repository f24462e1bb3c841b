/*
 * Renders past coupons as grayed-out rows with the enter button always hidden. The context, layout
 * id and row list come from ListBaseAdapter, and this class only binds each row. Rows are recycled
 * through a ViewHolder kept in the view tag. Every text color is forced to the same gray on each
 * bind, so no original colors need to be saved and restored. Only the amount or discount text and
 * the unit visibility change with the coupon's type.
 */
package com.landaren.jike.adapter.coupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.util.MathUtil;

public class CouponHistoryAdapter extends ListBaseAdapter<Coupon> {

    public CouponHistoryAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, mResource, null);
            viewHolder.view_left = convertView.findViewById(R.id.view_left);
            viewHolder.tv_type = (TextView)
                    convertView.findViewById(R.id.tv_type);//代金券金额
            viewHolder.tv_type_yuan = (TextView)
                    convertView.findViewById(R.id.tv_type_yuan);//代金券单位
            viewHolder.tv_type_cond = (TextView)
                    convertView.findViewById(R.id.tv_cond);//使用条件

            viewHolder.tv_issuser = (TextView)
                    convertView.findViewById(R.id.tv_issuser);//发卷方
            viewHolder.tv_desc = (TextView)
                    convertView.findViewById(R.id.tv_desc);//描述

            viewHolder.tv_date = (TextView)
                    convertView.findViewById(R.id.tv_date);//有效期

            viewHolder.tv_enter = (TextView)
                    convertView.findViewById(R.id.tv_enter);//按钮，历史记录中隐藏
            viewHolder.tv_zhe = (TextView)
                    convertView.findViewById(R.id.tv_zhe);//折扣单位

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Coupon coupon = mListData.get(position);

        // Hidden on every bind, so recycled rows never show the button whatever the layout's
        // default is.
        viewHolder.tv_enter.setVisibility(View.GONE);

        // The gray colors are set before the content branches, and none of those branches recolors
        // these views, so every row looks the same whatever its scope.
        viewHolder.view_left.setBackground(mContext.getResources()
                .getDrawable(R.drawable.bg_coupon_gray_left));
        viewHolder.tv_type.setTextColor(mContext.getResources()
                .getColor(R.color.color_c7d1d6));
        viewHolder.tv_type_cond.setTextColor(mContext.getResources()
                .getColor(R.color.color_c7d1d6));
        viewHolder.tv_type_yuan.setTextColor(mContext.getResources()
                .getColor(R.color.color_c7d1d6));
        viewHolder.tv_date.setTextColor(mContext.getResources()
                .getColor(R.color.color_c7d1d6));
        viewHolder.tv_desc.setTextColor(mContext.getResources()
                .getColor(R.color.color_c7d1d6));
        viewHolder.tv_issuser.setTextColor(mContext.getResources()
                .getColor(R.color.color_c7d1d6));

        // This is an exact float comparison, so only a stored 0 gives the no-limit text. A value
        // like 0.5 takes the else branch and reaches getRealPointNumber as 0 after the int cast.
        if (coupon.cond == 0f) {
            viewHolder.tv_type_cond.setText("无限制");
        } else {
            String cond = MathUtil.getRealPointNumber((int) coupon.cond);
            viewHolder.tv_type_cond.setText("满" + cond + "元使用");
        }

        viewHolder.tv_issuser.setText(coupon.issuer);
        viewHolder.tv_desc.setText(coupon.desc);

        viewHolder.tv_date.setText("有效期：" + coupon.eff + " - " + coupon.exp);

        // coupon.type must be non-null because equals is called on it.
        if (coupon.type.equals("zhe")) {
            //优惠券种类为折扣
            viewHolder.tv_type.setText(MathUtil.getCouponDr(coupon.dr));
            viewHolder.tv_type_yuan.setVisibility(View.GONE);
            viewHolder.tv_zhe.setVisibility(View.VISIBLE);
            // Only the discount unit needs its color set here. In the else branch it is hidden, so
            // its color does not matter.
            viewHolder.tv_zhe.setTextColor(
                    mContext.getResources().getColor(R.color.color_c7d1d6));
        } else {
            // Throws NumberFormatException when amount is not an integer string.
            String amount = MathUtil.getRealPointNumber(Integer.parseInt(coupon.amount));
            viewHolder.tv_type.setText(amount);
            viewHolder.tv_type_yuan.setVisibility(View.VISIBLE);
            viewHolder.tv_zhe.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public View view_left;
        public TextView tv_issuser;
        public TextView tv_desc;
        public TextView tv_date;
        public TextView tv_enter;
        public TextView tv_type;
        public TextView tv_type_yuan;
        public TextView tv_zhe;
        public TextView tv_type_cond;
    }
}
