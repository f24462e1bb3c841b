package com.landaren.jike.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers for uploads and sharing.
 */
public class BitmapUtil {
    /** Upload images are compressed to at most this many bytes (lowest quality 10). */
    private static final int MAX_UPLOAD_BYTES = 200 * 1024;
    private static BitmapUtil mBitmapUtil;

    private BitmapUtil() {
    }

    public static BitmapUtil getInstance() {
        if (mBitmapUtil == null) {
            mBitmapUtil = new BitmapUtil();
        }
        return mBitmapUtil;
    }

    /** Decodes the file, down-sampled so that it is not much larger than width x height. */
    public static Bitmap compressImageFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the file with both sides near size. */
    public static Bitmap getBitmapFrompath(String path, int size) {
        return compressImageFromFile(path, size, size);
    }

    /** JPEG bytes, lowering the quality until they fit the upload size; recycle frees the bitmap after. */
    public static byte[] compressBitmapWithQulity(Bitmap bitmap, boolean recycle) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_UPLOAD_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        out.close();
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** The image at url from Fresco's disk cache, or null when it has not been loaded yet. */
    public static Bitmap getBitmap(String url, Activity activity) {
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), activity);
        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(key);
        if (resource == null) {
            return null;
        }
        try {
            InputStream in = resource.openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Starts loading the decoded image at url; the caller subscribes to the result. */
    public static DataSource<CloseableReference<CloseableImage>> getBitmap2(String url, Activity activity) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        return Fresco.getImagePipeline().fetchDecodedImage(request, activity);
    }
}
