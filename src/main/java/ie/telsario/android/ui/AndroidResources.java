/*
 * Gives the pixel width and height used for saved vehicle images.
 */
package ie.telsario.android.ui;

public interface AndroidResources {

    public int getSavedVehicleImageWidth();

    public int getSavedVehicleImageHeight();

}
