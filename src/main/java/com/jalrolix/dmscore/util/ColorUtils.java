/*
 * Resolves colours and drawables through the application context held by GlobalInfo, and shows
 * images in ImageViews with one shared ImageLoader. The loader is set up lazily on the first image
 * call with the default options, so no earlier setup is needed, and every display call passes the
 * same options again. loadScaledBitmap reads a file's size first, picks a power-of-two sample,
 * then scales the decoded bitmap to fit.
 */
package com.jalrolix.dmscore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Colours and drawables of the app's resources, and image loading through Universal Image
 * Loader (memory and disk cache, set up on first use).
 */
public class ColorUtils {

	/** Listener the image pages fall back to when a load fails; null when none is set. */
	public static SimpleImageLoadingListener defaultListener;

	/**
	 * The app context, so resource lookups do not depend on any activity staying alive.
	 */
	private static Context context() {
		return GlobalInfo.getInstance().getAppContext();
	}

	/** The colour resource's value. */
	@SuppressWarnings("deprecation")
	public static int getColor(int colorId) {
		return context().getResources().getColor(colorId);
	}

	public static int getColorById(int colorId) {
		return getColor(colorId);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int drawableId) {
		// A null context falls back to the app context.
		return (context != null ? context : context()).getResources().getDrawable(drawableId);
	}

	// ---------------------------------------------------------------- image loading

	/** Caches in memory and on disk, and honours the image's EXIF orientation. */
	public static DisplayImageOptions getDefaultDisplayOptions() {
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops transparency, halving the memory
		// each image takes.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private static ImageLoader loader() {
		ImageLoader loader = ImageLoader.getInstance();
		// init runs only once; later calls reuse the configured loader.
		if (!loader.isInited()) {
			loader.init(new ImageLoaderConfiguration.Builder(context())
					.defaultDisplayImageOptions(getDefaultDisplayOptions())
					.build());
		}
		return loader;
	}

	/** Shows the image at url (http, file or content address) in the view. */
	public static void loadImage(String url, ImageView view) {
		loader().displayImage(url, view, getDefaultDisplayOptions());
	}

	public static void displayImage(String url, ImageView view) {
		loadImage(url, view);
	}

	/**
	 * The context argument is ignored; the shared loader uses the app context.
	 */
	public static void displayImage(String url, Context context, ImageView view) {
		loadImage(url, view);
	}

	public static void loadInto(String url, Context context, ImageView view) {
		loadImage(url, view);
	}

	public static void displayImageWithListener(String url, ImageView view, ImageLoadingListener listener) {
		loader().displayImage(url, view, getDefaultDisplayOptions(), listener);
	}

	// ---------------------------------------------------------------- bitmaps

	/** Decodes the file at path, sampled down so that it fits maxWidth x maxHeight, then scaled to fit. */
	public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the size is read into bounds and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		// Doubles the sample while the image, halved once more, still covers both limits. For
		// 4000x3000 into 1000x1000, a sample of 2 gives 2000x1500, while 4 would give a height of
		// 750, so 2 is kept.
		while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// A file that cannot be decoded gives null; otherwise the decoded image, 2000x1500 in the
		// example above, is scaled to 1000x750.
		return bitmap == null ? null : scaleBitmap(bitmap, maxWidth, maxHeight);
	}

	/** The bitmap scaled down, keeping its proportions, to fit maxWidth x maxHeight; smaller ones are kept. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// An image already within both limits is returned as it is and never enlarged.
		if (w <= maxWidth && h <= maxHeight) {
			return bitmap;
		}
		// The smaller ratio keeps both sides within the limits; for 2000x1500 into 1000x1000 it is
		// min(0.5, 0.667) = 0.5.
		float ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
		// Math.max keeps each side at least one pixel for extreme ratios.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
	}
}
