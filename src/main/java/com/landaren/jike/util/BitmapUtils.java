package com.landaren.jike.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers for avatars and service/task photos: crop, decode to a size, shrink and save.
 */
public class BitmapUtils {
    private static final int MAX_SIDE = 960;

    /**
     * Decodes the file sampled down so that it is not much larger than reqWidth x reqHeight.
     */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Starts the system crop for src at width x height and returns the file Uri the crop is
     * written to; the result comes back under requestCode.
     */
    public static Uri startImageCrop(Activity activity, Uri src, int width, int height, int requestCode) {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        Uri outUri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
        return outUri;
    }

    /**
     * Saves the cropped image as avatar.jpg next to it and returns that path.
     */
    public static String saveCropAvatar(Uri cropUri) {
        File cropFile = new File(cropUri.getPath());
        File avatar = new File(cropFile.getParentFile(), "avatar.jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getPath());
        if (bitmap == null || !save(bitmap, avatar.getPath())) {
            return cropFile.getPath();
        }
        return avatar.getPath();
    }

    /**
     * Shrinks src so that its longer side is at most 960 px and saves it as JPEG at dst.
     */
    public static void zoomImageTO960AndSave(String src, String dst) {
        Bitmap bitmap = decodeBitmapFromFile(src, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        save(bitmap, dst);
    }

    private static boolean save(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
