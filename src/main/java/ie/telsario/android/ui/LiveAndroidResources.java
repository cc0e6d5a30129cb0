/*
 * Implements AndroidResources by reading the saved vehicle image dimensions from Android
 * Resources, which getDimensionPixelSize converts to whole pixels. The wrapped Resources is also
 * exposed through getResources.
 */
package ie.telsario.android.ui;

import android.content.res.Resources;

import merlin.search.android.R;

public class LiveAndroidResources implements AndroidResources {

    private final Resources resources;

    public LiveAndroidResources(Resources resources) {
        this.resources = resources;
    }

    @Override
    public int getSavedVehicleImageWidth() {
        return resources.getDimensionPixelSize(R.dimen.saved_vehicle_image_width);
    }

    @Override
    public int getSavedVehicleImageHeight() {
        return resources.getDimensionPixelSize(R.dimen.saved_vehicle_image_height);
    }

    public Resources getResources() {
        return resources;
    }
}
