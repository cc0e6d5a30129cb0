/*
 * Declares network type and subtype codes as integers; NetworkInfo implements it and returns 0
 * when no information exists.
 */
package ie.telsario.android.domain.adapters;

public interface TraderNetworkInfo {

    int getType();

    int getSubtype();
}
