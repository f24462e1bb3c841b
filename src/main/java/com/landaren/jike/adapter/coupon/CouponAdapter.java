/*
 * Renders a list of coupons as ticket-style rows, colors each row by coupon kind and source, and
 * wires an enter button that opens a person screen for the coupon's suid. Data arrives only
 * through putItems, which swaps the backing list and calls notifyDataSetChanged, so the ListView
 * queries getCount and getView again. getView recycles rows through a ViewHolder stored in the
 * row's tag. Each bind must therefore set every view property that any branch changes, or a
 * recycled row keeps another coupon's colors or visibility. When the type given at construction
 * equals "order", the button is hidden on every row.
 */
package com.landaren.jike.adapter.coupon;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter{
    private final Context mContext;
    private final int mResource;
    /**
     * Starts empty, so getCount is 0 before the first putItems. A non-null putItems replaces it by
     * reference and does not copy it.
     */
    private List<Coupon> mListData = new ArrayList<>();
    /**
     * getView calls equals on this value, so it must not be null.
     */
    private String mType;
    //构造函数，mType为"order"时隐藏按钮
    public CouponAdapter(Context context, int resource, String type){
        mContext = context;
        mResource = resource;
        mType = type;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }
    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever putItems reorders or replaces the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflation and the findViewById lookups run once per new row. Recycled rows go
            // straight to the tag.
            convertView = View.inflate(mContext, mResource, null);
            viewHolder.view_left = convertView.findViewById(R.id.view_left);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);//代金券金额
            viewHolder.tv_type_yuan = (TextView) convertView.findViewById(R.id.tv_type_yuan);//代金券单位
            viewHolder.tv_type_cond = (TextView) convertView.findViewById(R.id.tv_cond);//使用条件
            // Captures the layout's original condition color before any bind changes it. The
            // non-zero branch below uses it to restore a recycled row that last showed the gray
            // no-limit color.
            viewHolder.tv_type_cond_colors = viewHolder.tv_type_cond.getTextColors();

            viewHolder.tv_issuser = (TextView) convertView.findViewById(R.id.tv_issuser);//发卷方
            viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);//描述

            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);//有效期

            viewHolder.tv_enter = (TextView) convertView.findViewById(R.id.tv_enter);//按钮-进店逛逛
            viewHolder.tv_zhe = (TextView) convertView.findViewById(R.id.tv_zhe);//折扣单位
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Coupon coupon = mListData.get(position);

        if (coupon.cond==0f){
            viewHolder.tv_type_cond.setText("无限制");
            viewHolder.tv_type_cond.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
        }else {
            // The float is truncated to int first, so a condition of 99.9 is formatted from 99.
            String cond = MathUtil.getRealPointNumber((int) coupon.cond);
            viewHolder.tv_type_cond.setText("满"+cond+"元使用");
            viewHolder.tv_type_cond.setTextColor(viewHolder.tv_type_cond_colors);
        }

        viewHolder.tv_issuser.setText(coupon.issuer);
        viewHolder.tv_desc.setText(coupon.desc);

        viewHolder.tv_date.setText("有效期："+coupon.eff+" - "+coupon.exp);

        // coupon.type must be non-null. This branch sets the left background, number color and
        // enter background, and it must run before the scope check, which overrides some of them
        // for platform coupons.
        if (coupon.type.equals("zhe")){//优惠券种类为折扣
            viewHolder.view_left.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_yellow_left));
            viewHolder.tv_type.setText(MathUtil.getCouponDr(coupon.dr));
            viewHolder.tv_type.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
            viewHolder.tv_zhe.setVisibility(View.VISIBLE);
            viewHolder.tv_zhe.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
            viewHolder.tv_type_yuan.setVisibility(View.GONE);
            viewHolder.tv_enter.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_yellow_right));
        }else {
            viewHolder.view_left.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_red_left));
            // Integer.parseInt throws NumberFormatException unless amount is a plain integer
            // string such as "20".
            String amount = MathUtil.getRealPointNumber(Integer.parseInt( coupon.amount));
            viewHolder.tv_type.setText(amount);
            viewHolder.tv_type.setTextColor(mContext.getResources().getColor(R.color.base_red));
            viewHolder.tv_type_yuan.setVisibility(View.VISIBLE);
            viewHolder.tv_zhe.setVisibility(View.GONE);
            viewHolder.tv_type_yuan.setTextColor(mContext.getResources().getColor(R.color.base_red));
            viewHolder.tv_enter.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_red_right));
        }
        // Runs after the type branch and takes precedence, so a platform discount coupon gets a
        // blue left block and blue number instead of yellow. The else must reset visibility
        // because a recycled row may have been hidden by an earlier platform coupon.
        if (coupon.scope.equals("PLT")){//如果优惠券来源是平台，隐藏按钮，更改其余颜色
            viewHolder.view_left.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_blue_left));
            viewHolder.tv_type.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            viewHolder.tv_type_yuan.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            viewHolder.tv_enter.setVisibility(View.GONE);
            viewHolder.tv_zhe.setTextColor(mContext.getResources().getColor(R.color.base_blue));
        }else {
            viewHolder.tv_enter.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind so the captured coupon matches the current row, not
        // the row the view was first built for.
        viewHolder.tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itemIntent = new Intent(mContext, ServerPersonActivity.class);
                itemIntent.putExtra("uid",coupon.suid);
                mContext.startActivity(itemIntent);
            }
        });
        // Applied last so it overrides the visible state set by the scope branch.
        if (mType.equals("order")){
            viewHolder.tv_enter.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * putItems 请求数据之后处理数据用
     */
    public void putItems(List<Coupon> list) {
        // A null list clears the current list in place. If that list is one a caller passed
        // earlier, the caller's list is emptied too.
        if (list == null){
            mListData.clear();
            notifyDataSetChanged();
        }else {
            mListData = list;
            notifyDataSetChanged();
        }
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
        public ColorStateList tv_type_cond_colors;



    }
}
