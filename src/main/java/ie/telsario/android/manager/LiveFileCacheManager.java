/*
 * Writes files into the app's cache directories. Text goes into a file named by the caller under
 * the internal cache. Image bytes go into a file named by the image id under the external cache
 * when storage is mounted, and under the internal cache otherwise. Every File and output stream
 * comes from a FileFactory, which the two-argument constructor lets a caller replace.
 */
package ie.telsario.android.manager;

import android.content.Context;
import android.os.Environment;

import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.util.TMGLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class LiveFileCacheManager implements FileCacheManager {

    private final Context context;
    private final FileFactory factory;

    public LiveFileCacheManager(Context context) {
        this.context = context;
        factory = new FileFactory();
    }

    public LiveFileCacheManager(Context context, FileFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    @Override
    public File createTempFile(String prefix, String content) throws IOException {
        BufferedWriter bufferedWriter = null;
        File cacheFile;
        try {
            File file = context.getCacheDir();
            cacheFile = factory.createFile(file, prefix);
            if (!cacheFile.exists() && !cacheFile.createNewFile()) {
                throw new IOException("Temp file could not be created");
            }
            bufferedWriter = factory.getBufferedWriter(cacheFile);
            bufferedWriter.append(content);
        } finally {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        }
        return cacheFile;
    }

    @Override
    public String cacheImage(byte[] bytes, String imageId) {
        File cacheFolder = getCacheFolder();
        if (cacheFolder == null) {
            LogFactory.e("Couldn't cache image cache folder is null");
            return null;
        }
        File cacheFile = createCacheFile(cacheFolder, imageId);
        writeFile(bytes, cacheFile);
        return cacheFile.getAbsolutePath();
    }


    /**
     * Uses getExternalCacheDir only when the state is MEDIA_MOUNTED and it returns non-null,
     * falling back to getCacheDir; a null context gives null.
     */
    private File getCacheFolder() {
        String state = Environment.getExternalStorageState();
        File path = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                path = context.getExternalCacheDir();
            }
            if (path == null) {
                path = context.getCacheDir();
            }
        }
        return path;
    }

    private File createCacheFile(File path, String imageId) {
        // A separator is inserted. Example: "/data/cache" plus "abc.jpg" gives
        // "/data/cache/abc.jpg".
        String absolutePath = path.getPath() + File.separator + imageId;
        return factory.createFile(absolutePath);
    }

    /**
     * Writes all bytes in one call and closes the stream in finally; the FileNotFoundException
     * catch must precede the IOException one, which it extends.
     */
    private void writeFile(byte[] bytes, File pathFile) {
        FileOutputStream out = null;
        try {
            out = factory.createFileOutputStream(pathFile);
            out.write(bytes);
        } catch (FileNotFoundException e) {
            TMGLog.e("createCacheFile FNF, should fail gracefully and use a default image.", e);
        } catch (IOException e) {
            TMGLog.e("createCacheFile IO, should fail gracefully and use a default image.", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Thin wrappers over java.io constructors; getBufferedWriter opens a fresh FileOutputStream,
     * truncating any existing file, and fixes the encoding to UTF-8.
     */
    public static class FileFactory {

        File createFile(String path) {
            return new File(path);
        }

        File createFile(File path, String prefix) {
            return new File(path, prefix);
        }

        FileOutputStream createFileOutputStream(File cacheFile) throws FileNotFoundException {
            return new FileOutputStream(cacheFile);
        }

        BufferedWriter getBufferedWriter(File file) throws IOException {
            FileOutputStream fos = new FileOutputStream(file);
            return new BufferedWriter(new OutputStreamWriter(fos, Charset.forName("UTF-8")));
        }
    }
}
