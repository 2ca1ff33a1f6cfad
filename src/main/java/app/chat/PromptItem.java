/*
 * Builds display items from JSON payloads, caches them by their raw text, binds them into a row's
 * views and runs a click action chosen by the item's type. fromRawText strips an optional prefix,
 * parses through fromJson and keeps the result in a shared static cache, so repeated text reuses
 * one object along with its decoded drawables. bindView takes each image from memory first, then
 * from a file in the CdnConfig directory named by the MD5 hex of its URL, and otherwise queues a
 * download with a listener. performAction opens a URL, starts an intent or app, or sends the user
 * to a market page.
 */
package app.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.velbetro.sayhi.IMWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.call.ui.ViewRefs;
import app.log.Logger;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import org.json.JSONObject;

public final class PromptItem {
    public static final int TYPE_NONE = 0;

    /**
     * Shared by all callers and keyed by String.hashCode of the raw text, so two different texts
     * with equal hashes take one slot; rawSource tells them apart.
     */
    private static final SparseArray<PromptItem> cache = new SparseArray<>();
    private final int type;
    private final String title, subtitle;
    private final String imageUrl;
    private final String iconUrl;
    private final String message;
    private String url;
    private final String id;
    private BitmapDrawable imageDrawable;
    private BitmapDrawable iconDrawable;
    /**
     * Unprefixed raw text this item was parsed from, checked by fromRawText so a hash collision
     * re-parses instead of returning the wrong item.
     */
    private String rawSource;

    private PromptItem(int t, String title, String subtitle,
                       String imgUrl, String icUrl, String msg, String u, String id) {
        this.type = t;
        this.title = title;
        this.subtitle = subtitle;
        // Relative image names are turned into absolute URLs under a fixed image host; empty
        // strings stay empty, and bindView treats empty as "no image".
        if (imgUrl.length() > 0 && !imgUrl.startsWith("http")) {
            imgUrl = "http://images.example/" + imgUrl;
        }
        this.imageUrl = imgUrl;

        if (icUrl.length() > 0 && !icUrl.startsWith("http")) {
            icUrl = "http://images.example/" + icUrl;
        }
        this.iconUrl = icUrl;

        this.message = msg;
        this.url = u;
        this.id = id;
    }

    /**
     * Fields other than "gt" and "d" are optional and default to empty strings; a missing "gt" or
     * "d" makes org.json throw, which the caller must handle.
     */
    public static PromptItem fromJson(@NonNull JSONObject jo) throws Exception {
        String title = jo.has("k") ? jo.getString("k") : "";
        String sub = jo.has("sm") ? jo.getString("sm") : "";
        String img = jo.has("plk") ? jo.getString("plk") : "";
        String icUrl = jo.has("img") ? jo.getString("img") : "";
        return new PromptItem(jo.getInt("gt"),
                title,
                sub,
                img,
                icUrl,
                jo.getString("d"),
                jo.has("u") ? jo.getString("u") : "",
                jo.has("_id") ? String.valueOf(jo.getLong("_id")) : "");
    }

