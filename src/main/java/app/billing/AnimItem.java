/*
 * Loads animations by name from two sources: the downloaded index entries with their frame files,
 * then the resources of the package's Context. load must run first, because it fills pkgContext
 * and entries, and both stay null until then. Static helpers check whether a downloaded package is
 * complete, parse its index, or fetch a missing index into a temp file and rename it into place.
 * SmileyPluginEntry holds one parsed entry and builds its URLs and frame paths.
 */
package app.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.buddy.CdnConfig;

/**
 * Animations of one package: drawables and anim resources of an installed package (the app
 * itself for gifts), and animated smileys of a downloaded smiley package. A downloaded package
 * keeps its index "<pkg>.json" ({"e":[{"n":name,"d":[frame ms,...]},...]}) and its frames
 * "<pkg>/<name>_<i>" under CdnConfig.primaryBaseUrl; the thumbnail of an entry is the app file
 * named like the entry.
 */
public class AnimItem {

    private final Context context;
    private final String pkg;
    /**
     * Context for reading the package's resources; null when the package isn't installed or load
     * hasn't run.
     */
    private Context pkgContext;
    /**
     * Parsed index entries; null when no index is on disk or it fails to parse.
     */
    private ArrayList<SmileyPluginEntry> entries;

    public AnimItem(final Context context, final String pkg) {
        this.context = context;
        this.pkg = pkg;
    }

