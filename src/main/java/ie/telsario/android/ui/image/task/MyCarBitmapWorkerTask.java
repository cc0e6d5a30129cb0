package ie.telsario.android.ui.image.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.ui.image.decode.ImageDecoder;
import ie.telsario.android.util.MemoryHelper;

/**
 * This class is responsible for downloading a My Car image from CWS and load to the image view.
 */
public class MyCarBitmapWorkerTask extends BitmapWorkerTask {

	private CwsClient cwsClient;
	
	public MyCarBitmapWorkerTask(final ATCacheManager cache, ImageView imageView, CwsClient cwsClient) {
		super(cache, imageView);
		this.cwsClient = cwsClient;
		
	}


	/**
	 * Returns the cached My Car bitmap, or downloads it if it is not cached.
	 */
	@Override
	protected Bitmap doInBackground(ImageModel... params) {
		// Same order as the base class: memory cache first, then download.
		imageModel = params[0];
		Bitmap bitmap = ImageDownloadHelper.getBitmapFromCache(cache,
				imageModel.getFileCacheName());
		
		if (bitmap == null) {
			bitmap = getDownloadedBitmap();
		}
		return bitmap;
	}


	/**
	 * Downloads the My Car image by calling the appropriate endpoint from {@link CwsClient}. The image is downloaded 
	 * and returned as a Bitmap. 
	 */
	@Override
	protected Bitmap getDownloadedBitmap() {
		Bitmap bitmap = null;
		try {
			// The model's url is handed to CwsClient, so the model's own http client may be null
			// here.
			final AutotraderHttpResponse httpResponse = cwsClient.getMyCarImage(imageModel.getUrl());
			if (httpResponse != null) {
				bitmap = ImageDecoder.decodeStream(httpResponse.getInputStream());

			}
			
		} catch (final OutOfMemoryError e) {
			// Running out of memory flushes the cache. Service error responses and network
			// failures also return null, leaving the placeholder in place.
			MemoryHelper.logMemoryToCrashlytics();
			cache.flush();
		} catch (CwsErrorResponseException e) {
		
		} catch (NetworkCommunicationException e) {
		}
		return bitmap;
	}
}
