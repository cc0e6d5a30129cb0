/*
 * Contract for views that show, and hide with or without animation.
 */
package ie.telsario.android.ui;

public interface AnimatedHideable {

    void show();

    void hide(boolean animated);
}
