/*
 * Holds one selectable item, made of a numeric type and a string key, usually built from a JSON
 * map by parseList; for type 0 keys the constructor also picks a matching image filter. Each image
 * is found through a CDN URL built from the type and key, then hashed with md5 into a cache id. It
 * is served from TrackingInstant.getBitmap, else decoded from a file with that id under
 * CdnConfig.fallbackBaseUrl, else queued for download with the caller's UpdateListener. Type 2
 * items can carry a variant that is played as a plugin animation, and their animation names are
 * fetched on a background executor.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import app.buddy.CdnConfig;
import app.buddy.BuddyStore;
import app.billing.AppUtil;
import app.billing.BlackAndWhiteFilter;
import app.billing.BrightnessFilter;
import app.billing.ColorTintFilter;
import app.billing.ContrastFilter;
import app.billing.CrossProcessFilter;
import app.billing.DocumentaryFilter;
import app.billing.EffectFilter;
import app.billing.FillLightFilter;
import app.billing.GammaEffect;
import app.billing.HueFilter;
import app.billing.LamoishFilter;
import app.billing.NoEffect;
import app.billing.PosterizeFilter;
import app.billing.SaturationEffect;
import app.billing.SepiaEffect;
import app.billing.ShareTask;
import app.billing.SharpnessEffect;
import app.billing.SimpleRequest;
import app.billing.TemperatureEffect;
import app.billing.TintEffect;
import app.billing.VignetteEffect;
import app.call.ui.UpdateListener;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EffectItem {

    /**
     * Non-null only for type 0 items whose key matches one of the constructor's known filter keys;
     * getLabel falls back to a generic label otherwise.
     */
    private final EffectFilter effect;
    private final String key;
    private final int type;
    /**
     * Set only by parseList, and only for type 2 keys that contain an underscore; showTitle does
     * nothing while it is null.
     */
    private String variant;

    /**
     * Reuses the animation view if it is already in the layout and inflates the stub only when it
     * is not, because a ViewStub can be inflated just once. The plugin package is a fixed prefix
     * followed by the item key. Any failure, such as a missing stub, is printed and the call
     * returns without showing anything.
     */
    public static void playPluginAnimation(EffectItem item, Activity activity, String yourShareContent) {
        try {
            int key = R.id.iv_anim;
            View anim = activity.findViewById(key);
            if(anim==null) {
                anim = ((ViewStub) activity.findViewById(R.id.stub_anim)).inflate();
            }

            String pluginPackage = "com.renlevik.plugin." + item.key;
            ShareTask shareTask = new ShareTask(activity);
            shareTask.shareAsync(yourShareContent, anim, activity, pluginPackage, false, new NoOpUpdateListener());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each JSON name must be an integer string giving the type, and its value is the key. For type
     * 2 the key is split at the first underscore, so {"2":"ab_cd_e"} gives key "ab" and variant
     * "cd_e"; other types keep the whole key. A non-numeric name or non-string value stops the
     * loop, and the items parsed before it are still returned. JSON object key order is not
     * guaranteed, so callers should not rely on list order.
     */
    public static ArrayList<EffectItem> parseList(Activity activity, JSONObject effectsJson) {
        ArrayList<EffectItem> results = new ArrayList<EffectItem>();
        try {
            Iterator<String> iter = effectsJson.keys();
            while (iter.hasNext()) {
                String typeStr = iter.next();
                int type = Integer.valueOf(typeStr);
                String key;
                String variant = null;
                if (type == 2) {
                    key = effectsJson.getString(typeStr);
                    int delimPos = key.indexOf("_");
                    if (delimPos > -1) {
                        variant = key.substring(delimPos + 1);
                        key = key.substring(0, delimPos);
                    }
                } else {
                    key = effectsJson.getString(typeStr);
                }
                EffectItem item = new EffectItem(activity, key, type);
                if (variant != null)
                    item.variant = variant;
                results.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Only type 0 gets a filter, chosen by comparing the key with string resources in order; the
     * first match wins. Any other type, or an unmatched key, leaves effect null. A null key throws
     * here, since key.equals is called before anything else.
     */
    public EffectItem(Context context, String key, int type) {
        this.type = type;
        this.key = key;
        if (type == 0) {
            if (key.equals(context.getString(R.string.effect_key_black_and_white))) {
                this.effect = new BlackAndWhiteFilter();
            } else if (key.equals(context.getString(R.string.effect_key_brightness))) {
                this.effect = new BrightnessFilter();
            } else if (key.equals(context.getString(R.string.effect_key_contrast))) {
                this.effect = new ContrastFilter();
            } else if (key.equals(context.getString(R.string.effect_key_cross_process))) {
                this.effect = new CrossProcessFilter();
            } else if (key.equals(context.getString(R.string.effect_key_documentary))) {
                this.effect = new DocumentaryFilter();
            } else if (key.equals(context.getString(R.string.effect_key_duotone))) {
                // The two duotone entries differ only in their two colour arguments and label
                // resource.
                this.effect = new ColorTintFilter(0xBC2617, 0xCCF53E, context.getString(R.string.effect_value_duotone));
            } else if (key.equals("DU2")) {
                this.effect = new ColorTintFilter(0x532D3C, 0xE3EAA6, context.getString(R.string.effect_value_duotone2));
            } else if (key.equals(context.getString(R.string.effect_key_fillLight))) {
                this.effect = new FillLightFilter();
            } else if (key.equals(context.getString(R.string.effect_key_gamma))) {
                this.effect = new GammaEffect();
            } else if (key.equals(context.getString(R.string.effect_key_hue))) {
                this.effect = new HueFilter();
            } else if (key.equals(context.getString(R.string.effect_key_lamoish))) {
                this.effect = new LamoishFilter();
            } else if (key.equals(context.getString(R.string.effect_key_no_effect))) {
                this.effect = new NoEffect();
            } else if (key.equals(context.getString(R.string.effect_key_posterize))) {
                this.effect = new PosterizeFilter();
            } else if (key.equals(context.getString(R.string.effect_key_saturation))) {
                this.effect = new SaturationEffect();
            } else if (key.equals(context.getString(R.string.effect_key_sepia))) {
                this.effect = new SepiaEffect();
            } else if (key.equals(context.getString(R.string.effect_key_sharpness))) {
                this.effect = new SharpnessEffect();
            } else if (key.equals(context.getString(R.string.effect_key_temperature))) {
                this.effect = new TemperatureEffect();
            } else if (key.equals(context.getString(R.string.effect_key_tint))) {
                this.effect = new TintEffect();
            } else if (key.equals(context.getString(R.string.effect_key_vignette))) {
                this.effect = new VignetteEffect();
            } else {
                this.effect = null;
            }
        } else {
            this.effect = null;
        }
    }

    public EffectFilter getEffect() {
        return effect;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    /**
     * "cancel" clears the background. Otherwise the full image is looked up by the cache id of
     * cdnHostOne plus the key. When isBackgroundStandard is true, a 3:4 portrait crop is stored
     * and used under the id plus "crop". The callback is only used to queue a download when
     * neither the memory lookup nor the file has the image, and nothing is queued if the callback
     * is null. The view is left unchanged while the download is pending.
     */
    public void setBackground(Activity activity, ViewGroup targetView, boolean isBackgroundStandard, UpdateListener callback) {
        FileInputStream fileInStream = null;
        try {
            if (key.equals("cancel")) {
                targetView.setBackgroundDrawable(null);
            } else {
                final String sourceUrl = CdnConfig.cdnHostOne + key;
                final String cacheId = AppUtil.md5Hex(sourceUrl);

                Bitmap cachedBitmap = TrackingInstant.getBitmap(cacheId);
                if (cachedBitmap != null) {
                    if (isBackgroundStandard) {
                        Bitmap croppedBitmap = TrackingInstant.getBitmap(cacheId + "crop");
                        if (croppedBitmap == null) {
                            // Target height is width * 4 / 3 in integer math, so a 300 px wide
                            // bitmap gives 300x400 and 301 gives 301x401; extractThumbnail scales
                            // and centre-crops to that size.
                            croppedBitmap = ThumbnailUtils.extractThumbnail(cachedBitmap, cachedBitmap.getWidth(), cachedBitmap.getWidth() * 4 / 3);
                            BitmapCache.put(cacheId + "crop", croppedBitmap);
                        }
                        targetView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), croppedBitmap));
                    } else {
                        targetView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), cachedBitmap));
                    }

                } else {
                    // The file is named by the same cache id that is passed to queueFetchPair, so
                    // a finished download is found here on a later call.
                    File effectFile = new File(CdnConfig.fallbackBaseUrl, cacheId);
                    if (!effectFile.exists()) {
                        if (callback != null) TrackingInstant.queueFetchPair(activity, sourceUrl, cacheId, callback);
                    } else {
                        fileInStream = new FileInputStream(effectFile);
                        BufferedInputStream buffer = new BufferedInputStream(fileInStream);
                        Bitmap loadedBitmap = BitmapFactory.decodeStream(buffer);
                        // The uncropped bitmap is stored before the crop replaces loadedBitmap, so
                        // both sizes end up stored under their own ids.
                        BitmapCache.put(cacheId, loadedBitmap);
                        if (isBackgroundStandard) {
                            loadedBitmap = ThumbnailUtils.extractThumbnail(loadedBitmap, loadedBitmap.getWidth(), loadedBitmap.getWidth() * 4 / 3);
                            BitmapCache.put(cacheId + "crop", loadedBitmap);
                        }
                        targetView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), loadedBitmap));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The stream is closed here on every path, including a failed decode; the
            // BufferedInputStream wrapping it needs no separate close.
            if (fileInStream != null)
                try {
                    fileInStream.close();
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * "random" is matched only for type 0, but "cancel" is matched for any type. The URL depends
     * on the type: type 2 uses cdnHostFour plus key plus "/banner", type 1 uses cdnHostOne plus
     * key plus "_small", and every other type uses cdnHostOne plus the lower-cased key. For
     * example, type 0 key "AB" maps to cdnHostOne + "ab". While a download is queued, the download
     * placeholder is shown.
     */
    public void setIcon(Activity activity, ImageView targetView, UpdateListener callback) {
        if (type == 0 && key.equals("random")) {
            targetView.setImageResource(R.drawable.bt_random);
        } else if (key.equals("cancel")) {
            targetView.setImageResource(R.drawable.bt_cancel);
        } else {
            final String sourceUrl = ((type == 2) ?
                    CdnConfig.cdnHostFour + key + "/banner" :
                    ((type == 1) ?
                            CdnConfig.cdnHostOne + key + "_small" :
                            CdnConfig.cdnHostOne + key.toLowerCase()));
            final String cacheId = AppUtil.md5Hex(sourceUrl);

            Bitmap cachedBitmap = TrackingInstant.getBitmap(cacheId);
            if (cachedBitmap == null) {
                FileInputStream fileInStream = null;
                try {
                    File effectFile = new File(CdnConfig.fallbackBaseUrl, cacheId);
                    if (!effectFile.exists()) {
                        targetView.setImageResource(R.mipmap.bt_download_normal);
                        TrackingInstant.queueFetchPair(activity, sourceUrl, cacheId, callback);
                    } else {
                        fileInStream = new FileInputStream(effectFile);
                        BufferedInputStream buffer = new BufferedInputStream(fileInStream);
                        Bitmap loadedBitmap = BitmapFactory.decodeStream(buffer);
                        BitmapCache.put(cacheId, loadedBitmap);
                        targetView.setImageBitmap(loadedBitmap);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (fileInStream != null)
                        try {
                            fileInStream.close();
                        } catch (Exception ignored) {
                        }
                }
            } else {
                targetView.setImageBitmap(cachedBitmap);
            }
        }
    }

    /**
     * Works like setIcon, but the URL is cdnHostFour plus key plus "/scale/" plus size. Each size
     * therefore hashes to its own cache id and file, and a size that has not been fetched shows
     * the placeholder until its download is queued and completes.
     */
    public void setScaledIcon(Activity activity, ImageView targetView, String size, UpdateListener callback) {
        final String sourceUrl = CdnConfig.cdnHostFour + key + "/scale/" + size;
        final String cacheId = AppUtil.md5Hex(sourceUrl);

        Bitmap cachedBitmap = TrackingInstant.getBitmap(cacheId);
        if (cachedBitmap == null) {
            FileInputStream fileInStream = null;
            try {
                File effectFile = new File(CdnConfig.fallbackBaseUrl, cacheId);
                if (!effectFile.exists()) {
                    targetView.setImageResource(R.mipmap.bt_download_normal);
                    TrackingInstant.queueFetchPair(activity, sourceUrl, cacheId, callback);
                } else {
                    fileInStream = new FileInputStream(effectFile);
                    BufferedInputStream buffer = new BufferedInputStream(fileInStream);
                    Bitmap loadedBitmap = BitmapFactory.decodeStream(buffer);
                    BitmapCache.put(cacheId, loadedBitmap);
                    targetView.setImageBitmap(loadedBitmap);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (fileInStream != null)
                    try {
                        fileInStream.close();
                    } catch (Exception ignored) {
                    }
            }
        } else {
            targetView.setImageBitmap(cachedBitmap);
        }
    }

    /**
     * Types 1 and 2, and type 0 keys without a matching filter, all have a null effect and so
     * share the generic random label.
     */
    public String getLabel(Activity activity) {
        if (effect != null)
            return effect.getLabel(activity);
        return activity.getString(R.string.random);
    }

    public void showTitle(Activity activity) {
        if (variant != null) {
            // Posted to the UI thread because playPluginAnimation looks up and inflates views. The
            // variant is passed as the share content for the animation.
            activity.runOnUiThread(() -> playPluginAnimation(this, activity, variant));
        }
    }

    /**
     * Runs on BuddyStore.executor, so the callback comes from that worker thread, not the UI thread.
     */
    public final void downloadAnimations(Activity activity, UpdateListener callback) {
        String pluginPackage = "com.renlevik.plugin." + key;
        BuddyStore.executor.execute(new AnimationSetLoader(activity, pluginPackage, callback));
    }

    /**
     * Expects a response shaped like {"AnimationSets":{"Animation":[{"name":...},...]}}. It
     * reports the list of names, in array order, with what code 0. A null response or any parse
     * error means the listener is never called.
     */
    static final class AnimationSetLoader implements Runnable {
        final Activity activity;
        final String pluginPackage;
        final UpdateListener listener;
        @Override
        public final void run() {
            try {
                SimpleRequest simpleRequest = new SimpleRequest(activity, pluginPackage);
                String jsonData = simpleRequest.load();
                if (jsonData != null) {
                    JSONObject responseJson = new JSONObject(jsonData);
                    responseJson = responseJson.getJSONObject("AnimationSets");
                    JSONArray animationArray = responseJson.getJSONArray("Animation");
                    ArrayList list2 = new ArrayList();
                    for (int j = 0, jEnd = animationArray.length(); j < jEnd; j++) {
                        responseJson = animationArray.getJSONObject(j);
                        String name = responseJson.getString("name");
                        list2.add(name);
                    }
                    listener.onUpdate(0, list2);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        AnimationSetLoader(Activity activity, String pluginPackage, UpdateListener callback) {
            this.activity = activity;
            this.pluginPackage = pluginPackage;
            this.listener = callback;
        }
    }

    /**
     * For type 1 and key "x" this builds {"e":"aha","k":"effect","gt":{"1":"x"}} and hands it to
     * Event.fromJson. Returns null if building or parsing fails, so callers must check for it.
     */
    public final Event buildRequest() {
        try {
            JSONObject gt = new JSONObject();
            gt.put(String.valueOf(this.type), this.key);
            JSONObject fields = new JSONObject();
            fields.put("e", "aha");
            fields.put("k", "effect");
            fields.put("gt", gt);
            return Event.fromJson(fields);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
