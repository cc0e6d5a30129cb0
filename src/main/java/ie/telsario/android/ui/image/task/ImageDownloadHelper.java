package ie.telsario.android.ui.image.task;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.persistence.cache.LiveProxyBitmap;
import ie.telsario.android.persistence.cache.ProxyBitmap;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.ui.image.task.BitmapWorkerTask.AsyncDrawable;
import ie.telsario.android.util.MemoryHelper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This helper class is used to load the image into an ImageView. It provides
 * functionality to load an image from many different sources such as a
 * file-system, a server and a dao. It takes advantage of the AsyncTask to
 * prevent the UI from being blocked while the image is being loaded. It also
 * caches the image in memory to provide some optimisation. Interesting to note
 * is that this class is abstract but only because it was intended to never be
 * instantiated. The reason for this is because all the methods in this class
 * are static.
 */
public abstract class ImageDownloadHelper {

	private static final ThreadPoolExecutor THREAD_POOL;

	static {
		// There are 16 core threads when memory is plentiful, else 8. Further tasks wait in an
		// unbounded queue until a core thread is free, so no queued task is dropped unrun.
		int corePoolSize = MemoryHelper.MEMORY_STRATEGY == MemoryHelper.MemoryStrategy.PLENTY ? 16 : 8;
		THREAD_POOL = new ThreadPoolExecutor(corePoolSize, 64, 1, TimeUnit.SECONDS,
				new LinkedBlockingQueue(), new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	/**
	 * Returns the started task, or null when the view is already loading the same url.
	 */
	public static BitmapWorkerTask loadBitmap(final ATCacheManager cache, final ImageModel whatToLoad,
			final ImageView imageView,
			final Resources res,
			final Bitmap dummy) {

		BitmapWorkerTask bitmapWorkerTask = null;

		if (cancelPotentialWork(whatToLoad, imageView)) {
			bitmapWorkerTask = new BitmapWorkerTask(cache, imageView);
			// The AsyncDrawable must be set before execution starts, because onPostExecute checks
			// the view's drawable to decide whether this task is still current.
			imageView.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(res, dummy,
					bitmapWorkerTask, whatToLoad.getUrl()));
			bitmapWorkerTask.executeOnExecutor(THREAD_POOL, whatToLoad);
		}

		return bitmapWorkerTask;
	}

	public static void loadBitmapFromDAO(final ATCacheManager cache, final ImageModel whatToLoad, final VehicleDAO dao,
			final ImageView imageView,
			final Resources res,
			final Bitmap dummy) {
		if (cancelPotentialWork(whatToLoad, imageView)) {
			// Lookup order is memory cache, then stored image data, then network. The model must
			// be a GarageImageModel.
			final BitmapWorkerTask bitmapWorkerTask = new GarageBitmapWorkerTask(cache, imageView, dao);
			final AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(res, dummy,
					bitmapWorkerTask, whatToLoad.getUrl());
			imageView.setImageDrawable(asyncDrawable);
			bitmapWorkerTask.executeOnExecutor(THREAD_POOL, whatToLoad);
		}
	}
	
	public static void loadBitmapFromCws(final ATCacheManager cache, final CwsClient cwsClient, final ImageModel whatToLoad,
			final ImageView imageView,
			final Resources res,
			final Bitmap dummy) {
		if (cancelPotentialWork(whatToLoad, imageView)) {
			// Downloads through CwsClient rather than the model's http client.
			final BitmapWorkerTask bitmapWorkerTask = new MyCarBitmapWorkerTask(cache, imageView, cwsClient);
			final AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(res, dummy,
					bitmapWorkerTask, whatToLoad.getUrl());
			imageView.setImageDrawable(asyncDrawable);
			bitmapWorkerTask.executeOnExecutor(THREAD_POOL, whatToLoad);
		}
	}
	
	public static void loadBitmapFromFile(final ImageModel whatToLoad, final ImageView imageView, final Resources res,
			final Bitmap dummy) {
		if (cancelPotentialWork(whatToLoad, imageView)) {
			// The model's url must be a local file path. Results are not cached.
			final BitmapWorkerTask bitmapWorkerTask = new FileBitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(res, dummy,
					bitmapWorkerTask, whatToLoad.getUrl());
			imageView.setImageDrawable(asyncDrawable);
			bitmapWorkerTask.executeOnExecutor(THREAD_POOL, whatToLoad);
		}
	}

	public static void addBitmapToCache(final ATCacheManager cache,
			final String url, final Bitmap bitmap) {
		// A null cache, as used by file loads, makes this a no-op.
		if (cache != null) {
			cache.addBitmapToCache(url, new LiveProxyBitmap(bitmap));
		}
	}

	public static void replaceBitmapInCache(final ATCacheManager cache,
			final String url, final Bitmap bitmap) {
		if (cache != null) {
			cache.replaceBitmap(url, new LiveProxyBitmap(bitmap));
		}
	}

	public static Bitmap getBitmapFromCache(final ATCacheManager cache,
			final String url) {
		// Returns null when there is no cache or on a miss.
		if (cache == null) {
			return null;
		}
		final ProxyBitmap proxyBitmap = cache.getBitmapFromCache(url);
		if (proxyBitmap != null) {
			return (Bitmap) proxyBitmap.getBitmap();
		}
		return null;
	}

	/**
	 * Returns false when the view is already loading the same url, so no duplicate task starts. A
	 * task for a different url is cancelled with interruption. It also returns true when the view
	 * has no AsyncDrawable or its task has been collected.
	 */
	public static boolean cancelPotentialWork(final ImageModel whatToLoad, final ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		final String url = getTaskUrl(imageView);
		if (bitmapWorkerTask != null && url != null && !bitmapWorkerTask.isCancelled()) {
			if (!url.equals(whatToLoad.getUrl())) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	public static BitmapWorkerTask getBitmapWorkerTask(
			final ImageView imageView) {
		// Returns null for a null view, a drawable that is not an AsyncDrawable, or a task that
		// has already been collected.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapWorkerTask.AsyncDrawable) {
				final BitmapWorkerTask.AsyncDrawable bitmapDrawable = (AsyncDrawable) drawable;
				return bitmapDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	public static String getTaskUrl(final ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapWorkerTask.AsyncDrawable) {
				final BitmapWorkerTask.AsyncDrawable bitmapDrawable = (AsyncDrawable) drawable;
				return bitmapDrawable.getUrl();
			}
		}
		return null;
	}

	public static void cancelTask(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			// A cancelled task will not update the view or the cache.
			bitmapWorkerTask.cancel(true);
		}
	}

}
