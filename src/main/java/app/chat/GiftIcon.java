/*
 * Resolves gift artwork and price by gift id. Image bytes come from a shared in-memory map, then
 * from a file named by the MD5 hex of the id under CdnConfig.fallbackBaseUrl. If neither has them,
 * a background task on BuddyStore.executor fetches them, writes that file and notifies an
 * UpdateListener. Decoded drawables are kept in a static map for show, and each instance keeps its
 * own decoded drawable for bind. Prices come from the gift_price resource array, indexed by the
 * number in the id.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.api.request.ActionTask;
import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BinaryFetcher;
import app.log.Logger;
import live.brainbattle.R;

public final class GiftIcon {

    /**
     * Decoded drawables keyed by product id, filled by show and reused on later calls for the same
     * id.
     */
    public static HashMap<String, BitmapDrawable> cache = new HashMap<>();

    /**
     * Raw bytes per id, guarded by its own monitor. A key mapped to null means a download has
     * started, so load returns null for it without queuing another.
     */
    private final static HashMap<String, byte[]> dataCache = new HashMap<>();
    public static String[] names;

    /**
     * Loaded from resources on the first priceOf call and shared by all instances after that.
     */
    private static int[] prices;
    private final String giftId;
    private final int price;
    private BitmapDrawable bd = null;

    public GiftIcon(Context context, String iconId) {
        giftId = iconId;
        price = priceOf(context, iconId);
    }

    /**
     * Marks the id as in progress, fetches the bytes, caches them, writes them to file and then
     * calls onUpdate(0, null). On empty data or an exception the null marker stays in dataCache,
     * so load will not queue this id again.
     */
    public static void download(UpdateListener listener, File file, String iconId) {
        // a null entry marks the download as in progress
        synchronized (dataCache) {
            dataCache.put(iconId, null);
        }
        try {
            byte[] data = BinaryFetcher.fetchBinary(iconId);
            if (data != null && data.length > 0) {
                synchronized (dataCache) {
                    dataCache.put(iconId, data);
                }
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                listener.onUpdate(0, null);
            }
        } catch (Exception ex) {
            Logger.error("Gft", "ERROR in fetchGift", ex);
        }
    }

    /**
     * Returns bytes from the map, or reads the file into memory and caches it, or queues a
     * download and returns null. A null result can also mean that a download is already pending or
     * that there is no network.
     */
    private static byte[] load(Activity activity, String iconId, UpdateListener listener) {
        synchronized (dataCache) {
            if (dataCache.containsKey(iconId)) {
                return dataCache.get(iconId);
            }
        }
        File f = new File(CdnConfig.fallbackBaseUrl, AppUtil.md5Hex(iconId));
        if (f.exists()) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(f));
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int n = 0;
                    byte[] buffer = new byte[256];
                    // read returns -1 at end of stream; the bytes are copied in chunks of up to
                    // 256.
                    while ((n = in.read(buffer)) > -1) {
                        out.write(buffer, 0, n);
                    }
                    out.flush();
                    final byte[] data = out.toByteArray();
                    synchronized (dataCache) {
                        dataCache.put(iconId, data);
                    }
                    out.close();
                    return data;
                } finally {
                    in.close();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // download
        if (AppUtil.isNetworkConnected(activity)) {
            // Nothing is queued when offline, and no marker is stored, so the next call tries
            // again.
            BuddyStore.executor.execute(new ActionTask(listener, f, iconId));
        }
        return null;
    }

    /**
     * Checks the drawable cache first, then load. When load returns null the image view keeps what
     * it showed; tv is used only for its resources.
     */
    public static void show(Activity activity, TextView tv, ImageView imageView, String prodId, UpdateListener listener) {
        Drawable d = cache.get(prodId);
        if (d != null) {
            imageView.setImageDrawable(d);

        } else {
            byte[] data = load(activity, prodId, listener);
            if (data != null) {
                final BitmapDrawable ld = new BitmapDrawable(tv.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
                cache.put(prodId, ld);
                imageView.setImageDrawable(ld);
            }
        }
    }

    /**
     * Takes the number after the first underscore, or the whole id, subtracts one and indexes
     * gift_price. For example, "g-st_3" reads prices[2], and an index past the end gives 0. A
     * non-numeric id throws NumberFormatException.
     */
    public static int priceOf(Context context, String prodId) {
        if (prices == null) {
            prices = context.getResources().getIntArray(R.array.gift_price);
        }
        int iId;
        final int j;
        if ((j = prodId.indexOf("_")) != -1) {
            iId = Integer.parseInt(prodId.substring(j + 1));
        } else {
            iId = Integer.parseInt(prodId);
        }
        --iId;
        return prices.length > iId ? prices[iId] : 0;
    }

    /**
     * Expects child 0 to show the image and child 1 to be a placeholder that stays visible while
     * the image is missing. Uses the instance drawable first, then decodes the file into it;
     * otherwise it shows the placeholder and calls load. bind does not redraw when a download
     * finishes.
     */
    public void bind(Activity activity, ViewGroup v, final UpdateListener listener) {
        if (bd != null) {
            v.getChildAt(1).setVisibility(View.GONE);
            v.getChildAt(0).setBackgroundDrawable(bd);
            return;
        }
        Bitmap bitmap = null;
        File f = new File(CdnConfig.fallbackBaseUrl, AppUtil.md5Hex(giftId));
        if (f.exists()) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(f));
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            bd = new BitmapDrawable(activity.getResources(), bitmap);
            v.getChildAt(1).setVisibility(View.GONE);
            v.getChildAt(0).setBackgroundDrawable(bd);
            return;
        }
        v.getChildAt(1).setVisibility(View.VISIBLE);
        v.getChildAt(0).setBackgroundDrawable(null);

        // The returned bytes are ignored; the call only fills the cache or starts a download.
        load(activity, giftId, listener);
    }

    public String getGiftId() {
        return giftId;
    }

    /**
     * A null or non-GiftIcon argument fails inside the try and returns false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            return giftId.equals(((GiftIcon) o).giftId);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return giftId.hashCode();
    }

    public int getPrice() {
        return price;
    }


}
