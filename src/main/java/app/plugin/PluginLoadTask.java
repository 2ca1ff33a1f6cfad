package app.plugin;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.billing.AnimItem;

/**
 * Loads the animated stamp named by template from a smiley plugin package and plays it in the
 * container. A stamp the package lacks shows nothing.
 */
public final class PluginLoadTask implements Runnable {
    private final Activity activity;
    private final ViewGroup container;
    private final String packageName;
    private final String template;

    public PluginLoadTask(final Activity activity, final ViewGroup container, final String packageName, final String template) {
        this.activity = activity;
        this.container = container;
        this.packageName = packageName;
        this.template = template;
    }

    @Override
    public void run() {
        final AnimItem item = new AnimItem(activity, packageName);
        item.load();
        final AnimationDrawable anim = item.getAnimationDrawable(template);
        if (anim == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            final ImageView iv = new ImageView(activity);
            iv.setImageDrawable(anim);
            container.addView(iv);
            anim.start();
        });
    }
}
