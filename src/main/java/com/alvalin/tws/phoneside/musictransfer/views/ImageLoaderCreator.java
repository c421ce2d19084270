/*
 * Holds one shared Volley ImageLoader, backed by a request queue and an ImageCache, which the item
 * views fetch for their NetworkImageViews. init must run before any call to getImageLoader.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.alvalin.tws.phoneside.musictransfer.image.ImageCache;

public class ImageLoaderCreator {
    private ImageLoader imageLoader;
    private volatile boolean initialized = false;


    private ImageLoaderCreator() {

    }

    private static class InstanceHolder {
        private static final ImageLoaderCreator INSTANCE = new ImageLoaderCreator();
    }

    public static ImageLoaderCreator getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void init(Context context) {
        // Only the first call builds the loader. Later calls, even with a different Context, keep
        // the first queue and cache.
        if (!initialized) {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            ImageCache cache = new ImageCache(context);
            imageLoader = new ImageLoader(requestQueue, cache);
            initialized = true;
        }
    }

    public ImageLoader getImageLoader() {
        // Fails at once when init has not run, instead of returning a null loader.
        if (!initialized) {
            throw new RuntimeException("ImageLoaderCreator not inited ...");
        }
        return imageLoader;
    }
}
