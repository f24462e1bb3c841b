/*
 * Shows a home banner row with an image, a title and a description from a
 * MultiItemBean<HomeScrollCateBean>. setData puts bean.title and bean.desc into the text views and
 * loads bean.img, sized to 360 by 72 dp, through StringUtil.getQiNiuImageUrl. Image taps go to
 * UrlSchemeHandler with the bean's action. One instance is kept per context, and inflateView must
 * run first so the holder's views exist.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.domain.home.model.HomeScrollCateBean;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

public class HomeBannerLNView {

    /**
     * One holder for the instance, repointed at each newly inflated view; setData always fills the
     * latest one.
     */
    private ViewHolder mViewHolder;
    private Context mContext;
    private static HomeBannerLNView INSTANCE;

    public HomeBannerLNView(Context context) {
        mContext = context;
        mViewHolder = new ViewHolder();
    }

    /**
     * The instance is rebuilt whenever a different context is passed.
     */
    public static HomeBannerLNView getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.mContext != context) {
            INSTANCE = new HomeBannerLNView(context);
        }
        return INSTANCE;
    }

    public View inflateView() {
        View convertView = View.inflate(mContext, R.layout.home_banner_l_n, null);
        mViewHolder.sd_img = (SimpleDraweeView) convertView.findViewById(R.id.sd_img);
        mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        mViewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
        convertView.setTag(mViewHolder);
        return convertView;
    }

    public void setData(final MultiItemBean<HomeScrollCateBean> multiItem) {
        final HomeScrollCateBean bean = multiItem.content;

        // A null desc or title leaves that TextView empty rather than failing.
        mViewHolder.tv_desc.setText(bean.desc);
        mViewHolder.tv_title.setText(bean.title);

        // This uses the same 360 dp width as HomeBannerDefView but is only 72 dp high.
        String url = StringUtil.getQiNiuImageUrl(bean.img,
                MetricUtil.getInstance().dp2px(360),
                MetricUtil.getInstance().dp2px(72),
                true);
        mViewHolder.sd_img.setImageURI(Uri.parse(url));
        // Only the image takes clicks; the title and description have no listener here.
        mViewHolder.sd_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlSchemeHandler.handleActionClick(mContext, bean.action, mViewHolder.sd_img);
            }
        });
    }


    public static class ViewHolder {
        public SimpleDraweeView sd_img;

        public TextView tv_title, tv_desc;
    }
}
