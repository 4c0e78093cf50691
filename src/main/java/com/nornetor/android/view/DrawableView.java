package com.nornetor.android.view;

import android.view.View;

import com.nornetor.android.view.canvas.ViewLayer;
import com.nornetor.d.gfx.Renderable;

/**
 * API for views that a view layer draws to.
 */
public interface DrawableView
{
	boolean isDirty();
	boolean isSurfaceReady();
	void pauseRendering();
	void resumeRendering();
	void drawFrame();
	Renderable getListener();
	View getView();
	/**
	 * Binds the view layer that this view draws through and reports to.
	 */
	void setDrawSurface(ViewLayer drawSurface);
}
