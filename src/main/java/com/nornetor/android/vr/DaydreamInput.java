/*
 * Turns Daydream controller state into engine input: button and touchpad key events, a rotation
 * motion event and emulated pointer gestures. initDaydreamController builds the controller manager
 * and one ControllerEventHandler, and start and pause start and stop that manager. Every handler
 * callback ends in pollController. While the controller is connected, pollController compares the
 * current snapshot with the booleans kept from the last poll and emits press and release edges.
 * Pointer gestures need a current base scene and render pass from the session, reached through the
 * owning VrActivity.
 */
package com.nornetor.android.vr;

import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.scene.mesh.Projection;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.input.event.InputManager;
import com.nornetor.input.event.PointHistory;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.quaternion.Quaternion;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.properties.PropertySet;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;
import com.google.vr.sdk.controller.Orientation;

public class DaydreamInput extends AndroidInputHandler
{
    private ControllerManager controllerManager;

    private Controller daydreamController;

    private ControllerEventHandler listener;

    /**
     * Scratch objects reused by every poll. resolveCamera and sendOrientation overwrite them, so
     * their contents hold only until the next poll.
     */
    private final Rect2D poseBuffer = new Rect2D(); 

    private final BoundingBox2 cameraBuffer = new BoundingBox2(); 

    private final Matrix4 headTransform = new Matrix4();

    private final Vector3 headPoseBuffer = new Vector3();

    public DaydreamInput( GameEngine engine, VrActivity activity )
    {
        super( engine, activity );
    }

    @Override
    protected void initDefaults( PropertySet properties )
    {
        super.initDefaults( properties );
    }

    /**
     * Must run before start for the controller to start; start and pause skip a null
     * manager.
     */
    public void initDaydreamController()
    {
        // One instance listens to both the manager and the controller, so every callback shares
        // the same last-state fields.
        listener = new ControllerEventHandler();

        controllerManager = new ControllerManager( getActivity(), listener );

        daydreamController = controllerManager.getController();

        daydreamController.setEventListener( listener );

        addFlags( 1 );
    }

    @Override
    public void start()
    {
        super.start();

        if (controllerManager != null)
            controllerManager.start();
    }

    @Override
    public void pause()
    {
        // Teardown mirrors start: the controller stops before super.pause.
        if (controllerManager != null)
            controllerManager.stop();

        super.pause();
    }

    @Override
    public void transformFromIndex( int contactId )
    {
        super.transformFromIndex( contactId );
    }

    private GameEngine getEngine()
    {
        return ((VrActivity)getActivity()).getSession();
    }

    /**
     * Returns the shared cameraBuffer filled from the base scene's camera rectangle. When the
     * session has no base scene it returns null, and sendOrientation then skips pointer emulation.
     */
    private BoundingBox2 resolveCamera() 
    {
        BaseScene previousScene = getEngine().getBaseScene();

        if (previousScene != null)
        {
            previousScene.applyCamera( poseBuffer );

            cameraBuffer.setFromRectangle( poseBuffer );

            return cameraBuffer;
        }

        return null;
    }

    /**
     * @return the new state
     */
    private boolean processButton( int keyCode, boolean lastState, int expectedKey, boolean newState, boolean notify, long eventTime, int controllerId )
    {
        // A key counts as held only while expectedKey equals keyCode and newState is true. A
        // rising edge emits type 1 and a falling edge type 2, each only when notify is set; an
        // unchanged state returns lastState with no event. Example: if the held region moves away
        // from keyCode, the outer else branch sends a type 2 for keyCode and returns false.
        if (keyCode == expectedKey)
        {
            if (newState)
            {
                if (!lastState)
                {
                    if (notify)
                        addKeyEvent( 1, eventTime, controllerId, keyCode );

                    return true;
                }
            }
            else
                if (lastState)
                {
                    if (notify)
                        addKeyEvent( 2, eventTime, controllerId, keyCode );

                    return false;
                }
        }
        else
            if (lastState)
            {
                if (notify)
                    addKeyEvent( 2, eventTime, controllerId, keyCode );

                return false;
            }

        return lastState;
    }

    /**
     * Holds each button's and touchpad region's state from the previous poll, so each poll emits
     * only transitions.
     */
    private class ControllerEventHandler extends Controller.EventListener implements ControllerManager.EventListener 
    {
        private boolean lastAppButton;

