/*
 * Displays each picture URL at the screen's full width and lets each row's height follow the
 * image. A Fresco controller listener sets the SimpleDraweeView's aspect ratio when the final
 * image arrives, or sets a fixed fallback ratio on failure. A new controller is built on every
 * bind, replacing whatever request a recycled view was running.
 */
package com.landaren.jike.adapter.server;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

public class ServicePictureAdapter extends ListBaseAdapter<String> {
    public ServicePictureAdapter(Context context, int res) {
        super(context, res);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            // Inflating against the parent with attachToRoot false keeps the row's XML layout
            // params without adding the row to the list itself.
            convertView = mInflater.inflate(mResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.server_picture = (SimpleDraweeView) convertView.findViewById(R.id.server_picture);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String item = mListData.get(position);
        int windowWidth = MetricUtil.getInstance().getWidthPx();
        // The width is the full screen width in pixels, and 0 is passed as the height.
        Uri uri = StringUtil.createZeroImageUri(item, windowWidth, 0);

        // The anonymous listener can only use a final local, so the holder is copied into one.
        final ViewHolder finalViewHolder = viewHolder;
        ControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                if(imageInfo != null){
                    ImageInfo pictureInfo = (ImageInfo) imageInfo;
                    int height = pictureInfo.getHeight();
                    int width = pictureInfo.getWidth();
                    // The 1.0f factor forces float division: a 1080 by 720 image gives 1.5,
                    // whereas int division would give 1.
                    float ratio = width/(height * 1.0f);
                    finalViewHolder.server_picture.setAspectRatio(ratio);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // A failed load falls back to a 25:14 shape, about 1.79, so the row still gets a
                // height.
                finalViewHolder.server_picture.setAspectRatio(25 / 14.0f);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }
        };

        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setControllerListener(controllerListener).build();
        viewHolder.server_picture.setController(draweeController);

        return convertView;
    }

    public static class ViewHolder {
        public SimpleDraweeView server_picture;
    }
}
