/*
 * Keeps each art URL's image as a pair of bitmaps in a memory-bounded LRU cache: one at most 800
 * px wide and one at most 128 px wide. fetch answers from the cache at once when it can. Otherwise
 * it downloads, decodes and scales on a new thread, then posts to the main looper, which stores
 * the pair and calls the listener. Failures reach onError on the main looper too. getBigImage and
 * getIconImage only read the cache and never download, and the cache is written only inside those
 * main-looper posts.
 */
package com.caltarix.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.caltarix.mediaplayer.utils.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads album art once and keeps a big image and an icon of it in memory.
 */
public final class AlbumArtCache {
    private static final String TAG = LogHelper.buildTagForClass(AlbumArtCache.class);

    private static final int MAX_ART_WIDTH = 800;
    private static final int MAX_ICON_WIDTH = 128;
    /**
     * The LRU's units are bytes, because sizeOf returns byte counts, so the pairs held add up to
     * at most 12 MiB.
     */
    private static final int MAX_CACHE_BYTES = 12 * 1024 * 1024;

    private static final AlbumArtCache instance = new AlbumArtCache();

    private final LruCache<String, Bitmap[]> cache = new LruCache<String, Bitmap[]>(MAX_CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap[] value) {
            // Both bitmaps count towards an entry's cost. When scale handed back the source for
            // both, the same bitmap is counted twice: a 100x100 image decoded as ARGB_8888 costs 2
            // x 40000 bytes.
            return value[0].getByteCount() + value[1].getByteCount();
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AlbumArtCache getInstance() {
        return instance;
    }

    private AlbumArtCache() {
    }

    public Bitmap getBigImage(String artUrl) {
        // A null URL answers null without touching the LruCache, whose get refuses a null key.
        Bitmap[] result = artUrl == null ? null : cache.get(artUrl);
        return result == null ? null : result[0];
    }

    public Bitmap getIconImage(String artUrl) {
        Bitmap[] result = artUrl == null ? null : cache.get(artUrl);
        return result == null ? null : result[1];
    }

    /**
     * Calls the listener on the main thread, at once when the art is cached.
     */
    public void fetch(final String artUrl, final FetchListener listener) {
        // A null or empty URL returns without calling the listener at all, neither onFetched nor
        // onError.
        if (artUrl == null || artUrl.isEmpty()) {
            return;
        }
        Bitmap[] cached = cache.get(artUrl);
        if (cached != null) {
            // On a hit the listener runs synchronously on the thread that called fetch.
            listener.onFetched(artUrl, cached[0], cached[1]);
            return;
        }
        // Nothing tracks downloads in progress, so two fetches of the same uncached URL each
        // download it, and the later put replaces the earlier pair.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap[] bitmaps = download(artUrl);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(artUrl, bitmaps);
                            listener.onFetched(artUrl, bitmaps[0], bitmaps[1]);
                        }
                    });
                } catch (final Exception e) {
                    LogHelper.logWarn(TAG, "fetch failed: ", artUrl, " ", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(artUrl, e);
                        }
                    });
                }
            }
        }, "AlbumArtCache").start();
    }

    private static Bitmap[] download(String artUrl) throws Exception {
        // Connect and read each give up after 10 s; the IOException then goes to onError.
        HttpURLConnection conn = (HttpURLConnection) new URL(artUrl).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        Bitmap bitmap;
        try (InputStream in = conn.getInputStream()) {
            // decodeStream yields null for data that is not a decodable image, which is turned
            // into an exception below.
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            conn.disconnect();
        }
        if (bitmap == null) {
            throw new IllegalStateException("not an image");
        }
        // Both sizes come from the one decoded bitmap. An image narrow enough for a limit is
        // returned as is, so both elements can be the same object.
        return new Bitmap[]{scale(bitmap, MAX_ART_WIDTH), scale(bitmap, MAX_ICON_WIDTH)};
    }

    private static Bitmap scale(Bitmap src, int maxWidth) {
        if (src.getWidth() <= maxWidth) {
            return src;
        }
        // The aspect ratio is kept with integer division, and height is at least 1. For example,
        // 1600x900 gives 800x450 and 128x72, while 3000x10 scaled to 128 gives 0, raised to 1.
        int height = Math.max(1, src.getHeight() * maxWidth / src.getWidth());
        return Bitmap.createScaledBitmap(src, maxWidth, height, true);
    }

    /**
     * Only onFetched must be implemented; a listener that does not override onError ignores
     * failures.
     */
    public static abstract class FetchListener {
        public abstract void onFetched(String artUrl, Bitmap bigImage, Bitmap iconImage);

        public void onError(String artUrl, Exception e) {
        }
    }
}
