/*
 * Supplies a ViewPager with one CENTER_CROP ImageView page per banner in the held list, creating
 * each page in instantiateItem and removing it in destroyItem; setItems replaces the list and
 * refreshes, and wrapContent pads the list at both ends.
 */
package com.landaren.jike.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landaren.jike.R;
import com.landaren.jike.domain.home.model.Banner;

import java.util.ArrayList;

/**
 * 广告栏适配器
 */
public class BannerAdapter extends PagerAdapter {

    /**
     * Starts empty so getCount is 0 before setItems; setItems keeps the caller's list itself, so
     * wrapContent's additions show up in that caller's list too.
     */
    private ArrayList<Banner> mBannerList = new ArrayList<>();

    @Override
    public int getCount() {
        if (mBannerList != null && mBannerList.size() > 0) {
            return mBannerList.size();
        } else {
            return 0;
        }
    }

    /**
     * 添加广告数据
     */
    public void setItems(ArrayList<Banner> schoolBanners) {
        mBannerList = schoolBanners;
        notifyDataSetChanged();
    }

    /**
     * 在末尾追加首项，在开头插入末项
     */
    public void wrapContent() {
        // Needs at least one banner or get(0) throws; with [A, B, C] the list becomes [C, A, B, C,
        // A], five pages. No notifyDataSetChanged is made here, so the pager sees the new count
        // only after a later refresh.
        Banner firBanner = mBannerList.get(0);
        Banner lastBanner = mBannerList.get(mBannerList.size() - 1);
        mBannerList.add(mBannerList.size(), firBanner);
        mBannerList.add(0, lastBanner);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is the ImageView itself, so identity comparison matches a page to its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Banner schoolBanner = mBannerList.get(position);
        imageView.setImageResource(R.drawable.fab_send);

        container.addView(imageView);
        return imageView;
    }
}
