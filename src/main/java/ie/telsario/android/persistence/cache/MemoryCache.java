package ie.telsario.android.persistence.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Entry sizes come from the sizeOf override supplied by the creator. LiveATCacheManager uses
 * kilobytes.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

    /**
     * Maximum memory cache size in kilobytes (8MB).
     */
    public static final int MAX_MEMORY_CACHE_SIZE = 8192;

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Inserts bitmap into memory cache
     * @param id
     * @param bitmap
     */
    public void addBitmapToCache(String id, Bitmap bitmap) {
        put(id, bitmap);
    }

    /**
     * Gets bitmap from memory cache, if it exists
     * @param id
     * @return
     */
    public Bitmap getBitmapFromCache(String id) {
        return get(id);
    }

    /**
     * Determines if bitmap is in cache
     * @param id
     * @return
     */
    public boolean isInCache(String id) {
        // Uses get, so a check also counts as an access and refreshes the entry's LRU position.
        return get(id) != null;
    }
}
