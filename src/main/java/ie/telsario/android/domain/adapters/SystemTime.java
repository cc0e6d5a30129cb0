/*
 * Supplies the current time in milliseconds through an interface instead of a direct clock call.
 */
package ie.telsario.android.domain.adapters;

public interface SystemTime {

    long currentTimeMillis();
}
