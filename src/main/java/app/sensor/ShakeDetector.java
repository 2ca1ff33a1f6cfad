/*
 * Accelerometer listener that turns each reading into a total force in g. Above 2.3 g it calls
 * TrackingEntry.onShake with the callback's deviceInfo and text. Events are ignored until
 * setCallback has supplied a ChatImageSource, the only type that method takes.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.common.DeviceInfo;

public final class ShakeDetector implements SensorEventListener {

    public interface ShakeCallback {}

    private ShakeCallback callback;

    public final void setCallback(ChatImageSource chatImageSource) {
        this.callback = chatImageSource;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        ShakeCallback shakeCallback = callback;
        if (shakeCallback == null) {
            return;
        }
        float x2 = event.values[0];
        float y2 = event.values[1];
        float z2 = event.values[2];
        float g2 = 9.80665f;
        double gX = x2 / g2;
        double gY = y2 / g2;
        double gZ = z2 / g2;
        // Example: a reading of (20, 10, 5) m/s² gives sqrt(525) ≈ 22.91, which is about 2.34 g
        // and above the threshold; a device at rest reads about 1 g.
        double gForce = Math.sqrt((gX * gX) + (gY * gY) + (gZ * gZ));

        // Each event above the threshold makes its own call; nothing here limits repeats during
        // one shake.
        if (gForce > 2.3d) {
            ChatImageSource chatImageSource = (ChatImageSource) shakeCallback;

            TrackingEntry.onShake((DeviceInfo) chatImageSource.deviceInfo, (String) chatImageSource.text);
        }
    }
}
