/*
 * Finds a garage image by trying three sources in order: the memory cache keyed by the plain url,
 * the bytes stored in the DAO for the advert, then the parent's HTTP download. The first non-null
 * bitmap wins.
 */
package ie.telsario.android.ui.image.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.ui.image.decode.ImageDecoder;
import ie.telsario.android.util.MemoryHelper;

public class GarageBitmapWorkerTask extends BitmapWorkerTask {

	private final VehicleDAO dao;

	public GarageBitmapWorkerTask(final ATCacheManager cache, final ImageView imageView, final VehicleDAO dao) {
		super(cache, imageView);
		this.dao = dao;
	}

	@Override
	protected Bitmap doInBackground(ImageModel... params) {
		imageModel = params[0];
		Bitmap bitmap = ImageDownloadHelper.getBitmapFromCache(cache, imageModel.getUrl());
		if (bitmap == null) {
			bitmap = getBitmapFromDB();
		}
		if (bitmap == null) {
			bitmap = getDownloadedBitmap();
		}
		return bitmap;
	}

	private Bitmap getBitmapFromDB() {
		// The cast requires the model passed to execute to be a GarageImageModel; any other
		// ImageModel throws ClassCastException.
		byte[] bytes = dao.getImageData(((GarageImageModel) imageModel).getAdvertId());
		if (bytes != null) {
			try {
				return ImageDecoder.decodeBytes(bytes);
			} catch (OutOfMemoryError e) {
				MemoryHelper.logMemoryToCrashlytics();
				cache.flush();
			}
		}
		return null;
	}

}
