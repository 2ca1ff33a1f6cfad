/*
 * Forwards five unrelated callbacks to the one object it holds. Which callback fires decides how
 * target is cast, so an instance only works for the callback that matches its target's type. An
 * activity result calls SoloCallingActivity.startCallPermissions, and a completed task cancels a
 * ScheduledFuture without interrupting it. A frame calls onLocalFirstFrame, an update passes its
 * status to MainScreen.handleUpdate, and create returns target as the component.
 */
package app.call;

import android.graphics.Bitmap;

import androidx.activity.result.ActivityResultCallback;

import app.call.ui.UpdateListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.concurrent.ScheduledFuture;

import live.aha.activity.SoloCallingActivity;
import live.aha.activity.VideoChatViewHelper;

import org.webrtc.AHAEglRenderer;

public final class CallbackForwarder implements ActivityResultCallback, UpdateListener, AHAEglRenderer.FrameListener, OnCompleteListener, ComponentFactory {

    public final Object target;

    public CallbackForwarder(Object target) {
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        final SoloCallingActivity self = (SoloCallingActivity) target;

        Boolean isGranted = (Boolean) result;
        SoloCallingActivity.startCallPermissions(self);
    }

    @Override
    public void onComplete(Task pendingLazy) {
        ((ScheduledFuture) target).cancel(false);
    }

    @Override
    public void onFrame(Bitmap bitmap) {
        VideoChatViewHelper.onLocalFirstFrame((VideoChatViewHelper) target);
    }

    @Override
    public void onUpdate(int myStatus, Object result) {
        MainScreen.handleUpdate((MainScreen) target, myStatus);
    }

    @Override
    public Object create(ComponentContainer ctx) {
        return target;
    }
}
