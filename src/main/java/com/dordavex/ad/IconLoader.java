package com.dordavex.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asynchronously loads photos and maintains cache of photos
 */
public class IconLoader implements Handler.Callback {

    private static final String LOADER_THREAD_NAME = "IconLoader";
    private static final int MESSAGE_REQUEST_LOADING = 1;
    private static final int MESSAGE_ICONS_LOADED = 2;
    private static final String SDCARD_FOLDER_NAME = ".com.midevan.ourmarketicon";

    /**
     * Each holder moves through NEEDED, LOADING and LOADED. A LOADED holder with no reference
     * means the load produced no bitmap, and the default image is shown for that URL.
     */
    private final ConcurrentHashMap<URL, BitmapHolder> mBitmapCache = new ConcurrentHashMap<URL, BitmapHolder>();
    /**
     * Keyed by view, so a reused ImageView only ever waits for its latest URL, and an earlier
     * request for that view is overwritten.
     */
    private final ConcurrentHashMap<ImageView, URL> mPendingRequests = new ConcurrentHashMap<ImageView, URL>();
    /**
     * Created on the constructing thread, so the loader must be built on the main thread for
     * handleMessage to run there.
     */
    private final Handler mMainThreadHandler = new Handler(this);
    private final int mDefaultResourceId;

    /**
     * Read and written from the main thread, and also read by cacheBitmap on the loader thread;
     * volatile, so that thread sees a pause at once.
     */
    private volatile boolean mPaused;
    private boolean mLoadingRequested;
    private LoaderThread mLoaderThread;

    public IconLoader(int defaultResourceId) {
        mDefaultResourceId = defaultResourceId;
    }

    /**
     * Load photo asynchronously in a background thread.
     *
     * @param view        The view that will be updated after the thumbnail is loaded.
     * @param url The URL of the photo.
     */
    public void loadPhoto(ImageView view, URL url) {
        // A null URL shows the default image and cancels any earlier request for this view, so a
        // late load cannot overwrite it.
        if (url == null) {
            view.setImageResource(mDefaultResourceId);
            mPendingRequests.remove(view);
        } else {
            boolean loaded = loadCachedPhoto(view, url);
            if (loaded) {
                mPendingRequests.remove(view);
            } else {
                // The view shows the default image until processLoadedImages finds the bitmap in
                // the cache.
                mPendingRequests.put(view, url);
                if (!mPaused) {
                    // Send a request to start loading photos
                    requestLoading();
                }
            }
        }
    }

