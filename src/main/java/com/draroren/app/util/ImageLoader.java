/*
 * Loads bitmaps into ImageViews through a memory LRU cache, an optional disk cache and one
 * background decoder thread. display shows a memory hit at once; otherwise it pushes a LoadTask on
 * a stack. dispatchNext sends one task at a time to the worker, which decodes the image, stores it
 * in memory and posts it to uiHandler. uiHandler takes the oldest dispatched task from
 * pendingQueue and applies the bitmap only if the view's tag still holds that url. It then marks
 * the loader idle and dispatches the next task. taskStack, pendingQueue and idle are used on the
 * UI thread, while crossFade is written by both threads.
 */
package com.draroren.app.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

@SuppressLint("HandlerLeak")
public class ImageLoader {

	public LruCache<String, Bitmap> memoryCache;

	public ImageDiskCache diskCache;

	private static ImageLoader instance;

	private static Context appContext;

	/**
	 * One pending load; a thumbWidth or thumbHeight of 0 means the decoded image is kept at its
	 * sampled size.
	 */
	class LoadTask {
		ImageView view;
		String url;
		String path;
		int placeholderRes;

		int thumbWidth = 0;
		int thumbHeight = 0;

		LoadTask(ImageView v, String u, String p, int res, int thumbWidth2, int thumbHeight2) {
			view = v;
			url = u;
			path = p;
			placeholderRes = res;
			thumbWidth = thumbWidth2;
			thumbHeight = thumbHeight2;
		}
	}

	private ImageLoader(Context context) {
		int memMax = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		if (memMax > 32) {
			memMax = 32;
		}

		// memoryClass is in megabytes and capped at 32; an eighth of it in bytes is the cache
		// budget, e.g. 64 is capped to 32 and gives 4194304 bytes.
		memMax = memMax * 1024 * 1024 / 8;
		memoryCache = new LruCache<String, Bitmap>(memMax) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapSize(key, bitmap);
			}

			protected int bitmapSize(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		diskCache = ImageDiskCache.open(context,
				ImageDiskCache.getCacheFile(context, "thumbnails"),
				8 * 1024 * 1024);

	}

	public static ImageLoader getInstance(Context context) {
		// The UI-thread check matters because uiHandler is created with no looper argument during
		// construction, so it binds to the constructing thread's looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}

		if (appContext == null) {
			appContext = context.getApplicationContext();
		}

		if (instance == null) {
			instance = new ImageLoader(appContext);
		}
		return instance;
	}

	private Handler workerHandler;
	private Stack<LoadTask> taskStack = new Stack<ImageLoader.LoadTask>();
	private Queue<LoadTask> pendingQueue = new LinkedList<ImageLoader.LoadTask>();
	private boolean idle = true;
	private ImageView currentView;
	private String currentUrl;
	private Bitmap pendingBitmap;
	private boolean crossFade = true;

	class LoadHandler extends Handler {

		public LoadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			Bitmap data = null;
			switch (msg.what) {
			case 1:
				if (msg.obj != null && msg.obj instanceof LoadTask) {
					LoadTask task = (LoadTask) msg.obj;
					String url = task.url;
					if (url == null) {
						return;
					}
					// try to obtain the image from the disk cache first
					data = diskCache != null ? diskCache.getBitmap(url) : null;
					if (data == null) {
						// not cached: decode the full-size file, sampled down
						// by its size
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(task.url, opts);

						// Scales by the ARGB byte size over 2,000,000. A 2000x1500 image gives 6,
						// which the decoder lowers to the power of two 4. Anything under about
						// 500,000 pixels gives 0 or 1 and is decoded full size.
						opts.inSampleSize = opts.outHeight * opts.outWidth * 4
								/ 2000000;
						opts.inJustDecodeBounds = false;
						data = BitmapFactory.decodeFile(task.url, opts);
						if (task.thumbWidth != 0 && task.thumbHeight != 0) {
							data = ThumbnailUtils.extractThumbnail(data,
									task.thumbWidth, task.thumbHeight, 2);
							crossFade = true;
						}
					}

					if (data != null) {
						if (task.thumbWidth != 0 && task.thumbHeight != 0) {
							// Memory keys join url, width and height with no separator, e.g.
							// "a.jpg", 100, 80 gives "a.jpg10080", the same key display looks up.
							if (memoryCache
									.get(task.url + task.thumbWidth
											+ task.thumbHeight) == null) {
								memoryCache.put(task.url
										+ task.thumbWidth + task.thumbHeight, data);
							}
						} else {
							if (memoryCache.get(task.url) == null) {
								memoryCache.put(task.url, data);
							}
						}
					}
				}

				break;
			case 3:
				Looper.myLooper().quit();
				return;
			default:
				return;
			}

