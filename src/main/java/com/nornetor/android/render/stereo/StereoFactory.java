/*
 * Static helpers used by GlesRenderer to handle platform-specific parts. They upload Android
 * bitmaps through GLUtils, adjust settings when LG or HTC stereo support is detected, and choose
 * the draw surface, falling back to a plain StereoDrawSurface when no vendor layer is produced.
 */
package com.nornetor.android.render.stereo;

import android.opengl.GLUtils;

import com.nornetor.android.app.ActivityHost;
import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.android.view.DrawableView;
import com.nornetor.android.view.canvas.BitmapImage;
import com.nornetor.android.display.htc.HtcStereoFactory;
import com.nornetor.android.display.lge.LgReal3dFactory;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.gfx.ogles.GlGraphicsSystem;

// Static helpers that set up the stereo-capable GL view and its draw surface.
public abstract class StereoFactory {

	public static boolean uploadTexture(Bitmap2 bmp, boolean hasAlpha, int target) {
		final boolean canUse;
		if (!(bmp instanceof BitmapImage)) {
			canUse = false;
		} else {
			// A BitmapImage qualifies when the caller accepts alpha or the bitmap is opaque; a
			// non-opaque bitmap with hasAlpha false is rejected so that the caller uploads it
			// another way.
			if (hasAlpha || bmp.isOpaque()) {
				canUse = true;
			} else {
				canUse = false;
			}
			if (canUse) {
				// Uploads to mip level 0 with border 0; GLUtils takes the format and type from the
				// Android Bitmap itself.
				GLUtils.texImage2D(target, 0, ((BitmapImage) bmp).getBitmap(), 0);
			}
		}
		return canUse;
	}
	
	public static void configureSettings(PropertySet settings) {
		final boolean isStereo = LgReal3dFactory.isLgReal3dSupported() ||
		HtcStereoFactory.isHtcStereoSupported();
		if (isStereo) {
			// 4 is the same bit that createDrawSurface tests with stereo & 4.
			settings.setInt("stereo3DType", 4);
		}
		// Set whether or not stereo support was found.
		settings.setBoolean("createContextOnStart", false);
	}
	
	public static StereoDrawSurface createDrawSurface(GlGraphicsSystem owner,
	Renderable listener, InputManager inputs,
	int stereo, ActivityHost activityHost) {
		// inputs must be an AndroidInputHandler, otherwise this cast throws ClassCastException.
		final AndroidInputHandler input = (AndroidInputHandler) inputs;
		final DrawableView glView = new StereoGlView(activityHost,
			owner, listener, input);
		return createDrawSurface(owner, listener, stereo,
			glView);
	}
	
	public static StereoDrawSurface createDrawSurface(GlGraphicsSystem owner,
	Renderable listener, int stereo, DrawableView glView) {
		
		// Only bit 4 matters here: a stereo value of 5 takes the vendor path, while 2 does not.
		final boolean stereoRender = (stereo & 4) != 0;

		final StereoDrawSurface host;
		if (!stereoRender) {
			host = null;
		} else if (LgReal3dFactory.isLgReal3dSupported()) {
			host = LgReal3dFactory.create(owner, listener,
				glView, stereo);
		} else if (HtcStereoFactory.isHtcStereoSupported()) {
			host = HtcStereoFactory.create(owner, listener,
				glView, stereo);
		} else {
			host = null;
		}
		
		final StereoDrawSurface result;
		// A vendor factory that returns null also falls back to the plain surface.
		if (host != null) {
			result = host;
		} else {
			result = new StereoDrawSurface(owner, glView);
		}
		return result;
	}
}
