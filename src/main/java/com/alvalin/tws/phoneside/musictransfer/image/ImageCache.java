package com.alvalin.tws.phoneside.musictransfer.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * Memory cache of Volley's ImageLoader: an eighth of the app's memory, counted in bytes.
 */
public class ImageCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache;

    public ImageCache(Context context) {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * The loader's key is its size prefix and the url. A miss on a local file's path (a list's
     * saved icon) is answered from that file, which the loader cannot fetch.
     */
    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = cache.get(url);
        String path = url.replaceFirst("^(#[WHS]\\d+)+", "");
        if (bitmap == null && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