    /**
     * Sizes the view's height so the image fills the screen width less 20dp at its own aspect
     * ratio, plus 5dp; a zero-width bitmap leaves the layout untouched.
     */
    private static void fitImageHeight(Activity activity, @NonNull Bitmap bmp, @NonNull ImageView iv) {
        final int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w > 0) {
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            h = AppUtil.getScreenWidth(activity) - AppUtil.dpToPx(activity, 20);
            // Example: if the screen is 1080 px and 20dp is 60 px, a 500x250 bitmap gives 1020 *
            // 250 / 500 = 510, then 5dp of 15 px makes 525.
            h = h * bmp.getHeight() / w;
            h += AppUtil.dpToPx(activity, 5);
            if (lp.height != h) {
                lp.height = h;
                iv.setLayoutParams(lp);
            }
        }
    }


    /**
     * Returns null on any parse failure instead of throwing, so callers must check the result.
     */
    public static PromptItem fromRawText(String rawText) {
        try {
            final int hash = rawText.hashCode();
            PromptItem prompt = cache.get(hash);
            // A cached entry is reused only when its stored text matches exactly; otherwise the
            // slot is overwritten with the new item.
            if (prompt == null || !rawText.equals(prompt.rawSource)) {
                final String source = rawText;
                // the JSON payload may carry an "o://" prefix
                if (rawText.startsWith("o://")) {
                    rawText = rawText.substring(4);
                }
                prompt = fromJson(new JSONObject(rawText));
                prompt.rawSource = source;
                // The whole original text, prefix included, is stored, because it is what the next
                // lookup compares against.
                cache.put(hash, prompt);
            }
            return prompt;
        } catch (Exception e) {
            Logger.logError("PrompEvt", "ERROR in obtainFromRawText!", e);
            return null;
        }
    }

    /**
     * Called for each bind of a row, so each branch sets visibility both ways; a recycled row
     * would otherwise keep the last item's image or labels.
     */
    public void bindView(Activity ctx, ViewRefs tag) {
        if (imageUrl != null && imageUrl.length() > 0) {
            if (imageDrawable != null) {
                fitImageHeight(ctx, imageDrawable.getBitmap(), tag.avatarView);
                tag.avatarView.setImageDrawable(imageDrawable);
                tag.avatarView.setVisibility(View.VISIBLE);
            } else {
                // The file name is the MD5 hex of the full URL, matching the name given to
                // queueFetchPair below, so a finished download is found on the next bind.
                File f = new File(CdnConfig.fallbackBaseUrl, AppUtil.md5Hex(imageUrl));
                if (f.exists()) {
                    InputStream bis = null;
                    try {
                        bis = new BufferedInputStream(
                                new FileInputStream(f));

                        Bitmap bitmap = BitmapFactory.decodeStream(bis);
                        fitImageHeight(ctx, bitmap, tag.avatarView);
                        // The decoded drawable is kept on the item so later binds skip the disk
                        // read.
                        this.imageDrawable = new BitmapDrawable(ctx.getResources(), bitmap);
                        tag.avatarView.setImageDrawable(this.imageDrawable);
                        tag.avatarView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        Logger.logError("PrompEvt", "!!!!!!!!!!!!!!ERROR here", ex);
                    } finally {
                        try {
                            if (bis != null) {
                                bis.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // The image stays hidden until the fetch completes; the listener receives the
                    // item, the row holder and the holder's current state value.
                    final int param = tag.state;
                    tag.avatarView.setVisibility(View.GONE);
                    TrackingInstant.queueFetchPair(ctx, imageUrl, AppUtil.md5Hex(imageUrl), new GiftImageListener(this, param, tag, ctx));
                }
            }
        } else {
            tag.avatarView.setVisibility(View.GONE);
        }

        if (iconUrl != null && iconUrl.length() > 0) {
            if (iconDrawable != null) {
                tag.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
            } else {
                File f = new File(CdnConfig.fallbackBaseUrl, AppUtil.md5Hex(iconUrl));
                if (f.exists()) {
                    InputStream bis = null;
                    try {
                        bis = new BufferedInputStream(
                                new FileInputStream(f));

                        Bitmap bitmap = BitmapFactory.decodeStream(bis);
                        // Unlike the image, any failure while reading the icon is silently ignored
                        // and the label keeps whatever drawable it had.
                        iconDrawable = new BitmapDrawable(ctx.getResources(), bitmap);
                        tag.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
                    } catch (Exception ignored) {
                    } finally {
                        try {
                            if (bis != null) {
                                bis.close();
                            }
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    final int param = tag.state;
                    // The label is not cleared while the icon downloads, so it can show a stale
                    // icon until the listener runs.
                    TrackingInstant.queueFetchPair(ctx, iconUrl, AppUtil.md5Hex(iconUrl), new GiftTextListener(this, param, tag, ctx));
                }
            }
        } else {
            tag.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        tag.statusText.setText(message);

        if (this.title != null && this.title.length() > 0) {
            tag.subtitleText.setText(this.title);
            tag.subtitleText.setVisibility(View.VISIBLE);
        } else {
            tag.subtitleText.setVisibility(View.GONE);
        }

        if (this.subtitle != null && this.subtitle.length() > 0) {
            tag.timeText.setText(this.subtitle);
            tag.timeText.setVisibility(View.VISIBLE);
        } else {
            tag.timeText.setVisibility(View.GONE);
        }

        // Type 0 hides the footer, 1 and 2 show a view or play hint, and any other value asks the
        // user to update the app.
        switch (type) {
            case 0:
                tag.rootView.setVisibility(View.GONE);
                tag.countText.setVisibility(View.GONE);
                break;

            case 1:
                tag.rootView.setVisibility(View.VISIBLE);
                tag.countText.setText(R.string.prompt_bottom_click_to_view);
                tag.countText.setVisibility(View.VISIBLE);
                break;
            case 2:
                tag.rootView.setVisibility(View.VISIBLE);
                tag.countText.setText(R.string.prompt_bottom_click_to_play);
                tag.countText.setVisibility(View.VISIBLE);
                break;

            default:
                tag.rootView.setVisibility(View.VISIBLE);
                tag.countText.setText(R.string.please_update_to_latest_version);
                tag.countText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Prefers the title, then the subtitle, then the message, treating null and empty the same.
     */
    public String getDisplayText() {
        if (this.title != null && this.title.length() > 0) {
            return this.title;
        } else if (this.subtitle != null && this.subtitle.length() > 0) {
            return this.subtitle;
        }
        return this.message;
    }

    /**
     * Mirrors bindView's type switch: 0 does nothing, 1 opens a link or intent, 2 opens or
     * launches an app, and unknown types send the user to the market page.
     */
    public void performAction(Activity ctx) {
        switch (type) {
            case 0:
                break;

            case 1: {
                // A non-http URL serves as both the intent action and the target package, so the
                // payload must hold a package-style name.
                if (!url.startsWith("http")) {
                    // the url is an intent action; fall back to the market page if it can't be launched
                    String action = url;
                    try {
                        Intent intent = new Intent(action);
                        intent.setPackage(action);
                        intent.putExtra("live.10.dt", true);
                        // Started for a result with request code 153, which the hosting activity's
                        // result handler can match.
                        ctx.startActivityForResult(intent, 153);
                    } catch (Exception ex) {
                        Logger.logError("Crossing", "ERROR in launchPlugin", ex);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // If the intent can't be started, the same string is used as the
                            // package id for the store's details page.
                            intent.setData(Uri.parse("market://details?id=" + action));
                            ctx.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            AppUtil.showLongToast(ctx, R.string.error_market_not_installed);
                            // Application settings open only when the secure setting read here is
                            // 0, right after the toast about the missing market app.
                            if (Settings.Secure.getInt(ctx.getContentResolver(), "install_non_market_apps", 0) == 0) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_SETTINGS");
                                ctx.startActivity(intent);
                            }
                        }
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ctx.startActivity(intent);
                    } catch (Exception ex) {
                        Logger.logException("PrompEvt", ex);
                    }
                }
                break;
            }
            case 2: {
                String pkg = null;
                try {
                    if (url.startsWith("market://")) {
                        int offset = url.indexOf("id=");
                        if (offset > -1) {
                            pkg = url.substring(offset + 3);
                            offset = pkg.indexOf("&");
                            if (offset > -1) {
                                pkg = pkg.substring(0, offset);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                if (pkg != null && pkg.length() > 0) {
                    // An installed app is launched directly, and any stored prompt task for it is
                    // removed first.
                    if (BuddyStore.isPluginInstalled(ctx, pkg)) {
                        final String KEY = "CntPrompt";
                        // The "CntPrompt" preferences map a package name to a task id; a missing
                        // or empty entry skips removeRatePrompt.
                        SharedPreferences sp = ctx.getSharedPreferences(KEY, 0);
                        String taskId = sp.getString(pkg, null);
                        if (taskId != null && taskId.length() > 0) {
                            IMWrapper.getInstance().removeRatePrompt(ctx, pkg, taskId, true);
                        }
                        final Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
                        if (intent != null) {
                            ctx.startActivity(intent);
                        }
                        return;
                    }
                }
                // Reached when the URL is not a market link, has no id, or the app is not
                // installed; the prompt is removed by URL and item id before the URL is opened.
                IMWrapper.getInstance().removeRatePrompt(ctx, url, id, false);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    ctx.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Logger.logException("PrompEvt", ex);
                }
                break;
            }
            default:
                AppUtil.showLongToast(ctx, R.string.please_update_to_latest_version);
                BuddyStore.openMarketPage(ctx);
                break;
        }
    }

    /**
     * Static package-level accessors give other classes in this package access to the cached
     * drawables and to fitImageHeight.
     */
    static BitmapDrawable getImageDrawable(PromptItem item) {
        return item.imageDrawable;
    }

    static BitmapDrawable getIconDrawable(PromptItem item) {
        return item.iconDrawable;
    }

    static void setImageDrawable(PromptItem item, BitmapDrawable drawable) {
        item.imageDrawable = drawable;
    }

    static void setIconDrawable(PromptItem item, BitmapDrawable drawable) {
        item.iconDrawable = drawable;
    }

    static void resizeImageView(Activity activity, Bitmap bmp, ImageView iv) {
        fitImageHeight(activity, bmp, iv);
    }

    public String getMessage() {
        return this.message;
    }

}
