package ie.telsario.android.util;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public abstract class ATCollectionUtils {

    /**
     * True when the collection is non-null and holds at least one element.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * The number of elements, with a null collection counting as 0.
     */
    public static int getSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
