package ie.telsario.android.host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * The host's BitmapFactory, as on a device: a resource that is no bitmap decodes to null (the app
 * passes view ids as placeholder images), where Robolectric's own legacy shadow throws. In native
 * graphics mode the host decodes through Robolectric's native BitmapFactory, which already does so.
 */
@Implements(value = BitmapFactory.class, shadowPicker = DeviceBitmapFactoryShadow.Picker.class)
public class DeviceBitmapFactoryShadow extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        try {
            return ShadowBitmapFactory.decodeResource(res, id, options);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** This shadow in legacy graphics mode, Robolectric's native one in native graphics mode. */
    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(DeviceBitmapFactoryShadow.class, ShadowNativeBitmapFactory.class);
        }
    }
}
