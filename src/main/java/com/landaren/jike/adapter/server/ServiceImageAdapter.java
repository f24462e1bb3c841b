package com.landaren.jike.adapter.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.util.BitmapUtil;
import com.landaren.jike.util.CameraHelper;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

public class ServiceImageAdapter extends ListBaseAdapter<String> {

    public ServiceImageAdapter(Context context, int res) {
        super(context, res);
    }


    /**
     * Removes only when the photo is present, and notifyDataSetChanged fires only then. The
     * placeholder is re-added only if none is present and exactly 11 entries remain, which is a
     * full list of 12 images losing one: 12 becomes 11, and the placeholder brings it back to 12.
     */
    public void removeItem(String photo) {
        String addImage = "res://" + JiKeApp.getInstance().getPackageName() + "/2130837579";
        if (mListData.contains(photo)) {
            mListData.remove(photo);
            // bring back the "add image" entry once the list drops below the maximum
            if (!mListData.contains(addImage) && 11 == mListData.size()) {
                mListData.add("res://" + JiKeApp.getInstance().getPackageName() + "/2130837579");
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void putItems(List<String> datas) {
        mListData.clear();
        mListData.addAll(datas);
        // For example, 5 images become 6 entries with the placeholder last, while 12 or more
        // images get no placeholder.
        if (mListData.size() < 12) {
            mListData.add("res://" + JiKeApp.getInstance().getPackageName() + "/2130837579");
        }
        notifyDataSetChanged();
    }

    @Override
    public void addItems(List<String> datas) {
        String addImage = "res://" + JiKeApp.getInstance().getPackageName() + "/2130837579";
        mListData.addAll(datas);
        // Removing and re-adding the placeholder moves it behind the new images. With 3 images
        // plus the placeholder, adding 2 gives 3, placeholder, 2; the removal leaves 5, and the
        // placeholder is appended as the sixth entry.
        if (mListData.contains(addImage)) {
            mListData.remove(addImage);
        }
        if (mListData.size() < 12) {
            mListData.add(addImage);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.i("createservice getView");

        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();

            viewHolder.mImageView = (SimpleDraweeView) convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String url = mListData.get(position);
        if (url.startsWith("res://")) {
            Uri uri = Uri.parse(url);
            viewHolder.mImageView.setImageURI(uri);
        } else if(url.startsWith("/storage")){
            // Local files are decoded at 96dp square, then rotated by the angle CameraHelper
            // reports for that path before display.
            Bitmap bitmap = BitmapUtil.compressImageFromFile(url, MetricUtil.getInstance().dp2px(96), MetricUtil.getInstance().dp2px(96));

            int degree = CameraHelper.getBitmapDegree(url);
            Bitmap b = CameraHelper.rotateBitmapByDegee(bitmap, degree);

            viewHolder.mImageView.setImageBitmap(b);

        } else {
            Uri uri = StringUtil.createOneImageUri(url, MetricUtil.getInstance().dp2px(96), MetricUtil.getInstance().dp2px(96));
            viewHolder.mImageView.setImageURI(uri);
        }

        return convertView;
    }

    public static class ViewHolder {
        SimpleDraweeView mImageView;
    }
}
