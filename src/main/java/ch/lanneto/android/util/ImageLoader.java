/*
 * Decoding runs in AsyncTasks on the shared thread pool, and each ImageView's tag holds the task
 * last started for it, so a result reaches a view only while that task is still its tag. Finished
 * bitmaps go into an LruCache held by a retained fragment, which addImageCache must attach before
 * anything is cached. setPauseWork holds every worker before it decodes, using one shared lock.
 */
package ch.lanneto.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * Loads images off the main thread and sets them on ImageViews once ready. Subclasses decode the
 * image for a piece of data in processBitmap; the results are kept in a memory cache keyed by the
 * data's string form.
 */
public abstract class ImageLoader {

	private static final String CACHE_FRAGMENT_TAG = "ImageLoaderCache";
	private static final int FADE_IN_TIME = 200;

	private final Resources resources;
	private final int imageSize;
	private boolean fadeInBitmap = true;
	/**
	 * Null until addImageCache runs; until then every load decodes afresh and nothing is stored.
	 */
	private LruCache<String, Bitmap> memoryCache;

	private final Object pauseWorkLock = new Object();
	/**
	 * Read and written only under pauseWorkLock; workers wait on that lock while it is true.
	 */
	private boolean pauseWork = false;

	public ImageLoader(Context context, int imageSize) {
		this.resources = context.getResources();
		this.imageSize = imageSize;
	}

	public int getImageSize() {
		return imageSize;
	}

	/**
	 * Runs on a worker thread; returns the bitmap for the data, or null for none.
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Sets a cached bitmap at once, otherwise starts a load whose result is dropped if the view has
	 * since been given other data.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		// Data whose string forms match share one cache entry and count as the same pending load.
		String key = String.valueOf(data);
		Bitmap bitmap = memoryCache != null ? memoryCache.get(key) : null;
		if (bitmap != null) {
			// Clearing the tag makes any task still running for this view drop its result in
			// onPostExecute.
			imageView.setTag(null);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A task for the same key is left running; one for other data is cancelled with
		// interruption, which also ends a worker waiting on the pause lock.
		Object pending = imageView.getTag();
		if (pending instanceof BitmapWorkerTask) {
			if (key.equals(((BitmapWorkerTask) pending).key)) {
				return;
			}
			((BitmapWorkerTask) pending).cancel(true);
		}
		BitmapWorkerTask task = new BitmapWorkerTask(data, key, imageView);
		// The tag is set before execution so onPostExecute can compare against it.
		imageView.setTag(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeInBitmap = fadeIn;
	}

	/**
	 * While paused, workers wait before decoding, e.g. while a list flings.
	 */
	public void setPauseWork(boolean pauseWork) {
		// Clearing the flag wakes every worker waiting in doInBackground.
		synchronized (pauseWorkLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				pauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Keeps a memory cache of the given fraction of the app's memory in a retained fragment, so it
	 * survives configuration changes.
	 */
	public void addImageCache(FragmentManager fragmentManager, float memoryFraction) {
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(CACHE_FRAGMENT_TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			// commitAllowingStateLoss lets this run even after the activity has saved its state.
			fragmentManager.beginTransaction().add(retainFragment, CACHE_FRAGMENT_TAG).commitAllowingStateLoss();
		}
		// A retained fragment found again keeps its earlier cache, so the size is fixed only the
		// first time.
		if (retainFragment.cache == null) {
			// Capacity is in kilobytes, e.g. fraction 0.125 with a 64 MB heap gives 67108864 ×
			// 0.125 / 1024 = 8192.
			int cacheSizeInKilobytes = Math.round(memoryFraction * Runtime.getRuntime().maxMemory() / 1024);
			retainFragment.cache = new LruCache<String, Bitmap>(cacheSizeInKilobytes) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Entries weigh their size in kilobytes, e.g. a 100 × 100 ARGB_8888 bitmap is
					// 40000 bytes, so 39; anything under 1 KB counts as 1 so that no entry is
					// free.
					int bytes = AndroidReleaseUtils.hasHoneycombMR1OrLater() ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
					return Math.max(1, bytes / 1024);
				}
			};
		}
		memoryCache = retainFragment.cache;
	}

	private void setImageDrawable(ImageView imageView, Bitmap bitmap) {
		// Fades from transparent to the bitmap over FADE_IN_TIME milliseconds.
		if (fadeInBitmap) {
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(resources, bitmap) });
			imageView.setImageDrawable(transition);
			transition.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final Object data;
		private final String key;
		private final ImageView imageView;

		BitmapWorkerTask(Object data, String key, ImageView imageView) {
			this.data = data;
			this.key = key;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (pauseWorkLock) {
				// Also leaves the loop once cancelled; an interrupt while waiting ends the task
				// with no bitmap.
				while (pauseWork && !isCancelled()) {
					try {
						pauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			// A task cancelled after the wait skips decoding.
			Bitmap bitmap = isCancelled() ? null : processBitmap(data);
			// Cached even when the view has moved on, so a later request for the same key is a
			// cache hit.
			if (bitmap != null && memoryCache != null) {
				memoryCache.put(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A view that has since been given other data keeps that data's result.
			if (imageView.getTag() != this) {
				return;
			}
			imageView.setTag(null);
			// A null bitmap leaves the view's current image in place.
			if (bitmap != null) {
				setImageDrawable(imageView, bitmap);
			}
		}
	}

	/**
	 * Holds the memory cache across configuration changes.
	 */
	public static class RetainFragment extends Fragment {
		LruCache<String, Bitmap> cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this fragment instance, and with it the cache, when the activity is recreated.
			setRetainInstance(true);
		}
	}
}
