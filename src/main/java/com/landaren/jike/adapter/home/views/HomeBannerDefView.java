/*
 * Shows a single home banner image from a MultiItemBean<HomeScrollCateBean>. setData requests
 * bean.img through StringUtil.getQiNiuImageUrl, sized to 360 by 140 dp in pixels, and hands taps
 * to UrlSchemeHandler with the bean's action. One instance is kept per context, and inflateView
 * must run before setData to fill the holder.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.domain.home.model.HomeScrollCateBean;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

public class HomeBannerDefView {
    private static HomeBannerDefView INSTANCE;
    private ViewHolder mViewHolder;
    private final Context mContext;

    public HomeBannerDefView(Context context) {
        mContext = context;
        mViewHolder = new ViewHolder();
    }

    /**
     * The instance is rebuilt whenever a different context is passed.
     */
    public static HomeBannerDefView getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.mContext != context) {
            INSTANCE = new HomeBannerDefView(context);
        }
        return INSTANCE;
    }

    public View inflateView() {
        View convertView = View.inflate(mContext, R.layout.home_banner_def, null);
        mViewHolder.sd = (SimpleDraweeView) convertView.findViewById(R.id.sd_img);
        convertView.setTag(mViewHolder);
        return convertView;
    }

    /**
     * multiItem and its content must be non-null. The bean is final so the click listener can read
     * its action later.
     */
    public void setData(final MultiItemBean<HomeScrollCateBean> multiItem) {
        final HomeScrollCateBean bean = multiItem.content;
        // Both sizes go through dp2px, so the image is requested in pixels for this screen.
        String url = StringUtil.getQiNiuImageUrl(bean.img,
                MetricUtil.getInstance().dp2px(360),
                MetricUtil.getInstance().dp2px(140),
                true);

        mViewHolder.sd.setImageURI(Uri.parse(url));
        mViewHolder.sd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped image view is passed to the handler along with the bean's action.
                UrlSchemeHandler.handleActionClick(mContext, bean.action, mViewHolder.sd);
            }
        });
    }

    public static class ViewHolder {
        public SimpleDraweeView sd;
    }

}
