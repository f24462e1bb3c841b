/*
 * Decodes raw resources into bitmaps and keeps them in a static map keyed by resource id, so
 * repeated getBitmap calls return the same Bitmap. init must run first, because createBitmap reads
 * resources through the stored context and decodes with the options init builds. clearBitmap
 * recycles and evicts an entry, and updateImage stores a caller-supplied bitmap under an id.
 */
package com.landaren.jike.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

public class ImageCache {
	private static final String TAG = "ImageCache";
	
	private static int memoryClass;
	public static BitmapFactory.Options bitmapOptions = null;
	private static Context mContext;

	public static BitmapFactory.Options getBitmapOptions() {
		return bitmapOptions;
	}
	
	public static void init(Context context) {
		mContext = context;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		memoryClass = am.getMemoryClass();

		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
		// Devices whose per-app memory class is 64 MB or less decode as RGB_565, two bytes per
		// pixel, instead of the four bytes of ARGB_8888.
		if (memoryClass <= 64) {
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		} else {
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
	}

	private static SparseArray<Bitmap> mBitmapCache = new SparseArray<Bitmap>();

	public static void clearBitmap(int resid) {
		try {
			Bitmap bitmap = mBitmapCache.get(resid);
			if (bitmap != null) {
				// A recycled bitmap can no longer be drawn, so callers still holding it from
				// getBitmap must drop it.
				bitmap.recycle();
				mBitmapCache.remove(resid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getBitmap(int resid) {
		Bitmap bitmap = mBitmapCache.get(resid);
		// A failed decode yields null, which is stored as well; because get then returns null
		// again, the next call retries the decode.
		if (bitmap == null) {
			bitmap = createBitmap(resid);
			mBitmapCache.put(resid, bitmap);
		}
		return bitmap;
	}

	private static Bitmap createBitmap(int resid) {
		InputStream is = mContext.getResources().openRawResource(resid);
		Bitmap bmp = null;
		try {
			// An OutOfMemoryError during decoding is swallowed and null is returned; the stream is
			// closed in every case.
			bmp = BitmapFactory.decodeStream(is, null, getBitmapOptions());
		} catch (OutOfMemoryError e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return bmp;
	}

	/**
	 * Replaces any cached bitmap for this id without recycling the previous one.
	 */
	public static void updateImage(int resid, Bitmap image) {
		mBitmapCache.put(resid, image);
	}
}
