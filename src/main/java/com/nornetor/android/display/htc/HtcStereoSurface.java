/*
 * Stereo draw surface that switches an HTC 3D format on the view's surface. Resizing turns stereo
 * on and resuming turns it off. The stereoEnabled flag limits the vendor call to one per change,
 * and mode 4 is set only when an enable succeeds.
 */
package com.nornetor.android.display.htc;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nornetor.android.view.DrawableView;
import com.nornetor.android.render.stereo.StereoDrawSurface;
import com.nornetor.gfx.ogles.GlGraphicsSystem;
import com.htc.view.DisplaySetting;

public class HtcStereoSurface extends StereoDrawSurface {
    private SurfaceHolder surfaceHolder;
    /**
     * Holds the state last asked for even if the vendor call failed, so a failed enable is not
     * retried until stereo is turned off first.
     */
    private boolean stereoEnabled;

    protected HtcStereoSurface(GlGraphicsSystem graphicsSystem, DrawableView drawableView) {
        super(graphicsSystem, drawableView);
        // The view must be a SurfaceView, or the cast throws.
        surfaceHolder = ((SurfaceView)drawableView.getView()).getHolder();
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        this.setStereoEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setStereoEnabled(false);
    }

    private void setStereoEnabled(boolean enable) {
        if (enable != this.stereoEnabled) {
            stereoEnabled = enable;
            boolean usesStereo = false;
            Surface surface = this.surfaceHolder.getSurface();
            try {
                // Passes 1 to enable and 0 to disable. Missing vendor classes or native code are
                // caught, leaving usesStereo false; disabling never resets the mode.
                usesStereo = DisplaySetting.setStereoscopic3DFormat(surface, enable ? 1 : 0);
            } catch (java.lang.NoClassDefFoundError | UnsatisfiedLinkError e) {
            } catch (Exception e) {
                e.toString();
            }
            if (usesStereo && enable) {
                this.setMode(4);
            }
        }
    }

}
