package com.nornetor.android.view.canvas;

import android.content.Context;

import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.gfx.Module;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.d.n.texture.ImageSurface;
import com.nornetor.input.event.InputManager;

/**
 * Implementation of drawing surface that uses a SDK canvas.
 */
public class CanvasProvider extends ImageSurface
{
	private final Context androidContext;

	/**
	 * Constructs this top level object.
	 * 
	 * @param engine game engine used with this provider
	 */
	public CanvasProvider(GameEngine engine, Context context)
	{
		super(engine, new BitmapLoader(engine, context));
		this.androidContext = context;
	}

	@Override
	protected Module createContent(Renderable r, InputManager inputManager, int flags)
	{
		// Each content module gets its own surface view inside a ViewLayer. inputManager must be
		// an AndroidInputHandler.
		GameSurfaceView v = new
				GameSurfaceView(androidContext, r, (AndroidInputHandler) inputManager);

		
		ViewLayer vl = new ViewLayer(this, v);
		return vl;
	}
}
