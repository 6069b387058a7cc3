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
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asynchronously loads pictures from URLs and maintains a cache of them.
 */
public class PictureLoader implements Handler.Callback {
    private static final String SDCARD_FOLDER_NAME = ".com.midevan.pictures";

    /* A cache for bitmaps, keyed by URL. */
    private final ConcurrentHashMap<URL, BitmapHolder> mBitmapCache =
            new ConcurrentHashMap<URL, BitmapHolder>();

    private final ConcurrentHashMap<ImageView, URL> mPendingRequests =
            new ConcurrentHashMap<ImageView, URL>();

    private volatile boolean mPaused;

    private static final int MESSAGE_REQUEST_LOADING = 1;
    private static final int MESSAGE_ICONS_LOADED = 2;

    /* Handles messages on the UI thread. */
    private final Handler mMainThreadHandler = new Handler(this);

    /** Thread that asynchronously loads bitmaps in the background. */
    private LoaderThread mLoaderThread;
    private boolean mLoadingRequested;
    private final int mDefaultResourceId;

    public PictureLoader(int defaultResourceId) {
        mDefaultResourceId = defaultResourceId;
    }

    /**
     * Load an image asynchronously into a ImageView, showing the default
     * image until it is available.
     */
    public void loadPhoto(ImageView view, URL url) {
        if (url == null) {
            view.setImageResource(mDefaultResourceId);
            // A null URL shows the default image and cancels any earlier request for this view, so
            // a later load cannot overwrite it.
            mPendingRequests.remove(view);
        } else {
            boolean loaded = loadCachedPhoto(view, url);
            if (loaded) {
                mPendingRequests.remove(view);
            } else {
                // Each view keeps only its latest URL. A view that is reused takes the new
                // picture, and the old URL is not shown in it.
                mPendingRequests.put(view, url);
                if (!mPaused) {
                    // Send a request to start loading photos
                    requestLoading();
                }
            }
        }
    }

