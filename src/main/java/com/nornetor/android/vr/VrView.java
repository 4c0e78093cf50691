/*
 * A GvrView that is also its own stereo renderer, linking the VR frame loop to the engine. Surface
 * callbacks toggle ready. While the view is ready and the session is active, each onDrawFrame
 * syncs the combined viewport size and per-eye field of view to the engine, hands head orientation
 * to the input handler, then ticks the engine. Key, touch and motion events go straight to the
 * input handler, and visibility or focus changes pause or resume the listener.
 */
package com.nornetor.android.vr;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nornetor.android.core.AppSession;
import com.nornetor.android.view.DrawableView;
import com.nornetor.android.view.canvas.ViewLayer;
import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.scene.mesh.Smoother;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.vecmath.Vector3;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.FieldOfView;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

public class VrView extends GvrView implements DrawableView, GvrView.Renderer 
{
    private final AppSession session;

    private final VrViewFactory factory;

    private Renderable listener;

    private AndroidInputHandler inputHandler;

    /**
     * Stays -1 in this class and is passed as is to LayoutUtil on surface changes.
     */
    private int surfaceId = -1;

    private ViewLayer drawSurface;

    private boolean ready;

    private boolean drawing;

    /**
     * The last size reported through notifySize. It starts at 0, so the first frame with a
     * non-zero size reports.
     */
    private int viewportWidth, viewportHeight;  // width and height of viewport / view

    /**
     * A scratch array reused for both head vectors; each result is copied out before the next call
     * overwrites it.
     */
    private float[] forwardVector = new float[4];

    private Vector3 headForward = new Vector3();

    private Vector3 headUp = new Vector3();

    private Matrix4 headTransformHelper = new Matrix4();
    
    private float[] viewMatrix = new float[16];

    public VrView( AppSession session, VrViewFactory factory, Renderable listener, AndroidInputHandler inputHandler )
    {
        super( session.getActivity() );

        this.session = session;

        this.factory = factory;

        this.listener = listener;

        this.inputHandler = inputHandler;

        session.addFlags( 32 );

        setFocusable( true );

        setFocusableInTouchMode( true );

        // Requests 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil.
        setEGLConfigChooser( 8, 8, 8, 8, 16, 0 );
    }

    @Override
    public void pauseRendering()
    {
        onPause();
    }

    @Override
    public void resumeRendering()
    {
        onResume();
    }

    @Override
    public boolean isSurfaceReady()
    {
        return ready;
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        return inputHandler.onKeyEvent( keyCode, event );
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
        return inputHandler.onKeyUp( keyCode, event );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        inputHandler.onTouchEvent( event );

        // Claims every touch event, whatever the handler did with it.
        return true;
    }

    @Override
    public boolean onGenericMotionEvent( MotionEvent event )
    {
        return inputHandler.onGenericMotionEvent( event );
    }

    /** 
     *  <p>Forwards onFocusChanged Android event to Listener.
     */
    @Override
    protected void onFocusChanged( boolean gainFocus, int direction, Rect previouslyFocusedRect )
    {
        super.onFocusChanged( gainFocus, direction, previouslyFocusedRect );

        // Uses isShown rather than gainFocus, so the listener follows whether the view and its
        // ancestors are visible.
        if (isShown())
            listener.resume();
        else
            listener.pause();
    }


    /** 
     *  <p>Forwards onWindowVisibilityChanged Android event to Listener.
     */
    @Override
    protected void onWindowVisibilityChanged( int visibility )
    {
        super.onWindowVisibilityChanged( visibility );

        // Same rule as for focus changes: the visibility argument itself is not consulted.
        if (isShown())
            listener.resume();
        else
            listener.pause();
    }

    @Override
    public Renderable getListener()
    {
        return listener;
    }

    @Override
    public final boolean isDirty()
    {
        return true;
    }

    @Override
    public void setDrawSurface( ViewLayer drawSurface )
    {
        this.drawSurface = drawSurface;
    }

    @Override
    public void drawFrame()
    {
    }

    @Override
    public void onFinishFrame( Viewport viewport )
    {
    }

    @Override
    public View getView()
    {
        return this;
    }

    // -------------------------- Renderer methods ---------------------------

    @Override
    public void onDrawFrame( HeadTransform headTransform, Eye leftEye, Eye rightEye )
    {
        if (!drawing) // guards against re-entrant drawing
        {
            // The flag is cleared after the try, so an Exception thrown mid-frame still lets the
            // next frame draw.
            drawing = true;

            try
            {
                if (ready)
                {
                    if (session.isActive())
                    {
                        if (listener instanceof GameEngine)
                        {
                            GameEngine engine = (GameEngine)listener; 
    
                            Viewport leftViewport = leftEye.getViewport();
    
                            // The eyes sit side by side: a 960x1080 left viewport plus a 960-wide
                            // right one gives 1920x1080. With no right eye, only the left width is
                            // used.
                            int totalWidth = leftViewport.width;
    
                            int height = leftViewport.height;
    
                            if (rightEye != null)
                            {
                                Viewport rightViewport = rightEye.getViewport();
    
                                totalWidth += rightViewport.width;
                            }
    
                            // Field of view and size are pushed only when the combined size
                            // changes, not on every frame.
                            if (totalWidth != viewportWidth || height != viewportHeight)
                            {
                                FieldOfView fovInfo = leftEye.getFov();
    
                                Smoother smoother = engine.getRenderPass().getBufferTracker();
    
                                smoother.getHead().setDegrees( fovInfo.getLeft(), fovInfo.getRight(), fovInfo.getTop(), fovInfo.getBottom() );
    
                                if (rightEye != null)
                                {
                                    fovInfo = rightEye.getFov();
        
                                    smoother.getTail().setDegrees( fovInfo.getLeft(), fovInfo.getRight(), fovInfo.getTop(), fovInfo.getBottom() );
                                }
                                else
                                {
                                    // Without a right eye the tail copies the head, so both ends
                                    // hold the left eye's field of view.
                                    smoother.getTail().copyFrom( smoother.getHead() );
                                }
    
                                viewportWidth = totalWidth;
    
                                viewportHeight = height;
    
                                notifySize( totalWidth, height );
                            }
    
                            // The forward and up vectors are read in turn through forwardVector,
                            // then combined by computeBounds into the matrix handed to the input
                            // handler before the engine ticks.
                            headTransform.getForwardVector( forwardVector, 0 );
    
                            headForward.readFrom( forwardVector );
    
                            headTransform.getUpVector( forwardVector, 0 );
    
                            headUp.readFrom( forwardVector );
    
                            headTransformHelper.computeBounds( headForward, headUp );
    
                            inputHandler.addListener( headTransformHelper );
    
                            engine.tick();
                        }
                    }

                }
            }
            catch (Exception e)
            {
                // errors while drawing a frame are ignored
            }

            drawing = false;

        }
    }

    @Override
    public void onSurfaceChanged( int width, int height )
    {
        // Either surface callback marks the view ready; only onRendererShutdown clears it.
        ready = true;

        LayoutUtil.isPastThreshold( surfaceId, (float) width, (float) height );
    }

    @Override
    public void onSurfaceCreated( EGLConfig config )
    {
        // The factory applies its native defaults for this EGL config before any frame can draw.
        factory.attachNativeDefaults( config );

        ready = true;
    }

    @Override
    public void onRendererShutdown()
    {
        ready = false;
    }

    private void notifySize( int width, int height )
    {
        // The draw surface stays optional until setDrawSurface runs; the listener is assumed to be
        // non-null.
        if (drawSurface != null)
            drawSurface.onResize( width, height );

        listener.onResize( width, height );
    }
}
