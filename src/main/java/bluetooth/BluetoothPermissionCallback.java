package bluetooth;

import androidx.activity.result.ActivityResultCallback;

import live.aha.activity.MatchFlipActivity;

/**
 * Answer to the BLUETOOTH_CONNECT request of a call screen: granted or not, the camera and
 * microphone requests follow.
 */
public final class BluetoothPermissionCallback implements ActivityResultCallback<Boolean> {

    private final MatchFlipActivity activity;

    public BluetoothPermissionCallback(MatchFlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        MatchFlipActivity.beginPermissionRequest(activity);
    }
}
