package com.nornetor.android.render.stereo;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nornetor.android.view.DrawableView;
import com.nornetor.android.view.canvas.ViewLayer;
import com.nornetor.gfx.ogles.GlGraphicsSystem;

/**
 * Layer hosting one DrawableView. For a plain SurfaceView, binding its surface holder waits until
 * the graphics system is active.
 */
public class StereoDrawSurface extends ViewLayer {

	private final DrawableView renderTarget;
	
	private boolean needsSurfaceSetup, surfaceView;

	public StereoDrawSurface(GlGraphicsSystem owner, DrawableView view) {
		super(owner, new View[] { view.getView() });
		
		addFlags(32);
		// The mode comes from the "stereo3DType" setting, which StereoFactory.configureSettings
		// sets to 4 when a vendor stereo display is supported.
		setMode(owner.getConfig().getInt("stereo3DType"));
		
		final View v = view.getView();
		// A view that is a dirty DrawableView takes this branch even if it is also a SurfaceView,
		// so surfaceView stays false for it.
		if (v instanceof DrawableView && ((DrawableView) v).isDirty()) {
			addFlags(128);
		} else if (v instanceof SurfaceView) {
			// Plain surface views bind their holder on the first refresh.
			surfaceView = true;
			needsSurfaceSetup = true;
		}
		
		renderTarget = view;
		if (v instanceof SurfaceView) {
			((SurfaceView)v).getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		renderTarget.pauseRendering();
	}

	@Override
	public void onResume() {
		super.onResume();
		renderTarget.resumeRendering();
	}
	
	private void attachSurface() {
		final GlGraphicsSystem getont = (GlGraphicsSystem) owner;
		final View v = renderTarget.getView();
		if (v instanceof SurfaceView) {
			getont.attachPipelineFor(((SurfaceView) v).getHolder());
		}
		getont.applyState(true);
	}
	
	@Override
	public void onResize(int width, int height) {
		// Only SurfaceView hosts redo surface setup after a resize.
		if (surfaceView) {
			needsSurfaceSetup = true;
		}
	}
	
	@Override
	public void refresh() {
		final GlGraphicsSystem go = (GlGraphicsSystem) owner;
		// Setup needs both a pending request and an active graphics system. Until both hold, the flag
		// stays set and the next refresh tries again.
		if (needsSurfaceSetup && go.isActive()) {
			attachSurface();
			needsSurfaceSetup = false;
		}
		// Nothing is attached while the view reports no ready surface.
		if (!renderTarget.isSurfaceReady()) {
			return;
		} else {
			go.attach(this, null, getViewListener());
			if (surfaceView) {
				go.applyState(false);
			}
		}
	}
}
