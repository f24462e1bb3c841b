/*
 * Binds the header of a search result list: a featured provider card and a strip of claimable
 * coupons, filled from data the caller passes in. The constructor loads the icon font and creates
 * the service-type popup. initView must then look up the child views once, before initSeekHead,
 * initSeekCoupon or onPostMyCouponSuccess run, because all of them use those cached views. Coupons
 * flow from initSeekHead into initSeekCoupon, which stores the list, fills the pager adapter and
 * builds the dots. Claims go to the presenter, and onPostMyCouponSuccess later shrinks the same
 * list and rebuilds the strip, with a single static card used when one coupon remains.
 */
package com.landaren.jike.ui.seek;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.seek.SeekCouponPagerAdapter;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.seek.model.SeekServer;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.order.OrderActivity;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.widget.ServiceTypePopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A plain helper object, not a View subclass, that keeps references to views inside a header it
 * does not own, so the host must pass the inflated header to initView.
 */
public class SeekHeadLayout {
    private Context mContext;
    /**
     * The same list object the caller passed to initSeekCoupon, so removals in
     * onPostMyCouponSuccess also change the caller's list.
     */
    private List<Coupon> mCouponList;
    private Activity mActivity;
    //声明ViewPager对象
    private ViewPager mViewPager;

    //指示器
    private LinearLayout ll_indicator;
    private Typeface mTypeFace;
    private RelativeLayout mBestServerParent;
    private SimpleDraweeView sd_avatar;
    private TextView tv_subject;
    private TextView tv_mode;
    private TextView tv_subtitle;
    private TextView tv_rating;
    private TextView tv_company;
    private TextView tv_distance;
    private TextView tv_price;
    /**
     * The price text size in pixels, read from the layout in initView so that initSeekHeadBest can
     * restore it after the no-price branch shrinks the text to 11sp.
     */
    private float mPriceTextSize;
    private TextView tv_unit;
    private TextView tv_price_src;
    private TextView tv_buy_count;
    private RelativeLayout rl_submit;
    private TextView tv_verify_one;
    private TextView tv_icon_submit;
    private TextView tv_verify_two;
    private TextView tv_star_icon;
    private LinearLayout ll_rating;
    private RelativeLayout rl_coupon;
    private SeekCouponPagerAdapter mAdapter;

    /**
     * 以下是优惠券单个 的布局显示控件
     */
    private RelativeLayout rl_item_seek_coupon; //优惠卷卡片根布局
    private TextView tv_type_cond; //满200元使用 描述
    /**
     * The original color state list of the condition label, kept so that a nonzero cond can
     * restore it after a zero cond has set a fixed color resource.
     */
    private ColorStateList mCondColors;
    private TextView tv_issuser; //优惠卷 标题
    private View view_left; // 左边半圆布局
    private TextView tv_desc; //优惠卷 描述
    private TextView tv_date; //优惠卷 日期描述
    private TextView tv_type; //优惠卷金额
    private TextView tv_zhe; // 折上标志
    private TextView tv_type_yuan; //优惠卷类型， 元
    private TextView tv_enter; //领取按钮
    /**
     * Created once and reused for every click on the submit area; onResume dismisses it if it is
     * open.
     */
    private final ServiceTypePopWindow mServiceTypePop;
    private final SeekListContract.Presenter mPresenter;

    /**
     * activity supplies the window decor view that anchors the popup; context is used for
     * resources, the adapter and starting OrderActivity; the font is loaded here so that initView
     * can apply it.
     */
    public SeekHeadLayout(Context context, BaseActivity activity, SeekListContract.Presenter presenter) {
        //获取上下文
        mContext = context;
        mActivity = activity;
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
        mServiceTypePop = new ServiceTypePopWindow(activity);
        mPresenter = presenter;
    }

