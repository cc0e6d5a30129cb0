/*
 * Lets a fragment get a photo from the gallery or the camera through one chooser, with the result
 * returned to the fragment under request code SELECT_PHOTO. A camera capture lands in the fixed
 * file from getTempFile. isNotEmpty tells whether a file holds any data, which a caller can use to
 * check that file.
 */
package ie.telsario.android.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ATIntentPicker {
	/**
	 * Request code that the fragment's onActivityResult must match.
	 */
	public static final int SELECT_PHOTO = 555;

	public static void startPicker(Fragment context) {
		Intent selectGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The camera writes to one fixed temp file, so each capture replaces the previous one. It
		// gets a content URI, as a file URI may not leave the app.
		Uri output = FileProvider.getUriForFile(context.requireContext(), "ie.telsario.shareFileProvider", getTempFile());
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Intent chooserIntent = Intent.createChooser(selectGalleryIntent, "Select a photo");
		// The gallery pick is the chooser's main target, and the camera intent is offered beside
		// it as an extra initial choice.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePictureIntent });
		context.startActivityForResult(chooserIntent, SELECT_PHOTO);
	}

	public static File getTempFile() {
		return new File(Environment.getExternalStorageDirectory(), "tempimage.jpg");
	}

	public static boolean isNotEmpty(File file) {
		boolean isContentAvailable = false;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		try {
			inputStreamReader = new InputStreamReader(new FileInputStream(file.getAbsolutePath()), "UTF-8");
			reader = new BufferedReader(inputStreamReader);

			// Any byte at all makes readLine return a line, even an empty one. The result is
			// therefore true for every readable file of one byte or more and false for a zero-byte
			// file.
			isContentAvailable = reader.readLine() != null;
		} catch (IOException e) {
			// unreadable file counts as empty
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignored
				}
			}

		}
		return isContentAvailable;
	}
}
