package ie.telsario.android.ui.image.task;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.widget.ImageView;

import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.ui.image.decode.ImageDecoder;
import ie.telsario.android.util.MemoryHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * This {@link AsyncTask} is used by the {@link ImageDownloadHelper} to perform
 * some of the image loading and UI updates on a background thread. Subclasses
 * can load bitmaps from different types of sources; for instance,
 * {@link FileBitmapWorkerTask} retrieves the bitmap from the filesystem. Note
 * that this class is designed to load from an http connection by default, but
 * it can be overridden to retrieve from other sources.
 */
public class BitmapWorkerTask extends AsyncTask<ImageModel, Void, Bitmap> {
	/**
	 * The view is held weakly, so a pending task does not keep a discarded view alive. It may be
	 * null by the time the result arrives.
	 */
	protected final WeakReference<ImageView> imageViewReference;
	protected final ATCacheManager cache;
	protected ImageModel imageModel;
	private boolean fromCache;

	public BitmapWorkerTask(final ATCacheManager cache, final ImageView imageView) {
		this.cache = cache;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(ImageModel... params) {
		// Only the first model is used. The cache key is getFileCacheName, which falls back to the
		// url.
		imageModel = params[0];
		Bitmap bitmap = ImageDownloadHelper.getBitmapFromCache(cache,
				imageModel.getFileCacheName());
		fromCache = bitmap != null;
		
		LogFactory.i("####### is form cache");
		if (bitmap == null) {
			bitmap = getDownloadedBitmap();
		}
		return bitmap;
	}

	/**
	 * Performs the task of downloading a bitmap. The default behaviour of
	 * {@link BitmapWorkerTask} is to attempt to connect to a remote resource
	 * described by a URL. This behaviour can be overridden to perform other
	 * actions to retrieve the image.
	 */
	protected Bitmap getDownloadedBitmap() {
		Bitmap bitmap = null;
		try {
			AutotraderHttpResponse httpResponse = imageModel.getHttpClient().get(
					imageModel.getUrl());
			LogFactory.i("################"+imageModel.getUrl());

			if (httpResponse != null) {
				bitmap = ImageDecoder.decodeStream(httpResponse.getInputStream());
			}
		} catch (final IOException e) {
		} catch (final OutOfMemoryError e) {
			// Running out of memory flushes the cache and returns null. An IOException also
			// returns null, so the placeholder stays.
			MemoryHelper.logMemoryToCrashlytics();
			cache.flush();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {

		// A cancelled task never touches the cache or the view.
		if (isCancelled()) {
			bitmap = null;
		}

		if (bitmap != null) {
			if (!fromCache && imageModel.shouldRotate()) {
				bitmap = rotateImage(bitmap, imageModel.getOrientation());
			}
			ImageDownloadHelper.addBitmapToCache(cache,
					imageModel.getFileCacheName(), bitmap);

			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = ImageDownloadHelper
					.getBitmapWorkerTask(imageView);
			// The result is applied only if the view's AsyncDrawable still points at this task. A
			// view reused for another image holds a newer task, so stale results are dropped.
			if (this == bitmapWorkerTask && imageView != null) {
				if (imageModel.getAnimation() != null) {
					imageView.startAnimation(imageModel.getAnimation());
				}
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Maps an EXIF orientation to clockwise degrees. Any other value, including -1 and flips,
	 * rotates by 0. A null input returns null.
	 */
	public static Bitmap rotateImage(Bitmap myBitmap, int imageRotation) {
		Bitmap rotatedBitmap = null;
		if (myBitmap != null) {
			int angle = 0;
			switch (imageRotation) {

			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}

			Matrix mat = new Matrix();
			mat.postRotate(angle);
			rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0,
					myBitmap.getWidth(), myBitmap.getHeight(), mat, true);
		}
		return rotatedBitmap;
	}

	/**
	 * A static {@link BitmapDrawable} that holds a reference to its associated
	 * BitmapWorkerTask
	 */
	static public class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;
		private final String url;

		/**
		 * The placeholder bitmap is shown while the task runs. The url lets cancelPotentialWork
		 * see whether the view is already loading the same image. The task is held weakly.
		 */
		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask, String url) {
			super(res, bitmap);
			this.url = url;
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public String getUrl() {
			return url;
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
	
	public ImageModel getImageModel() {
		return imageModel;
	}

}
