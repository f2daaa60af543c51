/*
 * Puts a memory cache in front of one thread per request. A hit returns at once. A miss starts a
 * thread that downloads, decodes, caches and reports through the callback, while the caller gets
 * null for now.
 */
package com.belvedor.app;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belvedor.http.HttpClient;

/**
 * Loads pictures on worker threads (through HJAppConfig.PROXY) and keeps them in memory: get()
 * gives a picture already loaded at once; otherwise it gives null, loads the picture and hands it
 * to the callback (on the loading thread).
 */
public class LazyImageLoader {
	private static final String TAG = "LazyImageLoader";

	public interface ImageLoaderCallback {
		void refresh(String url, Bitmap bitmap);
	}

	/**
	 * All loading threads share this cache, hence the synchronized map. Entries are never removed,
	 * and a recycled bitmap counts as absent so it is loaded again.
	 */
	private final ImageCache cache = new ImageCache() {
		private final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

		public Bitmap get(String url) {
			Bitmap bitmap = bitmaps.get(url);
			return bitmap == null || bitmap.isRecycled() ? null : bitmap;
		}

		public void put(String url, Bitmap bitmap) {
			bitmaps.put(url, bitmap);
		}
	};

	public Bitmap get(final String url, final ImageLoaderCallback callback) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// Two calls for the same URL made before the first load ends each start a thread and
		// download separately, and the later put replaces the earlier entry.
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = HttpClient.openConnection(url);
					Bitmap loaded = BitmapFactory.decodeStream(conn.getInputStream());
					conn.disconnect();
					// A body that does not decode is not cached and gets no callback, so the
					// caller keeps whatever it showed before.
					if (loaded != null) {
						cache.put(url, loaded);
						callback.refresh(url, loaded);
					}
				} catch (Exception e) {
					// Failures are only logged, and the callback is never called for them.
					Log.v(TAG, url + ": " + e);
				}
			}
		}.start();
		return null;
	}
}
