package app.chat;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * In-memory bitmaps by key (avatar names, user numbers, effect ids), sized in kilobytes.
 * haveMe holds the numbers of users who have me in their buddy list.
 */
public final class BitmapCache {

    public static final BitmapCache instance = new BitmapCache(4 * 1024);
    public static final Set<String> haveMe = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> excludedIds = Collections.synchronizedSet(new HashSet<String>());

    private final LruCache<String, Bitmap> cache;

    private BitmapCache(final int kb) {
        cache = new LruCache<String, Bitmap>(kb) {
            @Override
            protected int sizeOf(final String key, final Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static void put(final String key, final Bitmap bitmap) {
        if (key != null && bitmap != null) {
            instance.cache.put(key, bitmap);
        }
    }

    public Bitmap get(final String key) {
        return key == null ? null : cache.get(key);
    }

    public Bitmap remove(final String key) {
        return key == null ? null : cache.remove(key);
    }

    /**
     * Drops bitmaps until at most kb remain; -1 drops them all.
     */
    public void setLimit(final int kb) {
        cache.trimToSize(kb);
    }
}
