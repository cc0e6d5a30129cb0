/*
 * Wraps a decoded Bitmap as a ProxyBitmap; LiveATCacheManager returns these and casts getBitmap
 * back to Bitmap.
 */
package ie.telsario.android.persistence.cache;

import android.graphics.Bitmap;

public class LiveProxyBitmap implements ProxyBitmap {

    /**
     * Only the constructor assigns this, so it holds a Bitmap or null.
     */
    private Object bitmap;

    public LiveProxyBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Object getBitmap() {
        return bitmap;
    }

}
