/*
 * Offers a bottom popup to take a picture or pick one from the album. It starts the matching
 * intent from the fragment when one was given and from the activity otherwise, then turns the
 * returned Intent into a Bitmap or a file path. The window is dimmed while the popup shows and
 * restored when it closes. Camera pictures are saved to one fixed file, which is also the fallback
 * path when the album returns nothing.
 */
package com.landaren.jike.presenter.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.util.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the camera (request code 1) or picks one from the album (request code 2).
 * The result comes back to the activity or fragment that was passed in; its onActivityResult hands
 * the Intent to getBitmapFromCapture or getFilePathFromAlbum.
 */
public class PicturePresenter extends BasePresenter {
    public static final int CAMERA_CODE = 1;
    public static final int ALBUM_CODE = 2;

    private Activity mActivity;
    private Fragment mFragment;
    private ViewGroup mParent;
    /**
     * One fixed file, picture.jpg in the app's external "image" directory; each capture overwrites
     * it.
     */
    private File mPictureFile;

    public PicturePresenter(Context context, Activity activity, ViewGroup parent) {
        this(context, activity, null, parent);
    }

    public PicturePresenter(Context context, Activity activity, Fragment fragment, ViewGroup parent) {
        super(context, parent);
        mActivity = activity;
        mFragment = fragment;
        mParent = parent;
        mPictureFile = new File(context.getExternalFilesDir("image"), "picture.jpg");
    }

    /**
     * Bottom popup: 拍照 / 从相册选择 / 取消, over the parent view, with the window dimmed.
     */
    public void creaetPicturePopupWindow() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        String[] options = {"拍照", "从相册选择", "取消"};
        for (int i = 0; i < options.length; i++) {
            // A final copy of the index for the listener: 0 takes a picture, 1 opens the album,
            // and 2 only dismisses.
            final int which = i;
            TextView option = new TextView(mContext);
            option.setText(options[i]);
            option.setGravity(Gravity.CENTER);
            option.setPadding(0, 40, 0, 40);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (which == 0) {
                        createPhoto();
                    } else if (which == 1) {
                        choosePhoto();
                    }
                }
            });
            layout.addView(option);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Restoring the alpha in the dismiss listener covers every way the popup closes, not just
        // a tap on an option.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.5f);
    }

    public void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startForResult(intent, ALBUM_CODE);
    }

    /**
     * The camera returns its picture in the result's "data" extra.
     */
    public void createPhoto() {
        startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CODE);
    }

    /**
     * The file the last camera picture was saved to.
     */
    public String getPictureFile() {
        return mPictureFile.getAbsolutePath();
    }

    public String getFilePathFromAlbum(Intent data) {
        // With no Intent or no Uri, this returns the camera file's path instead, which may hold an
        // older picture or not exist yet.
        if (data == null || data.getData() == null) {
            return getPictureFile();
        }
        // From KitKat on, UriUtil.getPathForKitkat resolves the Uri; older versions use
        // getPathFromUri with both extra arguments null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return UriUtil.getInstance().getPathForKitkat(mContext, data.getData());
        }
        return UriUtil.getInstance().getPathFromUri(mContext, data.getData(), null, null);
    }

    /**
     * Reads the camera picture and keeps a copy in the picture file.
     */
    public Bitmap getBitmapFromCapture(Intent data) {
        Bundle bundle = data != null ? data.getExtras() : null;
        // With no result Intent, no extras or no "data" entry, the method returns null and writes
        // nothing.
        Bitmap bitmap = bundle != null ? (Bitmap) bundle.get("data") : null;
        if (bitmap != null) {
            try {
                // Creates the image directory if needed, then writes the bitmap as a JPEG at
                // quality 100; a write failure is only printed, and the bitmap is still returned.
                mPictureFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(mPictureFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void setWindowAlpha(float alpha) {
        // Uses the activity if one was given and otherwise the fragment's host, so at least one of
        // the two must be set.
        Activity activity = mActivity != null ? mActivity : mFragment.getActivity();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private void startForResult(Intent intent, int requestCode) {
        // The fragment is tried first, so its own onActivityResult receives the result; there,
        // request codes 1 and 2 tell the camera from the album.
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
