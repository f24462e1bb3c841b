/*
 * Lists the coupons a service offers and lets the user claim one with the row's button. A click
 * reads the coupon id back from the button's tag, passes it to the presenter's postMyCoupon, and
 * then notifies an optional listener registered through setOnGetClickListener. Rows are recycled
 * through a ViewHolder kept in the view tag. Colors follow a kind-then-scope order, with platform
 * coupons switched to blue. The button is never hidden here, and its label is reset on each bind.
 */
package com.landaren.jike.adapter.coupon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.ui.servicedetail.ServiceDetailContract;
import com.landaren.jike.util.MathUtil;

public class CouponServicerAdapter extends ListBaseAdapter<Coupon>{

    /**
     * Receives every claim request. The adapter keeps no claim state of its own.
     */
    private final ServiceDetailContract.Presenter mPresenter;
    /**
     * Optional: it stays null until setOnGetClickListener is called, and the click handler checks
     * for that.
     */
    private OnGetClickListener mListener;

    public CouponServicerAdapter(Context context, int resource, ServiceDetailContract.Presenter presenter) {
        super(context, resource);
        mPresenter = presenter;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, mResource, null);

            viewHolder.view_left = convertView.findViewById(R.id.view_left);

            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);//代金券金额
            viewHolder.tv_type_yuan = (TextView) convertView.findViewById(R.id.tv_type_yuan);//代金券单位
            viewHolder.tv_type_cond = (TextView) convertView.findViewById(R.id.tv_cond);//使用条件
            // Saved once per inflated row so that a recycled row that showed the gray no-limit
            // color gets the layout's original color back.
            viewHolder.tv_type_cond_colors = viewHolder.tv_type_cond.getTextColors();

            viewHolder.tv_issuser = (TextView) convertView.findViewById(R.id.tv_issuser);//描述
            viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);//领取数量

            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);//有效期

            viewHolder.tv_enter = (TextView) convertView.findViewById(R.id.tv_enter);//按钮-领取
            viewHolder.tv_zhe = (TextView) convertView.findViewById(R.id.tv_zhe);//折扣单位
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Coupon coupon = mListData.get(position);
        if (coupon.cond == 0f){
            viewHolder.tv_type_cond.setText("无限制");
            viewHolder.tv_type_cond.setTextColor(mContext.getResources()
                    .getColor(R.color.color_989fa3));
        }else {
            String cond = MathUtil.getRealPointNumber((int) coupon.cond);
            viewHolder.tv_type_cond.setText("满"+cond+"元使用");
            viewHolder.tv_type_cond.setTextColor(viewHolder.tv_type_cond_colors);
        }
        // The issuer view shows the description, and the description view shows claimed versus
        // total counts. For example, relCt 3 and relLim 10 produce text reporting 3 claimed out of
        // 10.
        viewHolder.tv_issuser.setText(coupon.desc);
        viewHolder.tv_desc.setText("已被领取"+coupon.relCt+"张 共"+coupon.relLim+"张");
        viewHolder.tv_date.setText("有效期："+coupon.eff+" - "+coupon.exp);
        viewHolder.tv_enter.setText("领取");
        // coupon.type must be non-null. This branch sets the left block, number color and button
        // background, and the scope check below must run after it to override those for platform
        // coupons.
        if (coupon.type.equals("zhe")){
            //优惠券种类为折扣
            viewHolder.view_left.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.bg_coupon_yellow_left));
            viewHolder.tv_type.setText(MathUtil.getCouponDr(coupon.dr));
            viewHolder.tv_type.setTextColor(mContext.getResources()
                    .getColor(R.color.base_yellow));
            viewHolder.tv_type_yuan.setVisibility(View.GONE);
            viewHolder.tv_zhe.setVisibility(View.VISIBLE);
            viewHolder.tv_zhe.setTextColor(mContext.getResources()
                    .getColor(R.color.base_yellow));
            viewHolder.tv_enter.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.bg_coupon_yellow_right));
        }else {
            viewHolder.view_left.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.bg_coupon_red_left));
            // Integer.parseInt throws NumberFormatException for a non-integer amount.
            String amount = MathUtil.getRealPointNumber(Integer.parseInt( coupon.amount));
            viewHolder.tv_type.setText(amount);
            viewHolder.tv_type.setTextColor(mContext.getResources()
                    .getColor(R.color.base_red));
            viewHolder.tv_type_yuan.setVisibility(View.VISIBLE);
            viewHolder.tv_zhe.setVisibility(View.GONE);
            viewHolder.tv_type_yuan.setTextColor(mContext.getResources()
                    .getColor(R.color.base_red));
            viewHolder.tv_enter.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.bg_coupon_red_right));
        }
        // No else is needed here. The type branch above already resets or hides every view whose
        // color or background this block changes, so recycled rows do not stay blue.
        if (coupon.scope.equals("PLT")){
            //如果优惠券来源是平台，更改颜色
            viewHolder.view_left.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.bg_coupon_blue_left));
            viewHolder.tv_type.setTextColor(mContext.getResources()
                    .getColor(R.color.base_blue));
            viewHolder.tv_type_yuan.setTextColor(mContext.getResources()
                    .getColor(R.color.base_blue));
            viewHolder.tv_zhe.setTextColor(mContext.getResources()
                    .getColor(R.color.base_blue));
            viewHolder.tv_enter.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.bg_coupon_bule_right));
        }

        // The id is stored on the button's tag and read back from the clicked view. The cast in
        // onClick requires it to be a String or null.
        viewHolder.tv_enter.setTag(coupon.id);
        viewHolder.tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                mPresenter.postMyCoupon(tag);
                // Runs right after postMyCoupon returns and receives neither the coupon id nor any
                // result.
                if (mListener!=null){
                    mListener.onClick();
                }

            }
        });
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
        public ColorStateList tv_type_cond_colors;
    }

    public interface OnGetClickListener{
        void onClick();
    }
    /**
     * Replaces any earlier listener. Passing null stops the notification.
     */
    public void setOnGetClickListener(OnGetClickListener listener){
        this.mListener = listener;
    }
}
