/*
 * Sets a bitmap for an address on an ImageView. A hit in the shared memory cache is shown at once.
 * Otherwise the placeholder is shown while a BackgroundTask downloads, decodes and caches the
 * image, then sets it on the main thread. The requested map ties each view to its latest address,
 * so a late download never overwrites a newer request.
 */
package com.evtenor.playtuber.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.evtenor.playtuber.util.BackgroundTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image address into an ImageView on a background thread and keeps the bitmaps in
 * memory. The default image shows while loading and when loading fails (none when it is not a
 * resource id).
 */
public class ImageLoader {

	/**
	 * Shared by every loader. Without an overridden sizeOf, LruCache counts entries, so it keeps
	 * the 100 most recently used bitmaps whatever their size.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(100);

	private final Context context;
	private final int defaultImage;
	// the address each view shows last, so a recycled row gets no older image
	private final Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context, int defaultImage) {
		this.context = context;
		this.defaultImage = defaultImage;
	}

	public void displayImage(final String url, final ImageView view, boolean round) {
		// Recorded before any early return, so a cache hit also outranks an older download still
		// pending for this view; LruCache rejects null keys, hence the null check below.
		requested.put(view, String.valueOf(url));
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (defaultImage > 0) {
			view.setImageResource(defaultImage);
		} else {
			view.setImageDrawable(null);
		}
		new BackgroundTask(context) {
			Bitmap bitmap;

			@Override
			protected void doInBackground() {
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return;
				}
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
			}

			@Override
			protected void onPostExecute() {
				if (bitmap != null && url.equals(requested.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}
		}.start();
	}
}
