/*
 * Reports whether the LG Real3D class can be loaded and builds an LgReal3dSurface for the view;
 * the renderer and preferred mode are not used.
 */
package com.nornetor.android.display.lge;

import com.nornetor.android.view.DrawableView;
import com.nornetor.android.render.stereo.StereoDrawSurface;
import com.nornetor.android.util.ClassUtils;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.gfx.ogles.GlGraphicsSystem;

public abstract class LgReal3dFactory {

    public static boolean isLgReal3dSupported() {
        // Only class presence is checked, with no device model test.
        return ClassUtils.isClassAvailable("com.lge.real3d.Real3D");
    }

    public static StereoDrawSurface create(
            GlGraphicsSystem graphicsSystem
            , Renderable defaultRenderer
            , final DrawableView drawableView
            , int preferredMode) {
        return new LgReal3dSurface(graphicsSystem, drawableView);
    }
}
