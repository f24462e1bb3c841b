/*
 * Builds one pager page per coupon, showing its spending condition, issuer text, claimed and total
 * counts, validity dates and value, coloured by coupon kind and scope. Each page is inflated fresh
 * in instantiateItem and added to the container, and destroyItem removes it again. Pressing a
 * page's enter button asks the presenter to claim that coupon by its id.
 */
package com.landaren.jike.adapter.seek;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.ui.seek.SeekListContract;
import com.landaren.jike.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class SeekCouponPagerAdapter extends PagerAdapter {

    private List<Coupon> mDatas = new ArrayList<>();
    private final Context mContext;
    private final SeekListContract.Presenter mPresenter;

    public SeekCouponPagerAdapter(Context context, SeekListContract.Presenter presenter) {
        mContext = context;
        mPresenter = presenter;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.item_coupon_seek, null);
        final Coupon coupon = mDatas.get(position);
        TextView tv_type_cond = (TextView) view.findViewById(R.id.tv_cond);
        TextView tv_issuser = (TextView) view.findViewById(R.id.tv_issuser);
        View view_left = view.findViewById(R.id.view_left);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        TextView tv_zhe = (TextView) view.findViewById(R.id.tv_zhe);
        TextView tv_type_yuan = (TextView) view.findViewById(R.id.tv_type_yuan);
        TextView tv_enter = (TextView) view.findViewById(R.id.tv_enter);

        // A nonzero condition is shown as a minimum-spend amount through
        // MathUtil.getRealPointNumber; zero shows the no-limit text in grey.
        if (coupon.cond != 0) {
            String cond = MathUtil.getRealPointNumber((int) coupon.cond);
            tv_type_cond.setText("满" + cond + "元使用");
        } else {
            tv_type_cond.setText("无限制");
            tv_type_cond.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
        }
        tv_issuser.setText(coupon.desc);
        String desc = "";
        // The claimed count appears only when it is nonzero; e.g. relCt 5 and relLim 100 give
        // "已被领取5张 共100张", and relCt 0 gives just "共100张".
        if (coupon.relCt != 0) {
            desc = desc + "已被领取" + coupon.relCt + "张 ";
        }
        desc = desc + "共" + coupon.relLim + "张";
        tv_desc.setText(desc);
        tv_date.setText("有效期：" + coupon.eff + " - " + coupon.exp);
        // type and scope must be non-null here. A "zhe" coupon is a discount, shown through
        // getCouponDr in yellow with the discount mark. Any other type parses amount as an
        // integer, which throws on non-numeric text, and shows it in red with the yuan mark.
        if (coupon.type.equals("zhe")) {
            view_left.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_yellow_left));
            tv_type.setText(MathUtil.getCouponDr(coupon.dr));
            tv_type.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
            tv_zhe.setVisibility(View.VISIBLE);
            tv_zhe.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
            tv_type_yuan.setVisibility(View.GONE);
            tv_enter.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_yellow_right));
        } else {
            view_left.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_red_left));
            String amount = MathUtil.getRealPointNumber(Integer.parseInt(coupon.amount));
            tv_type.setText(amount);
            tv_type.setTextColor(mContext.getResources().getColor(R.color.base_red));
            tv_type_yuan.setVisibility(View.VISIBLE);
            tv_zhe.setVisibility(View.GONE);
            tv_type_yuan.setTextColor(mContext.getResources().getColor(R.color.base_red));
            tv_enter.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_red_right));
        }
        // This must run after the type branch: a "PLT" scope then overrides that branch's colours
        // and backgrounds with blue, while keeping whichever mark it made visible.
        if (coupon.scope.equals("PLT")) {
            view_left.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_blue_left));
            tv_type.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            tv_type_yuan.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            tv_zhe.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            tv_enter.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_bule_right));
        }
        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon captured for this page is the one sent, so each button claims its own
                // coupon.
                mPresenter.postMyCoupon(coupon.id);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void putItems(List<Coupon> datas) {
        // A null or empty list is ignored and the old coupons remain. getItemPosition returns
        // POSITION_NONE, so pages already built are rebuilt after the refresh.
        if (datas != null && datas.size() > 0) {
            this.mDatas = datas;
            notifyDataSetChanged();
        }
    }
}
