package ie.telsario.android.persistence.cache;

import android.content.Context;
import android.graphics.Bitmap;

import ie.telsario.android.util.MemoryHelper;

/**
 * Memory cache in front of disk cache. Reads fall back from memory to disk, and writes go to both.
 */
public class LiveATCacheManager implements ATCacheManager {

    private final DiskCache diskCache;
    private final MemoryCache memoryCache;

    public LiveATCacheManager(Context context) {
        //create disk cache
        diskCache = new DiskCache(context);
        //create memory cache
        memoryCache = createMemoryCache();
    }

    private MemoryCache createMemoryCache() {
        // Use 1/8th of the maximum heap, up to MAX_MEMORY_CACHE_SIZE, for this memory cache.
        final int memClass = Math.min(MemoryCache.MAX_MEMORY_CACHE_SIZE, (int) (MemoryHelper.MAX_HEAP_IN_KB / 8));
        return new MemoryCache(memClass) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as maxSize, kilobytes. Otherwise LruCache counts every
                // entry as 1.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Inserts bitmap into cache if it does not already exist
     * @param id
     * @param proxyBitmap
     */
    @Override
    public void addBitmapToCache(String id, ProxyBitmap proxyBitmap) {
        // The proxy must hold an android Bitmap, or this cast throws ClassCastException.
        Bitmap bitmap = (Bitmap)proxyBitmap.getBitmap();
        if (bitmap != null) {
            addToCache(bitmap, id);
        }
    }

    /**
     * Adds bitmap to memory and disk cache (if necessary)
     * @param bitmap
     * @param id
     */
    private void addToCache(Bitmap bitmap, String id) {

        if(memoryCache != null) {
            if(!memoryCache.isInCache(id)) {
                memoryCache.addBitmapToCache(id, bitmap);
            }
        }
        // This may block until the disk cache finishes opening.
        if(!diskCache.isInCache(id)){
            diskCache.addBitmapToCache(id, bitmap);
        }

    }

    /**
     * Gets bitmap from cache based on image ID, if it exists
     * @param id
     * @return
     */
    @Override
    public ProxyBitmap getBitmapFromCache(String id) {
        Bitmap bitmap = null;

        // android.util.LruCache throws on a null key, so a null id skips memory.
        if (id != null && memoryCache != null) {
            bitmap = memoryCache.getBitmapFromCache(id);
        }

        if (bitmap == null) {
            // A disk hit is not copied back into memory.
            bitmap = diskCache.getBitmapFromCache(id);
        }

        return bitmap != null ? new LiveProxyBitmap(bitmap): null;
    }

    /**
     * Empties memory cache
     */
    @Override
    public void flush() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * Replaces bitmap in the cache
     * @param id
     * @param proxyBitmap
     */
    @Override
    public void replaceBitmap(String id, ProxyBitmap proxyBitmap) {
        Bitmap bitmap = (Bitmap)proxyBitmap.getBitmap();
        if (bitmap != null) {
            if(memoryCache!= null) {
                // LruCache.put overwrites unconditionally, so no removal is needed in memory.
                memoryCache.addBitmapToCache(id, bitmap);
            }

            diskCache.replaceInCache(id,bitmap);

        }
    }
}
