package app.billing;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A toast for API 25, where showing a toast whose window token went stale throws
 * BadTokenException; here that toast is dropped instead.
 */
public final class SafeToast extends Toast {

    public SafeToast(final Context context) {
        super(context);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
}
