// Small working replacement for the lazy list image loader: downloads, caches and shows images.
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLazyLoader {

    private static final String TAG = "ImageLazyLoader";
    private static ImageLazyLoader sInstance;

    private final LruCache<String, Bitmap> mCache = new LruCache<>(50);
    private final Map<ImageView, String> mViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public static synchronized ImageLazyLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLazyLoader();
        }
        return sInstance;
    }

    /** Shows the default image, then the url's image once loaded, unless the view got another url meanwhile. */
    public void displayImage(final String url, final ImageView view, int defaultImageRes) {
        mViewUrls.put(view, url);
        Bitmap cached = url != null ? mCache.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(defaultImageRes);
        if (url == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                mCache.put(url, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mViewUrls.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.d(TAG, "failed to load " + url + ": " + e);
            return null;
        }
    }
}
