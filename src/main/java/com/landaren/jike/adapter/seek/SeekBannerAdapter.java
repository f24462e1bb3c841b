/*
 * Serves banner images to a ViewPager as rounded, clickable pictures that appear to loop without
 * end. The pager sees Integer.MAX_VALUE pages, and each page index is folded onto the banner list
 * with a modulo. setData must therefore supply a non-empty list before the pager builds its first
 * page. Tapping a picture passes that banner's action, together with the decor view, to
 * UrlSchemeHandler.
 */
package com.landaren.jike.adapter.seek;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.seek.model.Banner;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.MetricUtil;

import java.util.List;

public class SeekBannerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Banner> mDatas;
    private View mDecorView;

    public SeekBannerAdapter(Context context, View decorView) {
        mContext = context;
        mDecorView = decorView;
    }

    @Override
    public int getCount() {
        // 为了无限滑动
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Folds the virtual index onto the list; e.g. with 3 banners, page 7 shows banner 7 % 3 =
        // 1, the second one.
        final int realPosition = position % mDatas.size();
        SimpleDraweeView draweeView = new SimpleDraweeView(mContext);
        int radius = MetricUtil.getInstance().dp2px(2);
        draweeView.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadii(radius, radius, radius, radius));
        container.addView(draweeView);
        MetricUtil.getInstance().getWidthPx();
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewPager.LayoutParams.WRAP_CONTENT;
        draweeView.setLayoutParams(layoutParams);
        // The height fills the pager, and the width follows from the 2.74 aspect ratio.
        draweeView.setAspectRatio(2.74f);
        // The banner's image path is joined to the platform base URL; a banner without one uses
        // the blank image path instead.
        String url = mDatas.get(realPosition).image == null ? AppConfig.getInstance().getPltUrl() + AppConfig.getInstance().getBlankUrl() :
                AppConfig.getInstance().getPltUrl() + mDatas.get(realPosition).image;
        draweeView.setImageURI(Uri.parse(url));
        draweeView.setTag(mDatas.get(realPosition));
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Banner banner = (Banner) v.getTag();
                UrlSchemeHandler.handleActionClick(mContext, banner.action, mDecorView);
            }
        });
        return draweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setData(List<Banner> datas) {
        mDatas = datas;
    }
}
