/*
 * Loads a bitmap from the local file path held in the model's url and never reads the cache. Its
 * null cache makes the parent's cache add a no-op.
 */
package ie.telsario.android.ui.image.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ie.telsario.android.ui.image.decode.ImageDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileBitmapWorkerTask extends BitmapWorkerTask {

	public FileBitmapWorkerTask(ImageView imageView) {
		super(null, imageView);
	}

	@Override
	protected Bitmap doInBackground(ImageModel... params) {
		imageModel = params[0];

		// The url of the model is a local file path
		File file = new File(imageModel.getUrl());
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			bitmap = ImageDecoder.decodeStream(fis);
		} catch (FileNotFoundException e) {
		} finally {
			// A missing file leaves fis and bitmap null; otherwise the stream is closed even if
			// decoding fails.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
}
