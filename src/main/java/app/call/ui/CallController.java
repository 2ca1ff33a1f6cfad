/*
 * Base for a call's media controller: subclasses handle the speaker, microphone, camera, peer and
 * lifecycle, while the base keeps the hosting view and some simple flags. markStarted and
 * setContainer are final, so every subclass updates this shared state the same way.
 */
package app.call.ui;

import android.view.View;
import android.view.ViewGroup;

import app.chat.Contact;
import app.chat.EffectItem;

import org.appspot.apprtc.AppRTCAudioManager;

public abstract class CallController {

    public interface CallEvents {
    }

    public View container;
    /**
     * Set to true only by markStarted; nothing in this class resets it.
     */
    protected boolean started = false;

    public boolean screenShared = false;
    public boolean audioEnabled = true;

    public abstract int toggleSpeaker(boolean enabled);

    public abstract void attachView(View view);

    public abstract void setListener(CallEvents listener);

    public abstract AppRTCAudioManager.AudioDevice getAudioDevice();

    public abstract void setMuted(boolean muted);

    public abstract void setPeer(Contact peer);

    public abstract void start();

    public abstract void setRemoteVideo(boolean enabled, EffectItem effect);

    public abstract void stop();

    public abstract void release();

    public abstract void onCameraSwitch();

    public abstract boolean onToggleMic();

    public abstract void showBattleHeader();

    public abstract void postUiAction();

    public final void markStarted() {
        started = true;
    }

    /**
     * Accepts a ViewGroup but stores it in the View-typed container field.
     */
    public final void setContainer(ViewGroup container) {
        this.container = container;
    }
}
