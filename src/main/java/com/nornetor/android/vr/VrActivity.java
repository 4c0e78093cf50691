/*
 * Hosts the engine inside a VR activity. It owns one session created on the first onCreate and
 * relays lifecycle, focus, back, result and permission callbacks to it. It also acts as the
 * SceneFactory that the session asks for its components, and several factory methods return null.
 * onDestroy destroys and clears the session, which is why most later callbacks check for null.
 */
package com.nornetor.android.vr;

import android.content.Intent;
import android.os.Bundle;

import com.nornetor.android.core.AppSession;
import com.nornetor.android.view.ActivityViewHost;
import com.nornetor.android.view.canvas.CanvasProvider;
import com.nornetor.android.audio.AudioFocusController;
import com.nornetor.ads.AdvertManager;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.SceneFactory;
import com.nornetor.engine.core.StoreLookup;
import com.nornetor.d.gfx.FocusableWidget;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.d.n.texture.ImageSurface;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.audio.AudioMixer;
import com.nornetor.engine.analytics.AppTracker;
import com.google.vr.sdk.base.GvrActivity;

public abstract class VrActivity extends GvrActivity implements SceneFactory
{
    private AppSession session;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Keeps a second session from being created if onCreate runs on an instance that already
        // has one.
        if (session == null)
        {
            session = new VrSession( this );

            session.create();
        }        
    }

    /**
     * Exposes the session as a GameEngine; DaydreamInput uses it to reach the base scene and
     * render pass.
     */
    public final GameEngine getSession()
    {
        return session;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Unlike most callbacks, this one does not check for null; it relies on onCreate having
        // set the session.
        session.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (session != null)
            session.onDeactivate();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (session != null)
            session.onReactivate();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // This also assumes the session still exists, that is, that onDestroy has not run yet.
        session.stop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (session != null)
        {
            // Destroy runs before the field is cleared, so the null checks elsewhere turn later
            // callbacks into no-ops.
            session.destroy();

            session = null;
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );

        if (session != null)
            session.setWindowFocus( hasFocus );

    }

    @Override
    public void dispose()
    {
        // Shutdown goes through the session; nothing happens once onDestroy has cleared it.
        if (session != null)
            session.shutdown();
    }

    @Override
    public void onBackPressed()
    {
        if (session != null)
            session.backPressed();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) 
    {
        super.onActivityResult( requestCode, resultCode, data );

        if (session != null)
            session.activityResult( requestCode, resultCode, data );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) 
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        if (session != null)
            session.permissionsResult( requestCode, permissions, grantResults );
    }

    @Override
    public FocusableWidget createSound()
    {
        return new ActivityViewHost( this, false, false );
    }

    @Override
    public AudioMixer createSettings( GameEngine engine )
    {
        // The audio and canvas helpers get the application context rather than the activity.
        return new AudioFocusController( engine, getApplicationContext() );
    }

    @Override
    public ImageSurface createInput( GameEngine engine )
    {
        return new CanvasProvider(  engine, getApplicationContext() );
    }

    @Override
    public void initialize( GameEngine engine )
    {
    }

    @Override
    public ListScene createAudio( GameEngine engine )
    {
        // The list scene is built by the engine itself, with its flag set to false.
        return engine.createListScene( false );
    }

    @Override
    public Factory createAssets()
    {
        return null;
    }

    @Override
    public AppTracker createAppTracker( ResourceBank assets ) 
    {
        return new AppTracker( assets );
    }

    @Override
    public RenderPass createCamera( GameEngine engine )
    {
        return null;
    }

    @Override
    public AdvertManager createAdvertManager( GameEngine engine )
    {
        return null;
    }

    @Override
    public PurchaseManager createScreen( GameEngine engine )
    {
        return null;
    }

    @Override
    public StoreLookup createLogger()
    {
        return new StoreLookup( 1 );
    }

    @Override
    public void onCardboardTrigger() 
    {
        super.onCardboardTrigger();

        // A Cardboard trigger becomes a type 1 and then a type 2 event for key 65540 on controller
        // 0, both stamped with the same engine time. DaydreamInput uses the same key code for its
        // click region.
        InputManager engine = session.getInputManager();

        long nowMillis = engine.getTimeMillis();

        engine.addKeyEvent( 1, nowMillis, 0, 65540 );
        engine.addKeyEvent( 2, nowMillis, 0, 65540 );
    }

    @Override
    public ServiceBase createService( GameEngine engine, String dictionary )
    {
        return null;
    }
}
