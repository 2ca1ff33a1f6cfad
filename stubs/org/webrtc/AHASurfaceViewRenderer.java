// Stand-in for the app's fork org.webrtc.AHASurfaceViewRenderer: a SurfaceView that takes frames, reports
// the first frame and size changes, and hands one-shot listeners a bitmap in the black-screen colour.
// Nothing is drawn; the chosen effect is only kept.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;

import app.billing.EffectFilter;

public class AHASurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final ArrayList<AHAEglRenderer.FrameListener> frameListeners = new ArrayList<>();
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private EffectFilter currentEffect;
    private boolean initialized;
    private boolean firstFrameRendered;
    private boolean mirror;
    private boolean hardwareScaler;
    private int blackScreenColor;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public AHASurfaceViewRenderer(Context context) {
        super(context);
    }

    public AHASurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The shared context and the drawer are ignored and nothing is set up for drawing, whereas
     * WebRTC's SurfaceViewRenderer builds its EGL renderer from them.
     */
    public void init(EglBase.Context sharedContext, AHAGlRectDrawer drawer,
                     RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        initialized = true;
        firstFrameRendered = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void release() {
        initialized = false;
        rendererEvents = null;
        synchronized (frameListeners) {
            frameListeners.clear();
        }
    }

    /** The listener gets the next frame once and is then removed. */
    public void addFrameListener(AHAEglRenderer.FrameListener listener, float scale) {
        // The scale is ignored, whereas WebRTC's EglRenderer scales the bitmap it hands out by it;
        // here the bitmap is the rotated frame size, at least 1x1.
        synchronized (frameListeners) {
            frameListeners.add(listener);
        }
    }

    public void setBlackScreenColor(int color) {
        blackScreenColor = color;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void updateShader(EffectFilter effect) {
        currentEffect = effect;
    }

    public EffectFilter getCurrentEffect() {
        return currentEffect;
    }

    public void clearImage() {
        firstFrameRendered = false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) {
            return;
        }
        final RendererCommon.RendererEvents events = rendererEvents;
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) {
                // This runs on the thread that delivers the frame; WebRTC's renderer reports it
                // from its render thread after drawing.
                events.onFirstFrameRendered();
            }
        }
        if (frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
                || frame.getRotation() != frameRotation) {
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            if (events != null) {
                events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
            }
        }
        final ArrayList<AHAEglRenderer.FrameListener> listeners;
        synchronized (frameListeners) {
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        for (AHAEglRenderer.FrameListener listener : listeners) {
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, frameWidth), Math.max(1, frameHeight),
                    Bitmap.Config.ARGB_8888);
            bmp.eraseColor(blackScreenColor);
            listener.onFrame(bmp);
        }
    }
}
