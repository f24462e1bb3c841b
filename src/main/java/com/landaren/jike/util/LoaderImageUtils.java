/*
 * Wraps the shared Universal Image Loader singleton. initImageLoader configures it once, and after
 * that the display and load helpers fetch images by URI into views or listeners. The displayImage
 * overloads route to getImage with readCache true, so cached copies may be used. Calling getImage
 * with false first evicts the URI from the memory and disk caches, which forces a fresh download.
 */
package com.landaren.jike.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class LoaderImageUtils {
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public static void initImageLoader(Context context) {
		// Decode threads run at priority 3 (normal minus two). The memory cache is capped at 5 MB
		// (5242880 bytes) and keeps one size per image. The disk cache is capped at 50 MB and uses
		// MD5-hashed file names. The default options cache in both layers, subsample by an integer
		// factor and decode as RGB_565.
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().memoryCacheSize(5 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024).defaultDisplayImageOptions(
						new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build());
		imageLoader.init(configBuilder.build());
	}

	public static void clearMemoryCache() {
		imageLoader.clearMemoryCache();
	}

	public static void displayImage(String uri, ImageView imageView) {
		getImage(null, imageView, uri, true);
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		getImage(null, imageView, uri, true, options);
	}

	public static void getImage(final Context context, final ImageView imageView, final String uri, boolean readCache) {
		if (!readCache) {
			MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
		}
		// Without an options argument, the default display options set in initImageLoader apply.
		imageLoader.displayImage(uri, imageView);
	}

	public static void getImage(final Context context, final ImageView imageView, final String uri, boolean readCache, DisplayImageOptions options) {
		if (!readCache) {
			MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
		}
		imageLoader.displayImage(uri, imageView, options);
	}

	public static void loadImage(SimpleImageLoadingListener imageListener, String uri) {
		// Loads without a target view; the bitmap is delivered to the listener's callbacks.
		imageLoader.loadImage(uri, imageListener);
	}

	public static void startActivity(Activity activity) {
	}
}
