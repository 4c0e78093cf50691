package com.nornetor.android.view.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.android.view.DrawableView;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.engine.naming.FourCc;

/**
 * Surface view that a view layer draws to and that forwards key and touch
 * input to an input handler.
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
	DrawableView
{
	/** input handler receiving key and touch events */
	private AndroidInputHandler inputHandler;

	/** holder of the drawing surface */
	private SurfaceHolder holder;

	/** listener object used to receive events */
	private Renderable listener;

	/**
	 * Set while the surface exists; drawFrame draws only while it is true.
	 */
	private boolean visible;

	private ViewLayer drawSurface;

	/**
	 * Constructs this surface view.
	 * 
	 * @param context used with this view
	 * @param inp input handler used to receive touch and key events
	 */
	public GameSurfaceView(Context context, Renderable listener, AndroidInputHandler
		inp)
	{
		super(context);
		this.listener = listener;
		this.inputHandler = inp;

		// setup callback for surface created/ destroyed
		holder = getHolder();

		// register with callback so it gets notice when it comes/ goes
		holder.addCallback(this);

		// setup to handle keys/ touch pen events
		setFocusable(true);
		setFocusableInTouchMode(true);
		setId(FourCc.packFourCc("BOBW"));
	}

	public void setDrawSurfaceListener(Renderable listener)
	{
		this.listener = listener;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
		int width, int height)
	{
		// A size change implies a live surface. The layer is resized before the listener, and
		// listener must not be null.
		visible = true;
		ViewLayer s = drawSurface;
		if (s != null)
			{
			s.onResize(width, height);
			}

		listener.onResize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		visible = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Cleared first so no new frame locks the destroyed surface.
		visible = false;
		ViewLayer s = drawSurface;
		if (s != null)
			{
			s.onSurfaceDestroyed();
			}
	}

	@Override
	public boolean isSurfaceReady()
	{
		return visible;
	}

	@Override
	public boolean isDirty()
	{
		return false;
	}

	@Override
	public void drawFrame()
	{
		if (isSurfaceReady())
			{
			Canvas canvas = null;
			try
				{
				// lockCanvas gives null when the surface is unavailable, and the frame is then
				// skipped. The finally block posts the canvas even if drawing throws; draw errors
				// are swallowed.
				canvas = holder.lockCanvas();
				if (canvas != null)
					{
					synchronized (holder)
						{
						drawTo(canvas);
						}
					}
				}
			catch (Exception e)
				{
				}
			finally
				{
				if (canvas != null)
					{
					holder.unlockCanvasAndPost(canvas);
					}
				}
			}
	}

	public void drawTo(Canvas canvas)
	{
		// setDrawSurface must have been called first; the layer's owner renders into this canvas.
		drawSurface.getOwner().attach(drawSurface, canvas, listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return inputHandler.onKeyEvent(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return inputHandler.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		inputHandler.onTouchEvent(event);
		// Always consumes touches so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return inputHandler.onGenericMotionEvent(event);
	}

	/**
	 * Left empty because drawing goes through the surface holder.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
	}

	@Override
	protected void onFocusChanged(boolean hasWindowFocus, int direction,
		Rect previouslyFocusedRect)
	{
		super.onFocusChanged(hasWindowFocus, direction, previouslyFocusedRect);
		// Pauses or resumes by isShown, which needs this view and all its ancestors visible, not
		// by the focus flag.
		boolean vis = isShown();
		if (vis)
			{
			listener.resume();
			}
		else
			{
			listener.pause();
			}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		boolean vis = isShown();
		if (vis)
			{
			listener.resume();
			}
		else
			{
			listener.pause();
			}
	}

	@Override
	public Renderable getListener()
	{
		return listener;
	}

	@Override
	public void pauseRendering()
	{
	}

	@Override
	public void resumeRendering()
	{
	}

	@Override
	public void setDrawSurface(ViewLayer drawSurface)
	{
		this.drawSurface = drawSurface;
	}

	@Override
	public View getView()
	{
		return this;
	}
}