    //初始化头部控件
    public void initView(View seekHeadView) {
        mBestServerParent = (RelativeLayout) seekHeadView.findViewById(R.id.best_layout);
        sd_avatar = (SimpleDraweeView) seekHeadView.findViewById(R.id.sd_avatar);
        tv_subject = (TextView) seekHeadView.findViewById(R.id.tv_subject);
        tv_mode = (TextView) seekHeadView.findViewById(R.id.tv_mode);
        tv_subtitle = (TextView) seekHeadView.findViewById(R.id.tv_subtitle);
        ll_rating = (LinearLayout) seekHeadView.findViewById(R.id.ll_rating);
        tv_rating = (TextView) seekHeadView.findViewById(R.id.tv_rating);
        tv_company = (TextView) seekHeadView.findViewById(R.id.tv_company);
        tv_distance = (TextView) seekHeadView.findViewById(R.id.tv_distance);
        tv_price = (TextView) seekHeadView.findViewById(R.id.tv_price);
        // Read before any price is set so that it holds the layout value; getTextSize returns
        // pixels, which is why COMPLEX_UNIT_PX is used when restoring it.
        mPriceTextSize = tv_price.getTextSize();
        tv_unit = (TextView) seekHeadView.findViewById(R.id.tv_unit);
        tv_price_src = (TextView) seekHeadView.findViewById(R.id.tv_price_src);
        tv_buy_count = (TextView) seekHeadView.findViewById(R.id.tv_buy_count);
        rl_submit = (RelativeLayout) seekHeadView.findViewById(R.id.rl_submit);
        tv_verify_one = (TextView) seekHeadView.findViewById(R.id.tv_verify_one);
        tv_icon_submit = (TextView) seekHeadView.findViewById(R.id.tv_icon_submit);
        tv_verify_two = (TextView) seekHeadView.findViewById(R.id.tv_verify_two);
        tv_star_icon = (TextView) seekHeadView.findViewById(R.id.tv_star_icon);
        // These four views show glyphs from the icon font instead of ordinary text.
        tv_verify_one.setTypeface(mTypeFace);
        tv_icon_submit.setTypeface(mTypeFace);
        tv_verify_two.setTypeface(mTypeFace);
        tv_star_icon.setTypeface(mTypeFace);

        rl_coupon = (RelativeLayout) seekHeadView.findViewById(R.id.rl_coupon);
        mViewPager = (ViewPager) seekHeadView.findViewById(R.id.viewpager_seek);
        ll_indicator = (LinearLayout) seekHeadView.findViewById(R.id.ll_indicator);

        // The single-coupon card sits in the same header as the pager, and initIndicator switches
        // between the two.
        rl_item_seek_coupon = (RelativeLayout) seekHeadView.findViewById(R.id.item_coupon_seek);
        tv_type_cond = (TextView) seekHeadView.findViewById(R.id.tv_cond);
        // Captured before initItemCoupon can overwrite the label color.
        mCondColors = tv_type_cond.getTextColors();
        tv_issuser = (TextView) seekHeadView.findViewById(R.id.tv_issuser);
        view_left = seekHeadView.findViewById(R.id.view_left);
        tv_desc = (TextView) seekHeadView.findViewById(R.id.tv_desc);
        tv_date = (TextView) seekHeadView.findViewById(R.id.tv_date);
        tv_type = (TextView) seekHeadView.findViewById(R.id.tv_type);
        tv_zhe = (TextView) seekHeadView.findViewById(R.id.tv_zhe);
        tv_type_yuan = (TextView) seekHeadView.findViewById(R.id.tv_type_yuan);
        tv_enter = (TextView) seekHeadView.findViewById(R.id.tv_enter);
    }

    /**
     * isBest alone decides the provider card, and best is read only when isBest is true. A null or
     * empty coupon list hides the whole coupon area and leaves the pager untouched.
     */
    public void initSeekHead( SeekServer best, boolean isBest, List<Coupon> couponList) {
//          优选服务商
        if (!isBest) {
            mBestServerParent.setVisibility(View.GONE);
        } else {
            mBestServerParent.setVisibility(View.VISIBLE);
            initSeekHeadBest(best);
        }
        if (couponList == null || couponList.size() <= 0) {
            rl_coupon.setVisibility(View.GONE);
        } else {
            rl_coupon.setVisibility(View.VISIBLE);
            initSeekCoupon(couponList);
        }
    }

    /**
     * Hides only the container; the pager contents and mCouponList keep their state.
     */
    public void hideSeekCoupon() {
        rl_coupon.setVisibility(View.GONE);
    }

