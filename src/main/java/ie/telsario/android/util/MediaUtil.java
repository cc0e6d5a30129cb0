package ie.telsario.android.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ie.telsario.android.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for images shown on screen and shared with other apps.
 */
public abstract class MediaUtil {

    /**
     * Shows the drawable in the view with the given id under root: as the image of an ImageView,
     * otherwise as the view's background. A missing view is ignored. Running out of memory while
     * decoding leaves the view without the image.
     */
    public static void setBackground(View root, int drawableId, int viewId) {
        if (root == null) {
            return;
        }
        final View target = root.findViewById(viewId);
        if (target == null) {
            return;
        }
        try {
            if (target instanceof ImageView) {
                ((ImageView) target).setImageResource(drawableId);
            } else {
                target.setBackgroundResource(drawableId);
            }
        } catch (OutOfMemoryError e) {
            MemoryHelper.logMemoryToCrashlytics();
        }
    }

    /**
     * Writes the image bytes to fileName in the app's cache directory, which the share
     * FileProvider serves, replacing any earlier file of that name.
     *
     * @return the absolute path of the written file, or null when it could not be written
     */
    public static String shareImageData(Context context, String fileName, byte[] imageData) {
        if (context == null || imageData == null) {
            return null;
        }
        final File file = new File(context.getCacheDir(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(imageData);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogFactory.e("Unable to write the shared image", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
