// Stand-in for afinal's FinalBitmap: shows the loading bitmap, fetches the image URL (through
// ServerSetting) off the main thread, decodes it, keeps a small memory cache, and on the main
// looper hands the result (or the failed bitmap) to the Displayer, or sets it on the view itself.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class FinalBitmap {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalBitmap");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Only an in-memory cache is kept, at most 40 bitmaps counted by entry because sizeOf is not
     * overridden, and nothing is written to disk, unlike afinal's FinalBitmap, which also keeps a
     * disk cache. Images are therefore fetched again after the process restarts.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(40);
    /** The URL each view waits for (main thread only), so a reused list row shows its latest image. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();
    private Displayer displayer;
    private Bitmap loadingBitmap;

    private FinalBitmap(Context context) {
        this.context = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public FinalBitmap configDisplayer(Displayer displayer) {
        this.displayer = displayer;
        return this;
    }

    public FinalBitmap configLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
        return this;
    }

    public FinalBitmap configLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return this;
    }

    public void display(View view, String url) {
        display(view, url, loadingBitmap, null);
    }

    public void display(final View view, String url, Bitmap loading, final Bitmap failed) {
        if (url == null || url.trim().length() == 0) {
            PENDING.remove(view);
            fail(view, failed);
            return;
        }
        final String address = ServerSetting.rewrite(url.trim());
        Bitmap cached = CACHE.get(address);
        if (cached != null) {
            PENDING.remove(view);
            complete(view, cached);
            return;
        }
        if (loading != null) show(view, loading);
        PENDING.put(view, address);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(address);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!address.equals(PENDING.get(view))) return;
                        PENDING.remove(view);
                        if (bitmap == null) {
                            fail(view, failed);
                        } else {
                            CACHE.put(address, bitmap);
                            complete(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void complete(View view, Bitmap bitmap) {
        if (displayer != null) {
            displayer.loadCompletedisplay(view, bitmap, config);
        } else {
            show(view, bitmap);
        }
    }

    private void fail(View view, Bitmap bitmap) {
        if (displayer != null) {
            displayer.loadFailDisplay(view, bitmap);
        } else {
            show(view, bitmap);
        }
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
        }
    }
}
