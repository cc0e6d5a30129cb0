package ie.telsario.android.persistence.cache;

/**
 * Bitmap cache keyed by image id. Values are wrapped in ProxyBitmap, whose getBitmap returns a
 * plain Object.
 */
public interface ATCacheManager
{
    /**
     * Inserts bitmap into cache if it does not already exist
     * @param id
     * @param proxyBitmap
     */
    void addBitmapToCache(String id, ProxyBitmap proxyBitmap);

    /**
     * Gets bitmap from cache based on image ID, if it exists
     * @param imageId
     * @return
     */
    ProxyBitmap getBitmapFromCache(String imageId);

    /**
     * Empties cache
     */
    void flush();

    /**
     * Replaces bitmap in the cache
     * @param id
     * @param proxyBitmap
     */
    void replaceBitmap(String id, ProxyBitmap proxyBitmap);
}
