/*
 * Adapts the platform Resources to the Resources interface, wrapping display metrics in a new
 * TraderDisplayMetrics and passing boolean lookups straight through.
 */
package ie.telsario.android.domain.adapters;

public class TraderResources implements Resources {

    private final android.content.res.Resources resources;

    public TraderResources(android.content.res.Resources resources) {
        this.resources = resources;
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // A new wrapper is made on each call; it reads the metrics object's fields only when
        // asked.
        return new TraderDisplayMetrics(resources.getDisplayMetrics());
    }

    @Override
    public boolean getBoolean(int id) {
        return resources.getBoolean(id);
    }
}
