/*
 * Exposes screen density both as a scale factor and as dots per inch, reached through
 * Resources.getDisplayMetrics.
 */
package ie.telsario.android.domain.adapters;

public interface DisplayMetrics {

    float getDensity();

    int getDensityDpi();
}
