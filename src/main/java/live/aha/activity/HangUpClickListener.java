/*
 * Click handler that hangs up the given SoloCallingActivity's call on any click, without touching
 * its ringtone.
 */
package live.aha.activity;

import android.view.View;

final class HangUpClickListener implements View.OnClickListener {
    final SoloCallingActivity activity;

    HangUpClickListener(SoloCallingActivity soloCallingActivity)
    {
        activity = soloCallingActivity;
    }

    public void onClick(View view)
    {
        activity.onCallHangUp();
    }
}
