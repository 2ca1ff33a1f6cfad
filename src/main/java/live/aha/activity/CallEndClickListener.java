/*
 * Click handler for a SoloCallingActivity: on any click it first releases the ringtone, then hangs
 * up the call.
 */
package live.aha.activity;

import android.view.View;

final class CallEndClickListener implements View.OnClickListener {

    CallEndClickListener(SoloCallingActivity soloCallingActivity)
    {
        activity = soloCallingActivity;
    }

    public void onClick(View view)
    {
        activity.releaseRingtone();
        activity.onCallHangUp();
    }
    final SoloCallingActivity activity;
}