    public void load() {
        // The app's own package needs no createPackageContext call.
        if (pkg.equals(context.getPackageName())) {
            pkgContext = context;
        } else {
            try {
                pkgContext = context.createPackageContext(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled package is not an error here; later resource lookups simply
                // return null.
                pkgContext = null;
            }
        }
        // Read whether or not pkgContext was found, so an installed package can also have a
        // downloaded index, and its entries are tried first.
        entries = readPluginEntries(context, pkg);
    }

    /**
     * Reads the index from disk on every call instead of using entries, and throws JSONException
     * when the file is missing or malformed, because readIndex wraps read errors that way.
     */
    public String[] getNames() throws JSONException {
        final JSONArray a = readIndex(pkg);
        final String[] names = new String[a.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = a.getJSONObject(i).getString("n");
        }
        return names;
    }

    /**
     * The frames of a downloaded smiley, else the package's animation drawable; null if neither.
     */
    public AnimationDrawable getAnimationDrawable(final String name) {
        // A name found in the index never reaches the resource lookup below.
        if (entries != null) {
            for (SmileyPluginEntry e : entries) {
                if (e.name.equals(name)) {
                    final AnimationDrawable anim = new AnimationDrawable();
                    // Frame i shows for delays[i] ms; for example, d [100,200] gives two frames
                    // shown for 100 ms and then 200 ms.
                    for (int i = 0; i < e.frameCount; i++) {
                        anim.addFrame(new BitmapDrawable(context.getResources(),
                                BitmapFactory.decodeFile(e.getFrameFile(i).getAbsolutePath())), e.delays[i]);
                    }
                    // Not one-shot, so the frames repeat until the drawable is stopped.
                    anim.setOneShot(false);
                    return anim;
                }
            }
        }
        if (pkgContext == null) {
            return null;
        }
        final Resources res = pkgContext.getResources();
        final int id = res.getIdentifier(name, "drawable", pkg);
        // getIdentifier returns 0 when no drawable of that name exists.
        if (id == 0) {
            return null;
        }
        final Drawable d = res.getDrawable(id, null);
        // A drawable of another type, such as a plain bitmap, gives null.
        return d instanceof AnimationDrawable ? (AnimationDrawable) d : null;
    }

    /**
     * The package's anim resource; a downloaded smiley has none and shows its frames for one
     * round of their delays.
     */
    public AnimationSet loadAnimationSet(final String name) {
        // Entries are consulted only when there is no resource Context; with one, a downloaded
        // entry of the same name is ignored here and only the anim resource counts.
        if (pkgContext == null) {
            for (SmileyPluginEntry e : entries == null ? new ArrayList<SmileyPluginEntry>() : entries) {
                if (e.name.equals(name)) {
                    final AnimationSet set = new AnimationSet(false);
                    // An alpha of 1 to 1 leaves the view unchanged, so the set only supplies a
                    // duration matching the frames.
                    set.addAnimation(new AlphaAnimation(1f, 1f));
                    int ms = 0;
                    // The duration is the sum of the delays; for example, [100,200,300] gives 600
                    // ms.
                    for (int d : e.delays) {
                        ms += d;
                    }
                    set.setDuration(ms);
                    return set;
                }
            }
            return null;
        }
        final int id = pkgContext.getResources().getIdentifier(name, "anim", pkg);
        if (id == 0) {
            return null;
        }
        final Animation a = AnimationUtils.loadAnimation(pkgContext, id);
        // An anim resource whose root is a single animation rather than a set gives null.
        return a instanceof AnimationSet ? (AnimationSet) a : null;
    }

    /**
     * True when the package index and every thumbnail and frame are on disk.
     */
    public static boolean isAvailable(final Context context, final String pkg) {
        final ArrayList<SmileyPluginEntry> list = readPluginEntries(context, pkg);
        if (list == null) {
            return false;
        }
        for (SmileyPluginEntry e : list) {
            // The thumbnail must exist as an app-private file named after the entry, in addition
            // to every frame file.
            if (!context.getFileStreamPath(e.name).exists()) {
                return false;
            }
            for (int i = 0; i < e.frameCount; i++) {
                if (!e.getFrameFile(i).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isPluginInstalled(final String pkg) {
        // False while primaryBaseUrl is null, so every reader returns null until it is set.
        return CdnConfig.primaryBaseUrl != null && new File(CdnConfig.primaryBaseUrl, pkg + ".json").exists();
    }

    /**
     * The entries of a package index on disk; null when there is none or it can't be read.
     */
    public static ArrayList<SmileyPluginEntry> readPluginEntries(final Context context, final String pkg) {
        if (!isPluginInstalled(pkg)) {
            return null;
        }
        try {
            final JSONArray a = readIndex(pkg);
            final ArrayList<SmileyPluginEntry> list = new ArrayList<>(a.length());
            for (int i = 0; i < a.length(); i++) {
                // A missing n or d field throws, and the catch below turns any such error into
                // null for the whole index.
                list.add(new SmileyPluginEntry(pkg, a.getJSONObject(i)));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The entries of a package, its index fetched from the smiley store first if not on disk;
     * null when that fails.
     */
    public static ArrayList<SmileyPluginEntry> getEntries(final Context context, final String pkg) {
        if (!isPluginInstalled(pkg)) {
            // The download goes to a .tmp file and is renamed only once complete, so a partial
            // file never counts as installed.
            final File index = new File(CdnConfig.primaryBaseUrl, pkg + ".json");
            final File tmp = new File(CdnConfig.primaryBaseUrl, pkg + ".json.tmp");
            try {
                index.getParentFile().mkdirs();
                final HttpURLConnection conn = (HttpURLConnection) new URL(CdnConfig.s3SpUrl + pkg + ".json").openConnection();
                try {
                    // A 15-second connect timeout; no read timeout is set.
                    conn.setConnectTimeout(15000);
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = new FileOutputStream(tmp)) {
                        final byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    }
                } finally {
                    conn.disconnect();
                }
                // If the rename fails, null is returned without parsing anything.
                if (!tmp.renameTo(index)) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Removes any partial download so the next call starts over.
                tmp.delete();
                return null;
            }
        }
        // Parses whichever index is now on disk; an index that already exists is never fetched
        // again.
        return readPluginEntries(context, pkg);
    }

    private static JSONArray readIndex(final String pkg) throws JSONException {
        final File f = new File(CdnConfig.primaryBaseUrl, pkg + ".json");
        // The buffer is sized to the file length; a missing file makes FileInputStream throw, and
        // that becomes a JSONException.
        final byte[] data = new byte[(int) f.length()];
        try (InputStream in = new FileInputStream(f)) {
            int off = 0;
            while (off < data.length) {
                final int n = in.read(data, off, data.length - off);
                // The loop stops early at end of stream, so a file that shrank while being read
                // still returns what was read.
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } catch (Exception e) {
            throw new JSONException(e.toString());
        }
        // new String uses the default charset, which is UTF-8 on Android.
        return new JSONObject(new String(data)).getJSONArray("e");
    }

    /**
     * One index entry; frameCount always equals delays.length, since both come from the d array.
     */
    public static class SmileyPluginEntry {
        public final String pkg;
        public final String name;
        public final int frameCount;
        public final int[] delays;

        SmileyPluginEntry(final String pkg, final JSONObject json) throws JSONException {
            this.pkg = pkg;
            name = json.getString("n");
            final JSONArray d = json.getJSONArray("d");
            frameCount = d.length();
            delays = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                delays[i] = d.getInt(i);
            }
        }

        /**
         * Makes the frame folder of a package.
         */
        public static void prepare(final String pkg) {
            // Creates the folder, with any missing parents, that getFrameFile points into.
            new File(CdnConfig.primaryBaseUrl, pkg).mkdirs();
        }

        public String getThumbUrl() {
            // The thumbnail URL has no frame suffix; frame i adds _i, so frame 2 of an entry named
            // smile is smile_2.
            return CdnConfig.s3SpUrl + pkg + "/" + name;
        }

        public String getFrameUrl(final int i) {
            return CdnConfig.s3SpUrl + pkg + "/" + name + "_" + i;
        }

        public File getFrameFile(final int i) {
            return new File(new File(CdnConfig.primaryBaseUrl, pkg), name + "_" + i);
        }
    }
}