    private boolean loadCachedPhoto(ImageView view, URL url) {
        BitmapHolder holder = mBitmapCache.get(url);
        if (holder == null) {
            // The bitmap has not been loaded - should display the default image.
            holder = new BitmapHolder();
            mBitmapCache.put(url, holder);
        } else if (holder.state == BitmapHolder.LOADED) {
            // The bitmap has been loaded, ready to display

            if (holder.bitmapRef == null) {
                // A LOADED holder with no reference means the fetch returned null. The default
                // image counts as the final result, so the view leaves the pending set and is not
                // retried.
                view.setImageResource(mDefaultResourceId);
                return true;
            }

            Bitmap bitmap = holder.bitmapRef.get();
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return true;
            }
            // The soft reference was cleared by the collector, so the entry drops back to NEEDED
            // below and the picture is fetched again.
            holder.bitmapRef = null;
        }
        // The bitmap has not been loaded - should display the default image.
        view.setImageResource(mDefaultResourceId);
        // A holder that is still LOADING is also reset to NEEDED here. The same URL can therefore
        // be fetched again if this runs before the loader stores its result.
        holder.state = BitmapHolder.NEEDED;
        return false;
    }

    /**
     * Stops loading images, kills the image loader thread and clears all
     * caches.
     */
    public void destroy() {
        pause();
        // pause() runs first so that results still arriving from the loader are dropped by
        // cacheBitmap instead of being stored in the cache that is cleared below.
        if (mLoaderThread != null) {
            mLoaderThread.quit();
            mLoaderThread = null;
        }
        mPendingRequests.clear();
        mBitmapCache.clear();
    }

    /**
     * Removes all cache entries.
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
     * Sends a message to the main thread to load requested photos.
     */
    private void requestLoading() {
        // This flag coalesces repeated calls into one queued MESSAGE_REQUEST_LOADING. It is only
        // reset when that message is handled on the main thread.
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
        boolean handled = true;
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING: {
                mLoadingRequested = false;
                if (!mPaused) {
                    // The loader thread is created lazily on the first request while not paused.
                    // destroy() quits it and sets it to null, so a later request starts a new one.
                    if (mLoaderThread == null) {
                        mLoaderThread = new LoaderThread();
                        mLoaderThread.start();
                    }

                    mLoaderThread.requestLoading();
                }
                break;
            }

            case MESSAGE_ICONS_LOADED: {
                if (!mPaused) {
                    processLoadedImages();
                }
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Goes over pending loading requests and displays loaded bitmaps. If some
     * of the bitmaps are still not ready, it will issue a new request.
     */
    private void processLoadedImages() {
        // This runs on the main thread while the loader may add entries. ConcurrentHashMap
        // iteration tolerates the change, and any view missed here triggers another round through
        // requestLoading below.
        for (Iterator<ImageView> i = mPendingRequests.keySet().iterator(); i.hasNext();) {
            ImageView view = i.next();
            URL url = mPendingRequests.get(view);
            boolean loaded = loadCachedPhoto(view, url);
            if (loaded) {
                i.remove();
            }
        }

        // Views still waiting cause another load round. The loop ends once every pending view
        // either shows a bitmap or has a LOADED holder with no bitmap.
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    /**
     * Stores the supplied bitmap in cache.
     */
    private void cacheBitmap(URL url, Bitmap bitmap) {
        // When paused, the result is dropped and the holder stays LOADING. That URL is then not
        // picked up again by obtainPhotoIdsToLoad until clear() or destroy() empties the cache.
        if (mPaused) {
            return;
        }

        BitmapHolder holder = new BitmapHolder();
        holder.state = BitmapHolder.LOADED;
        if (bitmap != null) {
            holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
        }
        // Put the bitmap in cache
        mBitmapCache.put(url, holder);
    }

    /**
     * Populates a list of photo URLs that need to be loaded.
     */
    private void obtainPhotoIdsToLoad(ArrayList<URL> photoIds) {
        photoIds.clear();

        /*
         * Since the call is made from the loader thread, the map could be
         * changing during the iteration. That's not really a problem:
         * ConcurrentHashMap will allow those changes to happen without
         * throwing exceptions. Since we may miss some requests in the
         * situation of concurrent change, we will need to check the pending
         * requests again in any case.
         */
        for (URL url : mPendingRequests.values()) {
            BitmapHolder holder = mBitmapCache.get(url);
            if (holder != null && holder.state == BitmapHolder.NEEDED) {
                // Moving to LOADING here, on the loader thread, keeps a URL from being queued
                // twice. A repeat of the same URL, or a second pending view for it, is skipped
                // until cacheBitmap replaces the holder with a LOADED one.
                holder.state = BitmapHolder.LOADING;
                photoIds.add(url);
            }
        }
    }

    private static class BitmapHolder {
        static final int NEEDED = 0;
        static final int LOADING = 1;
        static final int LOADED = 2;

        int state;
        SoftReference<Bitmap> bitmapRef;
    }

    /**
     * A thread that runs in the background and loads photos from the sdcard
     * or from the internet.
     */
    private class LoaderThread extends HandlerThread implements Handler.Callback {
        private static final String LOADER_THREAD_NAME = "IconLoader";
        private final ArrayList<URL> mURLs = new ArrayList<URL>();
        private Handler mLoaderThreadHandler;

        public LoaderThread() {
            super(LOADER_THREAD_NAME);
        }

        /**
         * Sends a message to this thread to load requested photos.
         */
        public void requestLoading() {
            if (mLoaderThreadHandler == null) {
                // getLooper() blocks until the started thread has prepared its looper, so this
                // handler is only created after start() in handleMessage.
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
            // MESSAGE_ICONS_LOADED is sent even when nothing was loaded. The main thread re-checks
            // the pending views and may schedule another round.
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
                Bitmap photo = getPicture(url);
                cacheBitmap(url, photo);
            }
        }
    }

    /**
     * Any Error or Exception, including out-of-memory while decoding, is swallowed and reported as
     * a null bitmap. The caller caches that null as LOADED.
     */
    static Bitmap getPicture(URL url) {
        Bitmap photo = null;
        try {
            if (hasPictureOnSdcard(url)) {
                photo = getPictureFormSdcard(url);
            } else {
                photo = getPictureByHttp(url);
            }
        } catch (Error ex) {
            if (WLND.sTestMode)
                ex.printStackTrace();
        } catch (Exception ex) {
            if (WLND.sTestMode)
                ex.printStackTrace();
        }
        return photo;
    }

    static Bitmap getPictureByHttp(URL url) {
        Bitmap photo = null;
        try {
            long starttime = System.currentTimeMillis();
            if (WLND.sTestMode)
                Log.d("start load bitmap from internet.");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn == null)
                return null;

            // A stalled body ends in the read timeout, so it cannot block the loader thread. No
            // response code is checked before decoding.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setDoInput(true);
            conn.connect();

            // savePictureToSdcard drains and closes the network stream while copying it to the
            // file, and on success returns a fresh stream over that file. It returns null when no
            // path exists or the copy fails.
            InputStream inputStream = savePictureToSdcard(conn.getInputStream(), url);

            if (inputStream == null) {
                // Where a path existed, the copy has already read and closed the first stream, so
                // the picture is asked for again; without a path the first stream is still unread.
                if (getPicturePathOnSdcard(url) != null) {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                }
                inputStream = conn.getInputStream();
                if (WLND.sTestMode)
                    Log.d("failed to save internet-picture, retake up inputstream from internet.");
            }

            // Decodes the input stream into a bitmap.
            photo = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            long endtime = System.currentTimeMillis();
            long elapse = endtime - starttime;
            if (WLND.sTestMode)
                Log.d("decode bitmap, bitmap=" + photo + " elapse time:" + elapse + "ms");

        } catch (Error ex) {
            if (WLND.sTestMode)
                ex.printStackTrace();
        } catch (Exception ex) {
            if (WLND.sTestMode)
                ex.printStackTrace();
        }

        return photo;
    }

    static Bitmap getPictureFormSdcard(URL url) {

        Bitmap photo = null;
        try {
            long starttime = System.currentTimeMillis();
            if (WLND.sTestMode)
                Log.d("start load bitmap from sdcard.");

            InputStream inputstream = null;
            try {
                inputstream = new FileInputStream(
                        new File(getPicturePathOnSdcard(url)));

                // Decodes the input stream into a bitmap.
                photo = BitmapFactory.decodeStream(inputstream);
                // A file that is no picture is deleted, so the next call downloads it again.
                if (photo == null)
                    new File(getPicturePathOnSdcard(url)).delete();
            } catch (Exception ex) {
                // delete icon...
                new File(getPicturePathOnSdcard(url)).delete();

                if (WLND.sTestMode)
                    Log.e("failed to load bitmap from sdcard, delete file.");

            } finally {
                if (inputstream != null)
                    inputstream.close();
            }

            long endtime = System.currentTimeMillis();
            long elapse = endtime - starttime;
            if (WLND.sTestMode)
                Log.d("decode bitmap, bitmap=" + photo + " elapse time:" + elapse + "ms");
        } catch (Error ex) {
            if (WLND.sTestMode)
                ex.printStackTrace();
        } catch (Exception ex) {
            if (WLND.sTestMode)
                ex.printStackTrace();
        }

        return photo;

    }

    private static InputStream savePictureToSdcard(InputStream inputStream, URL url) {
        if (WLND.sTestMode)
            Log.e("start save picture to sdcard.");

        long starttime = System.currentTimeMillis();

        InputStream in = null;
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        BufferedOutputStream bos = null;

        // Without a path the source stream is left open for the caller.
        String iconPath = getPicturePathOnSdcard(url);
        // The buffered wrapper and the source stream are left open here, and the caller then reads
        // the connection stream directly.
        if (iconPath == null) {
            if (WLND.sTestMode)
                Log.e("iconPath=NULL return inputStream=NULL");
            return null;
        }

        try {
            if (WLND.sTestMode)
                Log.d("iconPath:" + iconPath);

            File file = new File(iconPath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                    if (WLND.sTestMode)
                        Log.d("file.exists()=false create new file");
                }

                bos = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buff = new byte[1024];
                int n;

                // read returns -1 at end of stream. A return of 0 would also end the copy.
                while ((n = bis.read(buff)) > 0) {
                    bos.write(buff, 0, n);
                }
                bos.flush();
                in = new FileInputStream(file);
            } catch (Exception ex) {
                if (WLND.sTestMode)
                    ex.printStackTrace();
                // A partial file is removed so hasPictureOnSdcard does not later report a
                // truncated picture as cached.
                file.delete();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                    if (WLND.sTestMode)
                        ex.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ex) {
                    if (WLND.sTestMode)
                        ex.printStackTrace();
                }
            }

            long endtime = System.currentTimeMillis();

            long elapse = endtime - starttime;
            if (WLND.sTestMode)
                Log.d("save icon on sdcard, elapse time:" + elapse + "ms");
        }
        return in;
    }

    static boolean hasPictureOnSdcard(URL url) {
        boolean hasIcon = false;
        if (!ComUtils.isExternalStorageAvalible()) {
            if (WLND.sTestMode)
                Log.d("isExternalStorageAvalible=false return hasIcon=false");
            return hasIcon;
        }

        String iconPath = getPicturePathOnSdcard(url);
        if (TextUtils.isEmpty(iconPath)) {
            if (WLND.sTestMode)
                Log.d("iconPath=NULL return hasIcon=false");
            return hasIcon;
        }

        File f = new File(iconPath);

        hasIcon = f.exists();
        return hasIcon;
    }

    private static String getPicturePathOnSdcard(URL url) {

        String iconPath = null;

        if (!ComUtils.isExternalStorageAvalible()) {
            if (WLND.sTestMode)
                Log.d("isExternalStorageAvalible()=false return iconPath=NULL");
            return iconPath;
        }

        if (url == null) {
            if (WLND.sTestMode)
                Log.d("url=NULL return iconPath=NULL");
            return iconPath;
        }

        String iconUri = url.getPath();

        if (TextUtils.isEmpty(iconUri)) {
            if (WLND.sTestMode)
                Log.d("url.getPath=NULL return iconPath=NULL");
            return iconPath;
        }

        // Separators are removed so the whole URL path becomes one file name. For example,
        // "/a/b.png" becomes "ab.png". Different paths, or the same path on different hosts, can
        // therefore map to the same file.
        iconUri = iconUri.replace(File.separator, "");

        StringBuilder baseDir = new StringBuilder();
        baseDir.append(Environment.getExternalStorageDirectory().getPath());
        baseDir.append(File.separatorChar);
        baseDir.append(SDCARD_FOLDER_NAME);

        File file = new File(baseDir.toString());
        boolean result = false;

        // A plain file with the folder's name is deleted so the directory can be created. The
        // result of mkdirs is only logged, and the path is returned even if creation failed.
        if (file.exists() && !file.isDirectory()) {
            result = file.delete();
            if (WLND.sTestMode)
                Log.d("file.exists()=true file.isDirectory()=false, delete files");
        }

        if (!file.exists()) {
            result = file.mkdirs();

            if (WLND.sTestMode)
                Log.d("crreat picture folder result = " + result);
        }

        baseDir.append(File.separatorChar);
        baseDir.append(iconUri);
        iconPath = baseDir.toString();

        return iconPath;
    }
}
