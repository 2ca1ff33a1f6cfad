package app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.File;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import live.brainbattle.TrackingInstant;
import live.brainbattle.R;

/**
 * A user as the app knows it: a buddy row of BuddyStore, a chat partner, a call peer or a rank
 * list entry. hiNo is the user's number and the key everywhere (caches, notifications, the
 * buddy table); gender also picks the default avatar.
 */
public class Contact implements Parcelable {

    public String hiNo;
    public int gender;
    public String image = "";
    public long nickNo;
    public long photoTime;
    public long seqNo;
    public int level = -1;
    public int stars;
    public String syncKey;

    private String name;
    private String status = "";
    private String country = "";
    private String language = "";
    private String extra = "";
    private long lastSeen;
    private long updateTime;
    private long typeBits;

    public Contact(final int gender, final String hiNo, final String name) {
        this.gender = gender;
        this.hiNo = hiNo == null ? "" : hiNo;
        this.name = name == null ? "" : name;
    }

    public Contact(final String hiNo, final int gender, final String name, final String status) {
        this(gender, hiNo, name);
        setStatus(status);
    }

    protected Contact(final Parcel in) {
        hiNo = in.readString();
        gender = in.readInt();
        image = in.readString();
        nickNo = in.readLong();
        photoTime = in.readLong();
        seqNo = in.readLong();
        level = in.readInt();
        stars = in.readInt();
        syncKey = in.readString();
        name = in.readString();
        status = in.readString();
        country = in.readString();
        language = in.readString();
        extra = in.readString();
        lastSeen = in.readLong();
        updateTime = in.readLong();
        typeBits = in.readLong();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(hiNo);
        dest.writeInt(gender);
        dest.writeString(image);
        dest.writeLong(nickNo);
        dest.writeLong(photoTime);
        dest.writeLong(seqNo);
        dest.writeInt(level);
        dest.writeInt(stars);
        dest.writeString(syncKey);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(country);
        dest.writeString(language);
        dest.writeString(extra);
        dest.writeLong(lastSeen);
        dest.writeLong(updateTime);
        dest.writeLong(typeBits);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(final Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(final int size) {
            return new Contact[size];
        }
    };

    /**
     * Keys: "h" number, "n" name, "gt" gender, "img" avatar, "status", "c" country, "lan" language,
     * "ls" last seen, "nn", "pt" photo time, "tb" type bits, "lv" level, "star".
     */
    public static Contact fromJson(final JSONObject json) {
        final Contact c = new Contact(json.optInt("gt", 0), json.optString("h", ""), json.optString("n", ""));
        c.setImage(json.optString("img", ""));
        c.setStatus(json.optString("status", ""));
        c.setCountry(json.optString("c", ""));
        c.setLanguage(json.optString("lan", ""));
        c.setLastSeen(json.optLong("ls", 0));
        c.nickNo = json.optLong("nn", 0);
        c.photoTime = json.optLong("pt", 0);
        c.typeBits = json.optLong("tb", 0);
        c.level = json.optInt("lv", -1);
        c.stars = json.optInt("star", 0);
        c.setUpdateTime(System.currentTimeMillis());
        return c;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name == null ? "" : name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status == null ? "" : status;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = country == null ? "" : country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(final long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public void setTypeBits(final long typeBits) {
        this.typeBits = typeBits;
    }

    /**
     * Returns true when the avatar name changed.
     */
    public boolean setImage(final String image) {
        final String img = image == null ? "" : image;
        if (img.equals(this.image)) {
            return false;
        }
        this.image = img;
        return true;
    }

    /**
     * The detail text is the status line. Returns true when it changed.
     */
    public boolean updateDetail(final String detail) {
        final String s = detail == null ? "" : detail;
        if (s.equals(status)) {
            return false;
        }
        status = s;
        return true;
    }

    public void updateSyncKey(final String syncKey) {
        this.syncKey = syncKey;
    }

    /**
     * Type bits: 1 vip, 2 official account, 4 suspended, 8 removed, 16 blocked.
     */
    public boolean isVip() {
        return (typeBits & 1L) != 0;
    }

    public boolean isOfficial() {
        return (typeBits & 2L) != 0;
    }

    public boolean isBanned() {
        return (typeBits & 4L) != 0;
    }

    public boolean isRemoved() {
        return (typeBits & 8L) != 0;
    }

    public boolean isBlocked() {
        return (typeBits & 16L) != 0;
    }

    public boolean isSpecialAccount() {
        return isOfficial();
    }

    /**
     * Official and removed accounts take no replies.
     */
    public boolean isReadOnly() {
        return isOfficial() || isRemoved();
    }

    /**
     * True while no message was exchanged yet.
     */
    public boolean isNewMessage() {
        return seqNo == 0;
    }

    public int getRank() {
        return level;
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        return status;
    }

    /**
     * Contacts fetched more than a day ago are fetched again.
     */
    public boolean needsRefresh() {
        return System.currentTimeMillis() - updateTime > 24L * 60 * 60 * 1000;
    }

    public String getDisplayName(final Context context) {
        // an alias the user set (SetAliasDialog) names the contact before its own name
        final String alias = com.velbetro.sayhi.ChatService.aliases.get(hiNo);
        return alias != null && alias.length() > 0 ? alias : name.length() > 0 ? name : hiNo;
    }

    /**
     * Buddy lists sort by the shown name, case aside.
     */
    public String getSortName(final Context context) {
        return getDisplayName(context).toLowerCase();
    }

    /**
     * The avatar bitmap from memory, else from the file cache (then kept in memory); null if
     * neither has it.
     */
    public Bitmap loadBitmap() {
        return loadBitmap(image);
    }

    private static Bitmap loadBitmap(final String image) {
        if (image == null || image.length() == 0) {
            return null;
        }
        Bitmap bm = BitmapCache.instance.get(image);
        if (bm == null && CdnConfig.fallbackBaseUrl != null) {
            final File f = new File(CdnConfig.fallbackBaseUrl, image);
            if (f.exists()) {
                bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                BitmapCache.put(image, bm);
            }
        }
        return bm;
    }

    public void showAvatarFile(final Activity activity, final ImageView iv, final File file) {
        final Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bm == null) {
            showDefaultAvatar(activity, iv);
            return;
        }
        BitmapCache.put(hiNo, bm);
        iv.setImageBitmap(bm);
    }

    /**
     * Shows the avatar kept in memory or in the file cache, else the default one. Fetching a
     * missing avatar is left to the callers, which call this again once it arrived.
     */
    public void loadAvatar(final Context context, final ImageView iv) {
        final Bitmap bm = loadBitmap();
        if (bm != null) {
            iv.setImageBitmap(bm);
        } else {
            iv.setImageResource(R.drawable.avatar_unknown_default);
        }
    }

    public static void loadAvatar(final Context context, final ImageView iv, final String image,
            final int gender, final UpdateListener l) {
        loadAvatar(context, iv, image, gender, l, true);
    }

    /**
     * Shows the avatar of image from memory or the file cache. While it is missing, the default
     * one is shown (unless showDefault is false, keeping what iv shows) and a fetch is queued,
     * which reports to l once the file arrived.
     */
    public static void loadAvatar(final Context context, final ImageView iv, final String image,
            final int gender, final UpdateListener l, final boolean showDefault) {
        final Bitmap bm = loadBitmap(image);
        if (bm != null) {
            iv.setImageBitmap(bm);
            return;
        }
        if (showDefault) {
            iv.setImageResource(R.drawable.avatar_unknown_default);
        }
        TrackingInstant.queueFetch(context, image, l);
    }

    public void showDefaultAvatar(final Activity activity, final ImageView iv) {
        iv.setImageResource(R.drawable.avatar_unknown_default);
    }
}