        private boolean lastClickButton;

        private boolean lastTouchX;

        private boolean lastTouchY;

        private boolean lastTouchLeft;

        private boolean lastTouchRight;

        private boolean lastTouching;

        private PointHistory touchpadState = new PointHistory();

        private String apiStatus;

        private int connectionState = 0;

        /**
         * One id per handler, passed as the view id of every emulated pointer gesture.
         */
        private final int viewId = nextSequence();

        private final float[] orientationMatrix = Quaternion.create();

        @Override
        public void onApiStatusChanged( int status ) 
        {
            apiStatus = ControllerManager.ApiStatus.toString( status );

            pollController();
        }

        @Override
        public void onConnectionStateChanged( int state ) 
        {
            connectionState = state;

            pollController();
        }

        @Override
        public void onRecentered() 
        {
        }

        @Override
        public void onUpdate() 
        {
            pollController();
        }

        public void pollController()
        {
            // Refreshes the controller's public state fields before any of them are read below.
            daydreamController.update();

            // 3: controller connected
            if (connectionState == 3)
            {
                boolean appButton = daydreamController.appButtonState;

                boolean clickButton = daydreamController.clickButtonState;

                long eventTime = getTimeMillis();

                int controllerId = daydreamController.getControllerId();

                // The app button's press and release are emitted together on the poll where it is
                // first seen released, so nothing is sent while it is held.
                if (appButton == false && lastAppButton == true)
                {
                    addKeyEvent( 1, eventTime, controllerId, 65541 );

                    addKeyEvent( 2, eventTime, controllerId, 65541 );
                }

                lastAppButton = appButton;

                // Captures the previous click state before either branch below updates
                // lastClickButton, so sendOrientation can detect the click edge.
                boolean oldClick = lastClickButton;

                // With flag 4, the click counts as held only while the button is down and the
                // touch region matches key 65540. Otherwise the raw button state is copied.
                if (hasAnyFlag( 4 ))
                {
                    boolean touching = clickButton;

                    handleTouchpad( controllerId, eventTime, touching, true );
                }
                else
                {
                    lastClickButton = clickButton;
                }

                if (hasAnyFlag( 8 ))
                    handleTouch( controllerId, eventTime );

                // Runs on every connected poll, so the rotation event and the pointer position are
                // refreshed even when no button changed.
                sendOrientation( controllerId, eventTime, lastClickButton, oldClick );
            }
        }

        private void sendOrientation( int controllerId, long eventTime, boolean touching, boolean lastTouching )
        {
            Orientation orientation = daydreamController.orientation;

            Quaternion.setQuaternion( orientationMatrix, orientation.x, orientation.y, orientation.z, orientation.w );

            // The orientation quaternion goes out as motion event 8192 with zero axis values,
            // whether or not a scene is available for pointer emulation.
            addMotionEvent( 8192, eventTime, controllerId, 0.f, 0.f, 0.f, 0.f, orientationMatrix );

            // Emulate pointer events from the controller ray

            BoundingBox2 bounds = resolveCamera();

            if (bounds != null)
            {
                headTransform.setQuaternion( orientation.x, orientation.y, orientation.z, orientation.w );

                // The vector (0, 0, -1) is passed through headTransform.addVector with translation
                // 0, and the result left in headPoseBuffer drives the projection below.
                headPoseBuffer.set( 0, 0, -1 );

                int translation = 0;

                headTransform.addVector( headPoseBuffer, translation );

                // Only results with negative z are projected. The threshold also keeps the later
                // division by -z away from zero.
                if (headPoseBuffer.z < -0.00001f)
                {
                    RenderPass camera = getEngine().getRenderPass();

                    if (camera != null)
                    {
                        float horizontalLength = camera.getCollector().getDepth();
        
                        float nearPlaneHorizontalLength = horizontalLength;
        
                        // Scales the collector depth by 1 / -z: a depth of 2 with z at -0.5 gives
                        // 4.
                        nearPlaneHorizontalLength = nearPlaneHorizontalLength / -headPoseBuffer.z;
        
                        float resX = Projection.computeRatio( bounds.getWidth(), horizontalLength );
        
                        float scale = nearPlaneHorizontalLength / resX;
        
                        // The scaled x and y of the result are offsets from the scene camera's
                        // centre, with y negated.
                        float x = bounds.getCenterX() + headPoseBuffer.x * scale;
        
                        float y = bounds.getCenterY() - headPoseBuffer.y * scale;
        
                        int modifiers = 0;
        
                        int device = 2;
        
                        // Pointer emulation follows the click state: type 16 on press, 128 on each
                        // held poll, 32 on release and 64 while not pressed, all at the projected
                        // point.
                        if (touching)
                        {
                            if (!lastTouching)
                                DaydreamInput.this.addGesture( 16, eventTime, device, modifiers, viewId, x, y, 1 );
        
                            DaydreamInput.this.addGesture( 128, eventTime, device, modifiers, viewId, x, y, 0 );
                        }
                        else
                        {
                            if (lastTouching)
                                DaydreamInput.this.addGesture( 32, eventTime, 3, modifiers, viewId, x, y, 1 );
        
                            DaydreamInput.this.addGesture( 64, eventTime, device, modifiers, viewId, x, y, 0 );
                        }
                    }
                } 
            }
        }
        
