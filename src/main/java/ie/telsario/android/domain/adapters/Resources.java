/*
 * Exposes display metrics and boolean resource lookups by integer id without handing out the
 * platform class.
 */
package ie.telsario.android.domain.adapters;

public interface Resources {

    DisplayMetrics getDisplayMetrics();

    boolean getBoolean(int id);
}