    /**
     * 初始化可领取的 优惠卷
     */
    public void initSeekCoupon(List<Coupon> list) {
        // Must be set before initIndicator, which reads this field rather than its argument to
        // choose between the single card and the pager.
        mCouponList = list;
        // A new adapter is built on each call, so calling again replaces the pages instead of
        // appending to them.
        mAdapter = new SeekCouponPagerAdapter(mContext, mPresenter);
        mAdapter.putItems(list);
        //给ViewPager设置适配器
        mViewPager.setAdapter(mAdapter);
        // 默认选中第一个，如果是1个就影藏指示器，显示该单个优惠卷布局
        initIndicator(list.size());
        // With one coupon the dots are GONE and this call does nothing; with several coupons it
        // dims every dot except the first.
        switchIndicator(0);
        //为ViewPager设置滑动变化监听，改变指示器的显示样式
        // 滑动优惠卷：滑到哪个图标就亮哪个
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switchIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * 初始化指示器
     */
    private void initIndicator(int size) {
        // The branch is chosen from mCouponList, while size only sets how many dots are drawn; an
        // empty list after a claim hides the whole coupon area.
        if (mCouponList == null ||  mCouponList.size() == 0) {
            rl_coupon.setVisibility(View.GONE);
        } else {
            // With one coupon, the pager and dots are hidden and the static card is filled from
            // the first list entry.
            if (mCouponList.size() == 1) {
                ll_indicator.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                rl_item_seek_coupon.setVisibility(View.VISIBLE);
                initItemCoupon();
            } else {
                //根据优惠卷数量来初始化指示器
                rl_item_seek_coupon.setVisibility(View.GONE);
                ll_indicator.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                //1.判断ll_indicator中有没有child，如果有先移除
                if (ll_indicator.getChildCount() != 0) {
                    ll_indicator.removeAllViews();
                }
                //2.通过代码创建指示点
                for (int i = 0; i < size; i++) {
                    View view = new View(mContext);
                    //设置背景
                    view.setBackground(mContext.getResources().getDrawable(R.drawable.shape_point_strong_black));
                    //设置布局参数
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MetricUtil.getInstance().dp2px(6), MetricUtil.getInstance().dp2px(6));
                    if (i != 0) {            //不是0的时候，设置左边距
                        layoutParams.leftMargin = MetricUtil.getInstance().dp2px(6);
                    }
                    view.setLayoutParams(layoutParams);
                    ll_indicator.addView(view);
                }
            }
        }

    }

