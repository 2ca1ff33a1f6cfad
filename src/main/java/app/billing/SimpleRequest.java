package app.billing;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the animation list ("animations.json" in the assets) of a plugin package.
 */
public final class SimpleRequest {
    private final Activity activity;
    private final String pkg;

    public SimpleRequest(final Activity activity, final String pkg) {
        this.activity = activity;
        this.pkg = pkg;
    }

    /**
     * The list as text; null when the package or the file is missing.
     */
    public String load() {
        try (InputStream in = activity.createPackageContext(pkg, 0).getAssets().open("animations.json")) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
