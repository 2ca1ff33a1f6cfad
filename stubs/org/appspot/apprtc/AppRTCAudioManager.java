// Stand-in for the AppRTC demo's org.appspot.apprtc.AppRTCAudioManager: keeps the selected audio route
// (speaker phone or earpiece) and reports it; the stand-in device has no headset, bluetooth or proximity sensor.
package org.appspot.apprtc;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    public interface ProximitySensorEvents {
        void onProximitySensorState(boolean isNear);
    }

    private final AudioManager audioManager;
    private AudioManagerEvents audioManagerEvents;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private final Set<AudioDevice> audioDevices = new HashSet<>();
    private boolean running;

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioDevices.add(AudioDevice.SPEAKER_PHONE);
        audioDevices.add(AudioDevice.EARPIECE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents, ProximitySensorEvents proximitySensorEvents) {
        if (running) {
            return;
        }
        running = true;
        this.audioManagerEvents = audioManagerEvents;
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        selectAudioDevice(defaultAudioDevice);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(false);
        // This stub just turns the speaker off and sets MODE_NORMAL, whereas AppRTC restores the
        // speaker, mute and mode values it saved in start().
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManagerEvents = null;
    }

    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        // In this stub any value but EARPIECE becomes SPEAKER_PHONE, whereas AppRTC keeps the old
        // default for such a value and logs an error.
        defaultAudioDevice = defaultDevice == AudioDevice.EARPIECE ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE;
        if (running) {
            selectAudioDevice(defaultAudioDevice);
        }
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    private void selectAudioDevice(AudioDevice device) {
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, new HashSet<>(audioDevices));
        }
    }
}