    /**
     * 初始化单个优惠卷
     */
    private void initItemCoupon() {
        // Reads entry 0 only, since it is reached only when the list holds exactly one coupon.
        final Coupon coupon = mCouponList.get(0);
        // 满xx元使用
        if (coupon.cond == 0) {
            tv_type_cond.setText("无限制");
            tv_type_cond.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
        } else {
            String cond = MathUtil.getRealPointNumber((int) coupon.cond);
            tv_type_cond.setText("满" + cond + "元使用");
            tv_type_cond.setTextColor(mCondColors);
        }
        // 标题
        tv_issuser.setText(coupon.desc);
        // 领取数量
        String desc = "";
        // The claimed count is shown only when it is nonzero: relCt 3 with relLim 10 shows both
        // numbers, while relCt 0 shows only the total of 10.
        if (coupon.relCt != 0) {
            desc = "已被领取" + coupon.relCt + "张 ";
        }
        desc += "共" + coupon.relLim + "张";
        tv_desc.setText(desc);
        // 时间
        tv_date.setText("有效期：" + coupon.eff + " - " + coupon.exp);

        //设置数值
        if (coupon.type.equals("zhe")) {//折扣：
            // The type check picks the yellow or red scheme for the left half, the value, its
            // suffix and the claim button; only one of tv_zhe and tv_type_yuan stays visible.
            view_left.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_yellow_left));
            // The discount branch formats dr, while the amount branch parses the amount string as
            // an int before formatting it.
            tv_type.setText(MathUtil.getCouponDr(coupon.dr));
            tv_type.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
            tv_zhe.setVisibility(View.VISIBLE);
            tv_zhe.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
            tv_type_yuan.setVisibility(View.GONE);
            tv_enter.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_yellow_right));

        } else { // 金额
            view_left.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_red_left));
            String amount = MathUtil.getRealPointNumber(Integer.parseInt(coupon.amount));
            tv_type.setText(amount);
            tv_type.setTextColor(mContext.getResources().getColor(R.color.base_red));
            tv_type_yuan.setVisibility(View.VISIBLE);
            tv_zhe.setVisibility(View.GONE);
            tv_type_yuan.setTextColor(mContext.getResources().getColor(R.color.base_red));
            tv_enter.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_red_right));

        }
        // 应用范围
        if (coupon.scope.equals("PLT")) {
            // Runs after the type branch and overrides its colors and backgrounds with blue, so
            // scope wins over type; the suffix visibility chosen by the type branch is kept.
            view_left.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_blue_left));
            tv_type.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            tv_type_yuan.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            tv_zhe.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            tv_enter.setBackground(mContext.getResources().getDrawable(R.drawable.bg_coupon_bule_right));

        }
        //领取优惠卷
        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final coupon is captured, so the click sends the id of the coupon shown when
                // the card was filled; the list itself changes only in onPostMyCouponSuccess.
                mPresenter.postMyCoupon(coupon.id);
            }
        });

    }


    /**
     * Requires initSeekCoupon to have run, since it uses mAdapter and mCouponList. It drops the
     * entry whose id equals icid, refills the existing adapter, rebuilds the dots and resets to
     * page 0. If one coupon remains it switches to the static card, and if none remain it hides
     * the coupon area.
     */
    public void onPostMyCouponSuccess(String icid) {
        // 遍历findId
        for (int i = 0; i < mCouponList.size(); i++) {
            if (mCouponList.get(i).id.equals(icid)) {
                mCouponList.remove(i);
            }
        }
        // 刷新
        mAdapter.putItems(mCouponList);
        initIndicator(mCouponList.size());
        mViewPager.setCurrentItem(0);
        switchIndicator(0);
    }


    /**
     * 对指示点进行切换，透明度切换
     */
    private void switchIndicator(int selectNum) {
        // The selected dot gets full alpha and the others 0.3; for example, three dots with
        // selectNum 1 end up at 0.3, 1.0 and 0.3.
        if (ll_indicator.getVisibility() != View.GONE) {//隐藏时不需要切换指示器
            for (int i = 0; i < ll_indicator.getChildCount(); i++) {
                View childAt = ll_indicator.getChildAt(i);    //获取哪一个小的view
                if (i == selectNum) {
                    childAt.setAlpha(1.0f);
                } else {
                    childAt.setAlpha(0.3f);
                }
            }
        }

    }

    /**
     * Fills the provider card and reassigns the submit listener on every call, so the latest
     * seekServer is the one used by clicks.
     */
    public void initSeekHeadBest(final SeekServer seekServer) {
        String url;
        // A null thumb falls back to a URL joined from two AppConfig parts; otherwise StringUtil
        // sizes the thumb for a 328 by 150 dp image.
        if (seekServer.thumb == null) {
            url = AppConfig.getInstance().getPltUrl() + AppConfig.getInstance().getBlankUrl();
        } else {
            url = StringUtil.getQiNiuImageUrl(seekServer.thumb, MetricUtil.getInstance().dp2px(328), MetricUtil.getInstance().dp2px(150), false);
        }
        sd_avatar.setImageURI(Uri.parse(url));

        tv_subject.setText(seekServer.name);
        String mode_str = "";
        // Only the first mode entry is shown; a value other than 1, 2 or 3 leaves the label empty.
        switch (seekServer.mode.get(0).intValue()) {
            case 1:
                mode_str = "上门";
                break;
            case 2:
                mode_str = "到店";
                break;
            case 3:
                mode_str = "在线";
                break;
        }
        tv_mode.setText(mode_str);

        if (seekServer.subtitle == null) {
            tv_subtitle.setVisibility(View.GONE);
        } else {
            tv_subtitle.setVisibility(View.VISIBLE);
            tv_subtitle.setText(seekServer.subtitle);
        }
        // A zero rating hides the rating row and gives the company label a 16dp left margin in its
        // place.
        if (seekServer.rating == 0) {
            ll_rating.setVisibility(View.GONE);
            // 设置公司名称的左边距
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_company.getLayoutParams();
            params.leftMargin = MetricUtil.getInstance().dp2px(16);
            tv_company.setLayoutParams(params);
        } else {
            ll_rating.setVisibility(View.VISIBLE);
            tv_rating.setText("" + seekServer.rating);
        }
        tv_company.setText(seekServer.sup);
        tv_distance.setText(seekServer.dist + "km");

        // A zero price shows a fixed text at 11sp with no unit; a nonzero price restores the pixel
        // size saved in initView, so switching between the cases keeps the layout size.
        if (seekServer.price == 0) {
            tv_price.setText("价格另议");
            tv_price.setTextSize(11);
            tv_unit.setText("");
            // tv_price_src is cleared in both branches, so an old struck-through price disappears
            // unless oriPrice sets a new one below.
            tv_price_src.setText("");
        } else {
            tv_price.setText("¥" + MathUtil.getRealPointNumber(seekServer.price));
            tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPriceTextSize);
            tv_unit.setText("/" + seekServer.unit);
            tv_price_src.setText("");

        }
        // The strikethrough span covers the whole formatted string, so a formatted 120 has all
        // three characters struck.
        if (seekServer.oriPrice != 0) {
            String curPrice_str = MathUtil.getRealPointNumber(seekServer.oriPrice);
            SpannableString sp = new SpannableString(curPrice_str);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            sp.setSpan(strikethroughSpan, 0, curPrice_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_price_src.setText(sp);
        }

        if (seekServer.buyCt == 0) {
            tv_buy_count.setVisibility(View.GONE);
        } else {
            tv_buy_count.setVisibility(View.VISIBLE);
            tv_buy_count.setText(seekServer.buyCt + "人购买");
        }
        // The verification icons follow the server's verifs list; see setVerify.
        this.setVerify(seekServer.verifs);

        rl_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A server with at least one sku opens the popup anchored on the activity's decor
                // view; otherwise OrderActivity starts directly with the server fields as extras.
                if ((seekServer.skus != null) && (seekServer.skus.size() > 0)) {
                    mServiceTypePop.setData(seekServer);
                    mServiceTypePop.showPopupWindow(mActivity.getWindow().getDecorView());
                } else {
                    Intent intent = new Intent(mContext, OrderActivity.class);
                    intent.putExtra("uid", seekServer.uid);
                    intent.putExtra("sid", seekServer.sid);
                    intent.putExtra("phone", seekServer.phone);
                    intent.putExtra("avatar", seekServer.thumb);
                    intent.putExtra("price", seekServer.price);
                    intent.putExtra("unit", seekServer.unit);
                    intent.putExtra("name", seekServer.sup);
                    intent.putExtra("subject", seekServer.name);
                    // The cast to raw ArrayList makes putExtra pick its Serializable overload.
                    intent.putExtra("cc", (ArrayList) seekServer.cc);
                    intent.putExtra("num", seekServer.num);
                    intent.putExtra("warning", seekServer.warning);
                    // The time map is attached only when both time_def and tt are nonzero; dur and
                    // tt are widened to long so that all seven values fit in one HashMap<String,
                    // Long>.
                    if (seekServer.time_def != 0 && seekServer.tt != 0) {
                        HashMap<String, Long> map = new HashMap<>();
                        map.put("time_day_start", seekServer.time_day_start);
                        map.put("time_day_end", seekServer.time_day_end);
                        map.put("time_def", seekServer.time_def);
                        map.put("time_max", seekServer.time_max);
                        map.put("time_min", seekServer.time_min);
                        map.put("dur", (long) seekServer.dur);
                        map.put("tt", (long) seekServer.tt);
                        intent.putExtra("time", map);
                    }
                    mContext.startActivity(intent);
                }
            }
        });
    }


    /**
     * 返回页面时关闭服务类型弹窗
     */
    public void onResume() {
        if (mServiceTypePop != null && mServiceTypePop.isShowing()) {
            mServiceTypePop.dismiss();
        }
    }


    /**
     * verifs must not be null. tv_verify_two follows GD alone, while tv_verify_one shows when CO
     * or ID is present, so a list holding only ID shows just the first icon.
     */
    public void setVerify(List<String> verifs) {
        if (verifs.contains("GD")) {
            tv_verify_two.setVisibility(View.VISIBLE);
        } else {
            tv_verify_two.setVisibility(View.GONE);
        }

        if (verifs.contains("CO") || verifs.contains("ID")) {
            tv_verify_one.setVisibility(View.VISIBLE);
        } else {
            tv_verify_one.setVisibility(View.GONE);
        }
    }

}
