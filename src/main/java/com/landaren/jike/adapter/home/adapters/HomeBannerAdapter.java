/*
 * Pages banner images in a ViewPager that can be swiped without reaching an end: the reported
 * count is Integer.MAX_VALUE, and each position is mapped onto the banner list by remainder.
 * setData must be given a non-empty list before the pager asks for pages, because instantiateItem
 * reads the list's size and items. Each page is a round-cornered image that opens its banner's
 * action when tapped.
 */
package com.landaren.jike.adapter.home.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.home.model.Banner;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.MetricUtil;

import java.util.List;

public class HomeBannerAdapter extends PagerAdapter{

    private Context mContext;
    private List<Banner> mDatas;

    public HomeBannerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The huge count lets the pager keep going in either direction; the real index is worked
        // out in instantiateItem.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 banners, position 7 maps to banner 7 % 3 = 1.
        final int realPosition = position % mDatas.size();
        SimpleDraweeView draweeView = new SimpleDraweeView(mContext);
        // The 2 dp corner radius is converted to pixels for the current screen.
        int radius = MetricUtil.getInstance().dp2px(2);
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(radius, radius, radius, radius);
        draweeView.getHierarchy().setRoundingParams(roundingParams);
        container.addView(draweeView);
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewPager.LayoutParams.WRAP_CONTENT;
        draweeView.setLayoutParams(layoutParams);
        // The height fills the pager, and Fresco derives the width from the 2.3 width-to-height
        // ratio.
        draweeView.setAspectRatio(2.3f);
        String url;
        // A null image falls back to the platform's blank image path.
        if (mDatas.get(realPosition).image == null) {
            url = AppConfig.getInstance().getPltUrl() + AppConfig.getInstance().getBlankUrl();
        }else {
            url = AppConfig.getInstance().getPltUrl() + mDatas.get(realPosition).image;
        }
        draweeView.setImageURI(Uri.parse(url));
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click looks up realPosition in whatever list mDatas holds at tap time.
                UrlSchemeHandler.handleActionClick(mContext, mDatas.get(realPosition).action, draweeView);
            }
        });
        return draweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Only swaps the list reference and does not notify the pager, so pages already built keep
     * their images.
     */
    public void setData(List<Banner> datas) {
        mDatas = datas;
    }
}
