/*
 * Batches picture loads for a list. Callers add tasks while binding rows and then call doTask
 * once. Cached pictures show at once, and the rest arrive later on the main thread through the
 * handler. show checks the view's tag, so a reused row never gets a picture meant for an earlier
 * item.
 */
package com.belvedor.common;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belvedor.C101Android.EasyEatApplication;
import com.belvedor.app.LazyImageLoader;

/**
 * Loads the pictures of a list's rows: addTask shows the placeholder, if given, and queues the
 * row's picture, doTask loads what is queued (EasyEatApplication.mImageLoader) and shows each
 * picture as the row view's background while the view's tag is still that picture's URL,
 * stopTask drops the rest.
 */
public class LoadImage {
	/**
	 * Bound to the main looper because loader callbacks arrive on worker threads and views may
	 * only be changed on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Task> tasks = new ArrayList<Task>();
	private boolean stopped = false;

	public void addTask(String url, View view, int placeholder) {
		view.setBackgroundResource(placeholder);
		addTask(url, view);
	}

	public void addTask(String url, View view) {
		Task task = new Task();
		task.url = url;
		task.view = view;
		tasks.add(task);
	}

	public void doTask() {
		for (Task task : tasks) {
			final String url = task.url;
			final View view = task.view;
			// Both paths end in show: a cached bitmap right here, or a downloaded one later inside
			// the posted runnable.
			Bitmap bitmap = EasyEatApplication.mImageLoader.get(url, new LazyImageLoader.ImageLoaderCallback() {
				public void refresh(String u, final Bitmap loaded) {
					handler.post(new Runnable() {
						public void run() {
							show(url, view, loaded);
						}
					});
				}
			});
			show(url, view, bitmap);
		}
		tasks.clear();
	}

	public void stopTask() {
		// This flag is never cleared, so pictures still loading for this instance are ignored when
		// they arrive.
		stopped = true;
		tasks.clear();
	}

	private void show(String url, View view, Bitmap bitmap) {
		// The tag must equal the URL; for example, a row tagged with URL B ignores a late picture
		// for URL A.
		if (bitmap != null && !stopped && url.equals(view.getTag())) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private static class Task {
		String url;
		View view;
	}
}