        private void handleTouchpad( int controllerId, long eventTime, boolean touching, boolean notify )
        {
            float xRange = daydreamController.touch.x;

            float yRange = daydreamController.touch.y;

            // The touch position is classified into a region value, which processButton compares
            // with each of the five key codes below.
            int part = InputManager.classifyRegion( xRange, yRange, 0.25f, 0.75f, 0.25f, 0.75f );

            // handleTouchpad is only called with notify true, so this call passes false and the
            // click state changes without key events; sendOrientation's gestures report it
            // instead.
            lastClickButton = processButton( 65540, lastClickButton, part, touching, !notify, eventTime, controllerId );

            // At most one of these four states can be held, since part equals at most one key
            // code. Moving to another region releases the old one in the same poll.
            lastTouchX = processButton( 65538, lastTouchX, part, touching, true, eventTime, controllerId );

            lastTouchY = processButton( 65539, lastTouchY, part, touching, true, eventTime, controllerId );

            lastTouchLeft = processButton( 65536, lastTouchLeft, part, touching, true, eventTime, controllerId );

            lastTouchRight = processButton( 65537, lastTouchRight, part, touching, true, eventTime, controllerId );
        }

        private void handleTouch( int controllerId, long eventTime )
        {
            // Touch tracking feeds PointHistory with sample 16 on first contact, 128 while
            // touching and 32 on lift, after which the velocities are read.
            boolean lastTouch = lastTouching;

            lastTouching = daydreamController.isTouching;

            if (lastTouching)
            {
                if (!lastTouch)
                    touchpadState.addSample( 16, daydreamController.touch.x, daydreamController.touch.y, eventTime, 1 );

                touchpadState.addSample( 128, daydreamController.touch.x, daydreamController.touch.y, eventTime, 1 );
            }
            else
            {
                if (lastTouch)
                {
                    touchpadState.addSample( 32, daydreamController.touch.x, daydreamController.touch.y, eventTime, 1 );

                    float velX = touchpadState.getVelocity( 0 );

                    float velY = touchpadState.getVelocity( 1 );
        
                    // A swipe counts along the axis with the larger velocity.

                    if (Math.abs( velX ) > Math.abs( velY ))
                    {
                        // Example: velX -0.8 and velY 0.3 pick the horizontal axis and emit key
                        // 65538. A dominant velocity within ±0.5 emits nothing.
                        if (velX < -0.5f)
                        {
                            // Left swipe.

                            addKeyTransition( eventTime, controllerId, 65538 );
                        }
                        else
                            if (velX > 0.5f)
                            {
                                // Right swipe

                                addKeyTransition( eventTime, controllerId, 65539 );
                            }
                    }
                    else
                    {
                        if (velY < -0.5f)
                        {
                            // Up swipe

                            addKeyTransition( eventTime, controllerId, 65536 );
                        }
                        else
                            if (velY > 0.5f)
                            {
                                // Down swipe

                                addKeyTransition( eventTime, controllerId, 65537 );
                            }
                    }
                }
            }
        }

    }

}
