/*
 * Detects HTC stereoscopic display support and builds the matching draw surface.
 */
package com.nornetor.android.display.htc;

import android.os.Build;

import com.nornetor.android.view.DrawableView;
import com.nornetor.android.render.stereo.StereoDrawSurface;
import com.nornetor.android.util.ClassUtils;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.gfx.ogles.GlGraphicsSystem;

public abstract class HtcStereoFactory {

    /**
     * Needs a matching device, with EVO 3D in the model or shooter in the device name, and the
     * DisplaySetting class on the classpath. Null build fields count as no match.
     */
    public static boolean isHtcStereoSupported() {
        String model = Build.MODEL;
        String device = Build.DEVICE;
        return ((model != null && model.indexOf("EVO 3D") >= 0) || (device != null && device.indexOf("shooter") >= 0)) && ClassUtils.isClassAvailable("com.htc.view.DisplaySetting");
    }

    public static StereoDrawSurface create(
            GlGraphicsSystem graphicsSystem
            , Renderable defaultRenderer
            , final DrawableView drawableView
            , int preferredMode) {
        // Only the graphics system and view are used; the renderer and preferred mode are ignored.
        return new HtcStereoSurface(graphicsSystem, drawableView);
    }
}