			if (uiHandler != null) {
				Message ui = uiHandler.obtainMessage(2, data);
				uiHandler.sendMessage(ui);
			}
		}
	}

	private Handler uiHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg != null && msg.what == 2) {
				// Only one task is in flight at a time, so the head of the queue is the task this
				// result belongs to.
				LoadTask task = pendingQueue.remove();
				if (task != null) {
					if (task.view != null) {
						if (task.view.getTag() != null) {
							if (task.url != null) {
								if (msg.obj instanceof Bitmap) {
									Bitmap bmp = (Bitmap) msg.obj;
									if (bmp != null) {
										if (task.url
												.equals((String) task.view
														.getTag())) {
											// check if the task.url matches
											// tag
											applyBitmap(task.view, bmp,
													crossFade);
											crossFade = false;
										}
									}
								}
							}
						}
					}
				}
			}

			// Marked idle after every message, even with a null result, so one failed decode does
			// not stall the stack.
			idle = true;
			if (workerHandler != null) {
				dispatchNext();
			}
		};
	};

	/**
	 * 
	 * @param view
	 * @param resId
	 */
	public void display(ImageView view, String url, int resId,int thumbWidth, int thumbHeight)
			throws IOException {
		if (view == null) {
			return;
		}

		currentView = view;
		currentUrl = url;

		// A non-negative resId sets a placeholder background only if none is set, and clears any
		// previous image so a recycled view shows no stale picture.
		if (resId >= 0) {
			if (view.getBackground() == null) {
				view.setBackgroundResource(resId);
			}
			view.setImageDrawable(null);
		}

		if (url == null || url.equals("")) {
			return;
		}

		// The tag records the latest url for this view; uiHandler drops results for older urls.
		view.setTag(url);

		pendingBitmap = memoryCache.get(url + thumbWidth+ thumbHeight);// 缩略图有否在内存中

		// Has memory cache.
		if (pendingBitmap != null) {
			applyBitmap(view, pendingBitmap, false);
			return;
		}

		String path = getCachePath(url);
		if (path == null) {
			return;
		}

		enqueue(new LoadTask(view, url, path, resId, thumbWidth, thumbHeight));
	}

	public void enqueue(LoadTask task) {
		Iterator<LoadTask> taskIterator = taskStack.iterator();
		while (taskIterator.hasNext()) {
			LoadTask curTask = taskIterator.next();
			// Drops older waiting tasks for the same view, so the view loads only its latest url;
			// a task already sent to the worker is no longer in the stack and still completes.
			if (curTask.view == task.view) {
				taskIterator.remove();
			}
		}
		// Last in, first out: the most recently requested image is loaded next.
		taskStack.push(task);
		dispatchNext();
	}

	private void dispatchNext() {
		if (workerHandler == null) {
			HandlerThread ht = new HandlerThread("image_loader");
			ht.start();
			workerHandler = new LoadHandler(ht.getLooper());
		}
		if (idle && taskStack.size() > 0) {
			LoadTask nextTask = taskStack.pop();
			Message message = workerHandler.obtainMessage(1, nextTask);
			workerHandler.sendMessage(message);
			idle = false;
			pendingQueue.add(nextTask);
		}
	}

	private void applyBitmap(ImageView view, Bitmap bitmap,
			boolean crossFade) {
		if (crossFade) {
			TransitionDrawable drawables = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(Color.TRANSPARENT),
							new BitmapDrawable(bitmap) });
			drawables.setCrossFadeEnabled(true);
			view.setImageDrawable(drawables);
			drawables.startTransition(300);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	public String getCachePath(String url) {
		// A url with no '.' yields null and display does not load it; otherwise the cache name
		// keeps the url's extension.
		int index = url.lastIndexOf('.');
		if (index == -1) {
			return null;
		}

		return appContext.getCacheDir().toString() + "/" + FileNameUtil.toFileName(url)
				+ url.substring(index);
	}
}
