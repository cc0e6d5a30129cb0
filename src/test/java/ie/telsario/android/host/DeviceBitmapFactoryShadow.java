package ie.telsario.android.host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The host's BitmapFactory, as on a device: a resource that is no bitmap decodes to null (the app
 * passes view ids as placeholder images), where Robolectric's own shadow throws.
 */
@Implements(BitmapFactory.class)
public class DeviceBitmapFactoryShadow extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        try {
            return ShadowBitmapFactory.decodeResource(res, id, options);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
