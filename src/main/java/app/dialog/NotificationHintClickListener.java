package app.dialog;

import android.view.View;

/**
 * Click listener that triggers the notification permission request
 * from a notification hint dialog.
 */
public final class NotificationHintClickListener implements View.OnClickListener {

    public final Dialogs.NotificationHintFragment fragment;

    public NotificationHintClickListener(Dialogs.NotificationHintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The fragment launches the permission request, stores false under its preference key, and
        // then dismisses itself.
        Dialogs.NotificationHintFragment.requestNotificationPermission(this.fragment);
    }
}
