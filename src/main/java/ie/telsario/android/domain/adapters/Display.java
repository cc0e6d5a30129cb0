/*
 * Exposes screen height and width as integers; SystemConfig compares them to decide the
 * orientation text.
 */
package ie.telsario.android.domain.adapters;

public interface Display {

    int getHeight();

    int getWidth();
}
