/*
 * Runs the looping home banner carousel. inflateView inflates banner_layout, ties auto-scroll to
 * the pager's window attachment and creates the adapter. setData then pads the banner list, adds
 * one indicator dot per real banner, starts the pager deep in its range and starts a timer that
 * advances one page every three seconds. realBannerSize keeps the count before padding, and each
 * page index is reduced modulo it to pick the lit dot. The timer runs on its own thread and posts
 * each step to the UI thread, so mContext must be an Activity.
 */
package com.landaren.jike.adapter.home.views;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.adapter.home.adapters.HomeBannerAdapter;
import com.landaren.jike.domain.home.model.Banner;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.view.JikeViewPager;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeBannerView {

    private ViewHolder mViewHolder;
    private Context mContext;
    private HomeBannerAdapter mAdapter;
    private ArrayList<Banner> mBanners;
    /**
     * The timer thread for auto-scroll. startAutoScroll replaces it each time, and stopAutoScroll
     * shuts it down without clearing the field.
     */
    private ScheduledExecutorService executor;

    private static HomeBannerView INSTANCE;

    public HomeBannerView(Context context) {
        mBanners = new ArrayList<>();
        mContext = context;
        mViewHolder = new ViewHolder();
    }

    public static HomeBannerView getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.mContext != context) {
            INSTANCE = new HomeBannerView(context);
        }
        return INSTANCE;
    }

    public View inflateView() {
        View convertView = View.inflate(mContext, R.layout.banner_layout, null);
        mViewHolder.bannerIndicatorViewGroup = (LinearLayout) convertView.findViewById(R.id.ll_indicator);
        mViewHolder.bannerView = (JikeViewPager) convertView.findViewById(R.id.banner);
        mViewHolder.bannerViewGroup = (RelativeLayout) convertView.findViewById(R.id.banner_view_group);


        mViewHolder.bannerIndicatorViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    }
                });
        // Stops the timer when the pager leaves the window and restarts it on return, but only
        // after setData has seen at least one banner.
        mViewHolder.bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (v == mViewHolder.bannerView && realBannerSize > 0) {
                    startAutoScroll();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (v == mViewHolder.bannerView) {
                    stopAutoScroll();
                }
            }
        });
        convertView.setTag(mViewHolder);
        mAdapter = new HomeBannerAdapter(mContext);
        return convertView;
    }

    public void setData(ArrayList<Banner> banner) {
        // The count is taken before padding so indicator math uses the real count: 2 banners are
        // padded to 4 pages, but realBannerSize stays 2. The list must be non-null.
        realBannerSize = banner.size();
        mBanners.clear();
        mBanners.addAll(banner);
        if (mBanners.size() == 0) {
            mViewHolder.bannerViewGroup.setVisibility(View.GONE);
        } else {
            mViewHolder.bannerViewGroup.setVisibility(View.VISIBLE);
            ArrayList<SimpleDraweeView> banners = new ArrayList<>();


            // Doubles the list until it holds at least three entries: 1 banner becomes 2 and then
            // 4, 2 become 4, and 3 or more stay as they are.
            while (mBanners.size() < 3) {
                mBanners.addAll(mBanners);
            }

            for (int i = 0; i < mBanners.size(); i++) {
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mContext);
                if (mBanners.get(0).image != null) {
                    Uri uri = Uri.parse(mBanners.get(0).image);
                    simpleDraweeView.setImageURI(uri);
                    banners.add(simpleDraweeView);
                }
            }

            // Runs before the loop below so the dots exist to be enabled.
            initIndicator(mContext);
            mAdapter.setData(mBanners);
            mViewHolder.bannerView.setAdapter(mAdapter);
            mViewHolder.bannerView.setOffscreenPageLimit(3);

            // Start at a large position so the pages can loop in both directions
            mViewHolder.bannerView.setCurrentItem(100000);
            // With 3 real banners, 100000 % 3 = 1, so the second dot is lit first. realBannerSize
            // is nonzero here because an empty list took the other branch.
            int selected = mViewHolder.bannerView.getCurrentItem() % realBannerSize;
            for (int i = 0; i < mViewHolder.bannerIndicatorViewGroup.getChildCount(); i++) {
                mViewHolder.bannerIndicatorViewGroup.getChildAt(i).setEnabled(i == selected);
            }

            startAutoScroll();
        }

        mViewHolder.bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Turns focus and clicks back on; the timer turns them off before each automatic
                // step.
                mViewHolder.bannerView.setFocusable(true);
                mViewHolder.bannerView.setClickable(true);
                // Maps the padded page index back to a real banner: page 100001 with 3 banners
                // lights dot 2.
                position %= realBannerSize;
                for (int i = 0; i < mViewHolder.bannerIndicatorViewGroup.getChildCount(); i++) {
                    mViewHolder.bannerIndicatorViewGroup.getChildAt(i).setEnabled(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Number of banners as passed to setData, before padding; it stays zero until setData runs.
     */
    private int realBannerSize;

    private void initIndicator(Context context) {
        if (mViewHolder.bannerIndicatorViewGroup.getChildCount() != 0) {
            // 重复进入时不再添加小白点
            return;
        }
        // Adds one 6 dp square dot per real banner, each after the first spaced 6 dp from the one
        // before. The lit dot is chosen with setEnabled.
        for (int i = 0; i < realBannerSize; i++) {
            View point = new View(context);
            point.setBackgroundResource(R.drawable.select_home_banner);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (MetricUtil.getInstance().dp2px(6), MetricUtil.getInstance().dp2px(6));
            if (i > 0) {
                params.leftMargin = MetricUtil.getInstance().dp2px(6);
            }
            point.setLayoutParams(params);
            mViewHolder.bannerIndicatorViewGroup.addView(point);
        }
    }

    private void startAutoScroll() {
        // Shutting down any earlier timer first keeps only one timer running, so repeated setData
        // or reattach calls don't stack up steps.
        stopAutoScroll();
        executor = Executors.newSingleThreadScheduledExecutor();

        Runnable command = new Runnable() {
            @Override
            public void run() {
                selectNextItem();
            }

            private void selectNextItem() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewHolder.bannerView.setFocusable(false);
                        mViewHolder.bannerView.setClickable(false);

                        int currentItem = mViewHolder.bannerView.getCurrentItem();
                        mViewHolder.bannerView.setCurrentItem(++currentItem);
                    }
                });
            }
        };
        // The first step comes after 2 seconds, then one every 3 seconds.
        executor.scheduleAtFixedRate(command, 2, 3, TimeUnit.SECONDS);
    }

    private void stopAutoScroll() {
        mViewHolder.bannerView.setFocusable(false);
        mViewHolder.bannerView.setClickable(false);
        if (executor != null) {
            // shutdownNow stops further steps, but a step already posted to the UI thread still
            // runs.
            executor.shutdownNow();
        }
    }

    public static class ViewHolder {
        RelativeLayout bannerViewGroup;
        LinearLayout bannerIndicatorViewGroup;
        JikeViewPager bannerView;
    }
}
