package ie.telsario.android.persistence.cache;

/**
 * Wraps a bitmap as Object. Callers cast it, and LiveATCacheManager expects an android Bitmap.
 */
public interface ProxyBitmap {


    /**
     * Get the concrete bitmap implementation.
     * 
     * @return
     */
	Object getBitmap();

}