    /**
     * Checks if the photo is present in cache.  If so, sets the photo on the view.
     * @return false if the photo needs to be (re)loaded.
     */
    private boolean loadCachedPhoto(ImageView view, URL url) {
        BitmapHolder holder = mBitmapCache.get(url);
        // The first request for a URL registers a holder. The loader thread only picks up URLs
        // whose holder is NEEDED.
        if (holder == null) {
            holder = new BitmapHolder();
            mBitmapCache.put(url, holder);
        } else if (holder.state == BitmapHolder.LOADED) {
            // A null reference on a LOADED holder means an earlier load failed. This counts as
            // done, so the URL is not fetched again until the cache is cleared.
            if (holder.bitmapRef == null) {
                view.setImageResource(mDefaultResourceId);
                return true;
            }
            Bitmap bitmap = holder.bitmapRef.get();
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return true;
            }
            // The soft reference was cleared. Let's reload the image.
            holder.bitmapRef = null;
        }
        // No bitmap or expired bitmap -> need to load the photo
        view.setImageResource(mDefaultResourceId);
        // Also reached while the state is LOADING. Resetting it to NEEDED lets the loader queue
        // the same URL again on a later pass.
        holder.state = BitmapHolder.NEEDED;
        return false;
    }

    /**
     * Stops loading images, kills the background thread, and clears caches.
     */
    public void destroy() {
        // Pausing first makes the loader thread's cacheBitmap calls return early while the thread
        // shuts down.
        pause();
        if (mLoaderThread != null) {
            mLoaderThread.quit();
            mLoaderThread = null;
        }
        mPendingRequests.clear();
        mBitmapCache.clear();
    }

    /**
     * Drops all pending requests and cached photos.
     */
    public void clear() {
        mPendingRequests.clear();
        mBitmapCache.clear();
    }

    /**
     * Temporarily stops loading photos.
     */
    public void pause() {
        mPaused = true;
    }

    /**
     * Resumes loading photos.
     */
    public void resume() {
        mPaused = false;
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    /**
     * Sends a message to this thread to load requested photos.
     */
    private void requestLoading() {
        // Coalesces bursts of requests into one queued message. The flag is cleared when that
        // message is handled.
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    /**
     * Processes requests on the main thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING: {
                // Cleared before the work runs, so requests that arrive during this pass schedule
                // a new message.
                mLoadingRequested = false;
                if (!mPaused) {
                    // The thread is created lazily on first use and started before requestLoading,
                    // which needs its Looper.
                    if (mLoaderThread == null) {
                        mLoaderThread = new LoaderThread();
                        mLoaderThread.start();
                    }

                    mLoaderThread.requestLoading();
                }

                result = true;
                break;
            }

            case MESSAGE_ICONS_LOADED: {
                // While paused, results stay in the cache. resume() then triggers another pass
                // over the pending requests.
                if (!mPaused) {
                    processLoadedImages();
                }

                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Goes over pending loading requests and displays loaded photos.  If some of the
     * photos still haven't been loaded, sends another request for image loading.
     */
    private void processLoadedImages() {
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            URL url = mPendingRequests.get(view);
            // Any entry still not loaded is reset to NEEDED by loadCachedPhoto, so the next
            // request picks it up.
            boolean loaded = loadCachedPhoto(view, url);
            if (loaded) {
                iterator.remove();
            }
        }

        // Keeps cycling between the threads until every pending view is served. A failed load
        // counts as served because it becomes LOADED with no bitmap.
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    /**
     * Stores the supplied bitmap in cache.
     */
    private void cacheBitmap(URL url, Bitmap bitmap) {
        // Results that arrive during a pause or after destroy are dropped. Their holders stay
        // LOADING until loadCachedPhoto resets them.
        if (mPaused) {
            return;
        }

        // Replaces the holder instead of changing it, so a null bitmap still yields a LOADED entry
        // that shows the default image.
        BitmapHolder holder = new BitmapHolder();
        holder.state = BitmapHolder.LOADED;
        if (bitmap != null) {
            holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
        }

        mBitmapCache.put(url, holder);
    }

    /**
     * Populates a list of photo URLs that need to be loaded.
     */
    private void obtainPhotoIdsToLoad(ArrayList<URL> photoIds) {
        photoIds.clear();

        /*
         * Since the call is made from the loader thread, the map could be
         * changing during the iteration. ConcurrentHashMap allows those
         * changes to happen without throwing exceptions.
         */
        for (URL url : mPendingRequests.values()) {
            BitmapHolder holder = mBitmapCache.get(url);
            if (holder != null && holder.state == BitmapHolder.NEEDED) {
                // Assuming atomic behavior
                holder.state = BitmapHolder.LOADING;
                photoIds.add(url);
            }
        }
    }

    /**
     * Returns null on any failure, because every exception and Error is caught. The file cache is
     * checked before the network.
     */
    public static Bitmap getHttpBitmap(URL url) {
        Bitmap bitmap = null;
        try {
            long startTime = System.currentTimeMillis();
            if (hasIconOnSdcard(url)) {
                Log.d("hasIconOnSdcard=true, start load bitmap from sdcard.");
                InputStream is = null;
                try {
                    is = new FileInputStream(new File(getIconPathOnSdcard(url)));
                    bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap == null) {
                        // A file that is no picture is deleted, so the next call downloads it
                        // again.
                        new File(getIconPathOnSdcard(url)).delete();
                    }
                } catch (Exception e) {
                    // A file that cannot be opened is deleted, so the next call downloads it
                    // again.
                    new File(getIconPathOnSdcard(url)).delete();
                    Log.e("failed to load bitmap from sdcard, delete file.");
                } finally {
                    if (is != null) {
                        is.close();
                    }

                }
                Log.d("hasIconOnSdcard()=true create bitmap from sdcard, bitmap="
                        + bitmap + " elapse time:"
                        + (System.currentTimeMillis() - startTime) + "ms");
            } else {
                Log.d("hasIconOnSdcard=false, start load bitmap from internet.");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn == null) return bitmap;

                // A stalled response ends in the read timeout, so the loader thread goes on.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setDoInput(true);
                Log.d("start connect internet.");
                conn.connect();
                Log.d("end connect internet.");
                // The body is written to the file first and then read back from it. If saving
                // fails, the body is decoded from the network: asked for again where the copy
                // already read and closed the connection's stream.
                InputStream is = saveIconOnSdcard(conn.getInputStream(), url);
                if (is == null) {
                    if (getIconPathOnSdcard(url) != null) {
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(3000);
                        conn.setReadTimeout(3000);
                    }
                    is = conn.getInputStream();
                    Log.d("failed to save internet-icon, retake up inputstream from internet.");
                }

                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                Log.d("hasIconOnSdcard()=false create bitmap from internet, bitmap="
                        + bitmap
                        + " elapse time:"
                        + (System.currentTimeMillis() - startTime) + "ms");
            }
        } catch (IOException e) {
            if (WLND.sTestMode) {
                e.printStackTrace();
            }
        } catch (Error e) {
            if (WLND.sTestMode) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (WLND.sTestMode) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Returns a stream over the saved file, or null when there is no path or the copy fails. In
     * both cases the given stream has already been consumed or closed.
     */
    private static InputStream saveIconOnSdcard(InputStream is, URL url) {
        Log.e("start save icon to sdcard.");
        long startTime = System.currentTimeMillis();
        BufferedInputStream bis = new BufferedInputStream(is);
        BufferedOutputStream bos = null;
        String iconPath = getIconPathOnSdcard(url);
        if (iconPath == null) {
            Log.e("iconPath=NULL return inputStream=NULL");
            return null;
        }

        Log.d("iconPath:" + iconPath);
        File file = new File(iconPath);
        try {
            if (!file.exists()) {
                file.createNewFile();
                Log.d("file.exists()=false create new file");
            }

            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buf = new byte[1024];
            int readLen = 0;
            while (true) {
                readLen = bis.read(buf);
                // Stops at the end of the stream. A zero-length read also ends the copy.
                if (readLen <= 0) {
                    break;
                } else {
                    bos.write(buf, 0, readLen);
                }
            }

            bos.flush();
            return new FileInputStream(file);
        } catch (Exception e) {
            if (WLND.sTestMode) {
                e.printStackTrace();
            }
            // Removes a partly written file, so a truncated icon is not served later as a cache
            // hit.
            file.delete();
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    if (WLND.sTestMode) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // Closing this also closes the connection stream passed in.
                bis.close();
            } catch (Exception e1) {
                if (WLND.sTestMode) {
                    e1.printStackTrace();
                }
            }

            Log.d("save icon on sdcard, elapse time:"
                    + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    private static boolean hasIconOnSdcard(URL url) {
        if (!isExternalStorageAvalible()) {
            Log.d("isExternalStorageAvalible=false return hasIcon=false");
            return false;
        }

        String iconPath = getIconPathOnSdcard(url);
        if (TextUtils.isEmpty(iconPath)) {
            Log.d("iconPath=NULL return hasIcon=false");
            return false;
        }

        File file = new File(iconPath);
        return file.exists();
    }

    private static String getIconPathOnSdcard(URL url) {
        if (!isExternalStorageAvalible()) {
            Log.d("isExternalStorageAvalible()=false return iconPath=NULL");
            return null;
        }

        if (url == null) {
            Log.d("url=NULL return iconPath=NULL");
            return null;
        }

        String urlPath = url.getPath();
        if (TextUtils.isEmpty(urlPath)) {
            Log.d("url.getPath=NULL return iconPath=NULL");
            return null;
        }

        // The file name is the URL path with separators removed. For example, "/a/b.png" becomes
        // "ab.png", so different hosts with the same path share one file.
        String iconName = urlPath.replace(File.separator, "");
        StringBuilder iconPath = new StringBuilder();
        iconPath.append(Environment.getExternalStorageDirectory().getPath());
        iconPath.append(File.separatorChar);
        iconPath.append(SDCARD_FOLDER_NAME);
        File folderFile = new File(iconPath.toString());
        // A plain file occupying the folder name is deleted so the folder can be created.
        if (folderFile.exists() && !folderFile.isDirectory()) {
            folderFile.delete();
            Log.d("file.exists()=true file.isDirectory()=false, delete files");
        }

        if (!folderFile.exists()) {
            boolean result = folderFile.mkdirs();
            Log.d("crreat icon folder result = " + result);
        }

        iconPath.append(File.separatorChar);
        iconPath.append(iconName);
        return iconPath.toString();
    }

    public static boolean isExternalStorageAvalible() {
        if (!Environment.getExternalStorageDirectory().exists()) {
            return false;
        }

        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static class BitmapHolder {
        private static final int NEEDED = 0;
        private static final int LOADING = 1;
        private static final int LOADED = 2;

        int state;
        SoftReference<Bitmap> bitmapRef;
    }

    private class LoaderThread extends HandlerThread implements Handler.Callback {
        private Handler mLoaderThreadHandler;
        private final ArrayList<URL> mURLs = new ArrayList<URL>();

        public LoaderThread() {
            super(LOADER_THREAD_NAME);
        }

        /**
         * Sends a message to this thread to load requested photos.
         */
        public void requestLoading() {
            if (mLoaderThreadHandler == null) {
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            mLoaderThreadHandler.sendEmptyMessage(0);
        }

        /**
         * Receives the above message, loads photos and then sends a message
         * to the main thread to process them.
         */
        @Override
        public boolean handleMessage(Message msg) {
            loadPhotosFromDatabase();
            mMainThreadHandler.sendEmptyMessage(MESSAGE_ICONS_LOADED);
            return true;
        }

        private void loadPhotosFromDatabase() {
            obtainPhotoIdsToLoad(mURLs);

            int count = mURLs.size();
            if (count == 0) {
                return;
            }

            for (int i = 0; i < count; i++) {
                URL url = mURLs.get(i);
                Log.e("start getBitmap, url:" + url);
                Bitmap bitmap = getHttpBitmap(url);
                Log.d("end getBitmap, url:" + url);
                IconLoader.this.cacheBitmap(url, bitmap);
                Log.e("end cacheBitmap, url:" + url);
            }
        }
    }
}
