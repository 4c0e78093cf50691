/*
 * Stand-in for outside code: Google VR SDK (com.google.vr.sdk.base), with the members that
 * com.nornetor.android.vr calls. A device stand-in: GvrActivity resumes and pauses its view, GvrView a plain
 * view that calls its renderer back for each frame driven on its looper, and the head transform is
 * the identity.
 */
package com.google.vr.sdk.base;

import android.content.Context;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * A plain view in a Daydream viewer, which comes with its controller. While it is resumed, every
 * frame posted on its looper calls the renderer back: the surface is reported created once and
 * changed on each new size, then the frame is drawn for two eyes side by side with the identity
 * head transform.
 */
public class GvrView extends FrameLayout {

    /** Frame callbacks of the view. */
    public interface Renderer {

        void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private static final long FRAME_MILLIS = 16;

    private static final float HALF_FOV_DEGREES = 45.0F;

    private final GvrViewerParams viewerParams = new GvrViewerParams("Daydream View");
    private final HeadTransform headTransform = new HeadTransform();
    private final Eye leftEye = new Eye(new FieldOfView(HALF_FOV_DEGREES, HALF_FOV_DEGREES, HALF_FOV_DEGREES, HALF_FOV_DEGREES));
    private final Eye rightEye = new Eye(new FieldOfView(HALF_FOV_DEGREES, HALF_FOV_DEGREES, HALF_FOV_DEGREES, HALF_FOV_DEGREES));
    private final Viewport fullViewport = new Viewport();
    private Renderer renderer;
    private boolean resumed;
    private boolean surfaceCreated;
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Frames keep coming while resumed, also before a renderer is set.
            if (resumed) {
                if (renderer != null)
                    driveFrame();
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public GvrView(Context context) {
        super(context);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /** The stand-in surface always has 8-bit channels; the request is accepted as it is. */
    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    }

    /** The stand-in shows no transition view. */
    public void setTransitionViewEnabled(boolean enabled) {
    }

    /** The stand-in device has no async reprojection, so it cannot be enabled. */
    public boolean setAsyncReprojectionEnabled(boolean enabled) {
        return false;
    }

    public GvrViewerParams getGvrViewerParams() {
        return viewerParams;
    }

    public void onResume() {
        if (!resumed) {
            resumed = true;
            post(frame);
        }
    }

    public void onPause() {
        resumed = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Its frames go on while resumed, also when the view is set as the content again.
        if (renderer != null && surfaceCreated) {
            surfaceCreated = false;
            renderer.onRendererShutdown();
        }
        super.onDetachedFromWindow();
    }

    private void driveFrame() {
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(null);
        }
        int width = getWidth();
        int height = getHeight();
        if (width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width;
            surfaceHeight = height;
            renderer.onSurfaceChanged(width, height);
        }
        int eyeWidth = width / 2;
        leftEye.getViewport().setViewport(0, 0, eyeWidth, height);
        rightEye.getViewport().setViewport(eyeWidth, 0, width - eyeWidth, height);
        fullViewport.setViewport(0, 0, width, height);
        renderer.onDrawFrame(headTransform, leftEye, rightEye);
        renderer.onFinishFrame(fullViewport);
    }
}
