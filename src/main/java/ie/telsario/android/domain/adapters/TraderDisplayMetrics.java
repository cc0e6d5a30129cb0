/*
 * Adapts the platform display metrics object to DisplayMetrics by reading its density and
 * densityDpi fields on each call, so later changes to the wrapped object show through.
 */
package ie.telsario.android.domain.adapters;

public class TraderDisplayMetrics implements DisplayMetrics {

    private final android.util.DisplayMetrics displayMetrics;

    public TraderDisplayMetrics(android.util.DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    @Override
    public float getDensity() {
        return displayMetrics.density;
    }

    @Override
    public int getDensityDpi() {
        return displayMetrics.densityDpi;
    }
}
