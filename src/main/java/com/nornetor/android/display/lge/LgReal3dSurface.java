/*
 * Stereo draw surface that sets mode 4 and attaches an LG Real3D object to the view's surface
 * holder at construction, with no later lifecycle handling.
 */
package com.nornetor.android.display.lge;

import android.view.SurfaceView;

import com.nornetor.android.view.DrawableView;
import com.nornetor.android.render.stereo.StereoDrawSurface;
import com.nornetor.gfx.ogles.GlGraphicsSystem;
import com.lge.real3d.Real3D;
import com.lge.real3d.Real3DInfo;

public class LgReal3dSurface extends StereoDrawSurface {

    private Real3D real3d;

    protected LgReal3dSurface(GlGraphicsSystem graphicsSystem, DrawableView drawableView) {
        super(graphicsSystem, drawableView);
        this.setMode(4);
        // The view must be a SurfaceView, and the Real3D object is kept in a field for the
        // surface's lifetime.
        real3d = new Real3D(((SurfaceView)drawableView.getView()).getHolder());
        real3d.setReal3DInfo(new Real3DInfo(true, 1, 0));
    }
}
