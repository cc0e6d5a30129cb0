/*
 * Decodes bitmaps through BitmapFactory from a stream, a byte array or a file descriptor. Every
 * method is static synchronized, so decodes run one at a time on the class lock. decodeFile
 * decodes twice: once for the bounds only, then with a power-of-two sample size.
 */
package ie.telsario.android.ui.image.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;
import java.io.InputStream;

public class ImageDecoder {

	public synchronized static Bitmap decodeStream(InputStream inputStream) {
		return BitmapFactory.decodeStream(inputStream, null, null);
	}

	public synchronized static Bitmap decodeBytes(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
	}

	public synchronized static Bitmap decodeFromDescriptor(
			FileDescriptor fileDescriptor) {
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, null);
	}

	public synchronized static Bitmap decodeFile(byte[] bytes) {
		// Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled in here; no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		// Find the correct scale value. It should be the power of 2.
		int REQUIRED_WIDTH = 1024;
		int REQUIRED_HEIGHT = 768;
		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		int scale = 1;
		// The scale doubles until both sides fit. A 3000x2000 image fails at 1 and at 2 (1500 >
		// 1024), then stops at 4 (750x500).
		while (true) {
			if (width_tmp / scale <= REQUIRED_WIDTH
					&& height_tmp / scale <= REQUIRED_HEIGHT) {
				break;
			}
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options2);
	}

}
