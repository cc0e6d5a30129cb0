package ie.telsario.android.persistence.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.jakewharton.disklrucache.DiskLruCache;

import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.ui.image.decode.ImageDecoder;
import ie.telsario.android.util.Digester;
import ie.telsario.android.util.MemoryHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache {

    private static final String DISK_CACHE_SUBDIR = "images";

    /**
     * Default compression image quality for disk cached images
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 70;

    /**
     * Default compression algorithm for disk cached images
     */
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    private DiskLruCache mDiskLruCache;

    private final Object mDiskCacheLock = new Object();

    private boolean mDiskCacheStarting = true;

    private long allocatedBytes;

    private boolean useExternal;
    /**
     * Picks a size and a storage volume, then opens the disk cache off the main thread. If the
     * chosen size is under 512KB, the cache is never opened and every method becomes a no-op.
     */
    public DiskCache(Context context) {

        long totalBytesInternal = getTotalBytes(Environment.getDataDirectory()),
                totalBytesExternal = getTotalBytes(Environment.getExternalStorageDirectory());

        // Cap the allocated bytes to 24MB
        if(totalBytesInternal > MAX_DISK_CACHE_SIZE){
            // Internal storage wins whenever its quarter exceeds the cap. For example, a 40MB
            // quarter gives 25,165,824 bytes on internal storage.
            allocatedBytes = MAX_DISK_CACHE_SIZE;
        }else{
            // Ties go to internal storage. No cap is needed here because this branch only runs
            // when the internal quarter is at most 24MB.
            if(totalBytesInternal >= totalBytesExternal){
                allocatedBytes = totalBytesInternal;
            }else{
                if(totalBytesExternal > MAX_DISK_CACHE_SIZE) {
                    allocatedBytes = MAX_DISK_CACHE_SIZE;
                }else{
                    allocatedBytes = totalBytesExternal;
                }
                // External storage is used only when its quarter beats an internal quarter of 24MB
                // or less. For example, 10MB internal against 100MB external gives 24MB on
                // external storage.
                useExternal = true;
            }
        }
        if(isCacheAvailable()){
            File cacheDir = getDiskCacheDir(context, DISK_CACHE_SUBDIR);
            if(cacheDir != null) {
                // Opening is asynchronous. Reads wait on mDiskCacheLock until InitDiskCacheTask
                // clears mDiskCacheStarting.
                new InitDiskCacheTask().execute(cacheDir);
            }else {
                // A zero size makes isCacheAvailable false. That stops the reads from waiting on
                // an init task that was never started.
                allocatedBytes = 0;
            }
        }
    }

    // Allocate a quarter of the total bytes to application
    private long getTotalBytes(File path){
        long totalBytes = 0;
        String ERROR_MESSAGE = "Error while DiskCache calculating total bytes: ";
        // Get total size of filesystem.
        if(path != null) {
            try {
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                totalBytes = (blockSize * totalBlocks) / 4;
            }catch (Exception e) {
                LogFactory.e(ERROR_MESSAGE + e.getLocalizedMessage());
            }
        }
        return totalBytes;
    }

    /**
     * @return disk cache deemed to be available for use
     */
    public boolean isCacheAvailable() {
        return allocatedBytes >= MIN_DISK_CACHE_SIZE;
    }

    /**
     * Creates a unique subdirectory of the designated app cache directory. Uses external storage
     * when it was chosen and is mounted, otherwise internal storage.
     * @see android.content.Context#getCacheDir()
     * @see android.content.Context#getExternalCacheDir()
     */
    private File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        if(context == null) {
            return null;
        }
        File cacheDir = null;

        // Non-removable storage counts as usable even when it is not reported as mounted.
        if(useExternal && isExternalStorageMounted()) {
            cacheDir = context.getExternalCacheDir();
        }else{
            cacheDir = context.getCacheDir();
        }

        // getExternalCacheDir can return null. That null reaches the constructor, which then sets
        // the size to 0.
        return cacheDir != null ? new File(cacheDir.getPath() + File.separator + uniqueName) : null;
    }

    private static boolean isExternalStorageMounted() {
        return (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable());
    }

    /**
     * Inserts bitmap to disk if it does not already exist
     * @param id
     * @param bitmap
     */
    public void addBitmapToCache(String id, Bitmap bitmap) {
        // This does not wait for initialization. Until the task finishes, mDiskLruCache is null
        // and the bitmap is simply not written.
        if (isCacheAvailable()) {
            final String key = hashKeyForDisk(id);
            synchronized (mDiskCacheLock) {
                if (mDiskLruCache != null) {
                    OutputStream out = null;
                    try {
                        DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                        // Existing entries are never overwritten here. replaceInCache removes the
                        // entry first so that this check passes.
                        if (snapshot == null) {
                            DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                            if (editor != null) {
                                out = editor.newOutputStream(DISK_CACHE_INDEX);
                                bitmap.compress(DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY, out);
                                editor.commit();
                                out.close();
                            }
                        } else {
                            // A hit is not read. Its stream is only closed.
                            snapshot.getInputStream(DISK_CACHE_INDEX).close();
                        }
                    } catch (final IOException e) {
                        LogFactory.e("addBitmapToCache - " + e);
                    } catch (Exception e) {
                        LogFactory.e("addBitmapToCache - " + e);
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException ignored) { }
                    }
                }
            }
        }
    }

    /**
     * A hashing method that changes a string (like a URL) into a hash suitable for using as a
     * disk filename.
     *
     * @param key The key used to store the file
     */
    public static String hashKeyForDisk(String key) {
        return Digester.MD5(key);
    }

    /**
     * Determines if bitmap is on disk
     * @param imageId
     * @return
     */
    public boolean isInCache(String imageId) {
        boolean result = false;
        if(isCacheAvailable()) {
            final String key = hashKeyForDisk(imageId);
            synchronized (mDiskCacheLock) {
                // Wait while disk cache is started from background thread
                while (mDiskCacheStarting) {
                    try {
                        mDiskCacheLock.wait();
                    } catch (InterruptedException e) { }
                }
                if (mDiskLruCache != null) {
                    try {
                        // An IOException is reported as "not cached".
                        DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                        result = snapshot != null;
                        if (snapshot != null) {
                            snapshot.close();
                        }
                    } catch (IOException e) { }
                }
            }
        }
        return result;
    }

    /**
     * Replaces bitmap in disk cache
     * @param id
     * @param bitmap
     */
    public void replaceInCache(String id, Bitmap bitmap) {
        if(isCacheAvailable()) {
            final String key = hashKeyForDisk(id);
            synchronized (mDiskCacheLock) {
                while (mDiskCacheStarting) {
                    try {
                        mDiskCacheLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (mDiskLruCache != null) {
                    try {
                        // remove bitmap from disk
                        mDiskLruCache.remove(key);

                        // insert it to disk again
                        addBitmapToCache(id, bitmap);
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Gets bitmap from disk cache, if it exists
     * @param id
     * @return
     */
    public Bitmap getBitmapFromCache(String id) {

        Bitmap result = null;

        if(isCacheAvailable()) {
            final String key = hashKeyForDisk(id);
            synchronized (mDiskCacheLock) {
                while (mDiskCacheStarting) {
                    try {
                        mDiskCacheLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (mDiskLruCache != null) {
                    InputStream inputStream = null;
                    try {
                        final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                        if (snapshot != null) {
                            LogFactory.d("Disk cache hit");
                            inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
                            if (inputStream != null) {
                                // This cast assumes snapshot streams are file-backed, so decoding
                                // can read from the descriptor.
                                FileDescriptor fd = ((FileInputStream) inputStream).getFD();
                                try {
                                    result = ImageDecoder.decodeFromDescriptor(fd);
                                } catch (OutOfMemoryError oome) {
                                    // On OutOfMemoryError the memory state is logged and null is
                                    // returned, the same as a miss.
                                    MemoryHelper.logMemoryToCrashlytics();
                                }
                            }
                        }
                    } catch (final IOException e) {
                        LogFactory.e("getBitmapFromDiskCache - " + e);
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return result;
    }

    class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... params) {
            synchronized (mDiskCacheLock) {
                File cacheDir = params[0];
                try {
                    // Version 1, one value per entry. DISK_CACHE_INDEX 0 addresses that single
                    // value.
                    mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, allocatedBytes);
                }catch (IOException io){
                    LogFactory.e("Failed to create disk cache directory", io);
                }
                // The flag is cleared even when open fails. Waiters then wake and see a null
                // mDiskLruCache instead of blocking forever.
                mDiskCacheStarting = false; // Finished initialization
                mDiskCacheLock.notifyAll(); // Wake any waiting threads
            }
            return null;
        }
    }

    /***
     * The maximum size the disk cache will allocate - this is the amount of space available to application;
     * not the amount of memory used by cache files. 24MB.
     */
    private static final long MAX_DISK_CACHE_SIZE = 24 * 1024 * 1024;

    /***
     * The minimum size the disk cache will allocate - this is the amount of space
     * available to application; not the amount of memory used by cache files. 512KB.
     */
    private static final long MIN_DISK_CACHE_SIZE = 512 * 1024;

    /**
     * Disk cache index of the first resource
     */
    private static final int DISK_CACHE_INDEX = 0;
}
