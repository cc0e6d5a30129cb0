/*
 * Writes text or image bytes to cache files and returns their location.
 */
package ie.telsario.android.manager;

import java.io.File;
import java.io.IOException;

public interface FileCacheManager {

    File createTempFile(String prefix, String content) throws IOException;

    String cacheImage(byte[] bytes, String imageId);

}
