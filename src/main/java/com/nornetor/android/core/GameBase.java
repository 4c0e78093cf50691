/*
 * Adapts an Android Activity to the engine: onCreate builds one AppSession with this activity as
 * its scene factory, and the lifecycle, focus, back key, activity result and permission callbacks
 * are then forwarded to it. The factory methods give the session its Android parts, or null where
 * a subclass is expected to supply one. When the engine is disposed it calls back into dispose
 * here, which stops the session thread without finishing the activity a second time. The session
 * field is set from onCreate until onDestroy, and the callbacks that check it for null do nothing
 * outside that span.
 */
package com.nornetor.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.audio.AudioMixer;
import com.nornetor.engine.analytics.AppTracker;

/**
 * The phone and TV activity: the plain-Activity twin of VrActivity. It hosts one session, hands the
 * activity's lifecycle on to it and acts as its scene factory. Several factory methods return null;
 * the game's activities override them.
 */
public abstract class GameBase extends Activity implements SceneFactory
{
    /**
     * Set once in onCreate and cleared in onDestroy; before and after that, the null-checked
     * callbacks ignore late calls.
     */
    private AppSession session;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // A session is built only when none exists, so this object never starts a second session
        // thread.
        if (session == null)
        {
            session = new AppSession( this );

            // create activates the engine, pushes the first screen and starts the daemon session
            // thread, which then waits for the view to give it a size.
            session.create();
        }
    }

    public final GameEngine getSession()
    {
        return session;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        session.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Deactivating makes isActive false, so the session thread stops ticking and sleeps in 100
        // ms steps until onResume reactivates it.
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

        session.stop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (session != null)
        {
            // destroy disposes the engine, which calls back into dispose below; session must still
            // be set at that point, or shutdown would be skipped.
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
        // shutdown only ends the session thread's frames; unlike requestExit, it does not finish
        // the activity, which is already being destroyed.
        if (session != null)
            session.shutdown();
    }

    @Override
    public void onBackPressed()
    {
        // Super is not called, so Activity's default back handling, which finishes the activity,
        // does not run; the game receives the key as a press and a release instead.
        if (session != null)
            session.backPressed();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // The purchase manager and then each game service are offered the result; whether one of
        // them consumed it is not used here.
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

    /**
     * Game views are layered in the activity's own container, so banners can show over the game.
     */
    @Override
    public FocusableWidget createSound()
    {
        return new ActivityViewHost( this, true, true );
    }

    @Override
    public AudioMixer createSettings( GameEngine engine )
    {
        return new AudioFocusController( engine, getApplicationContext() );
    }

    @Override
    public ImageSurface createInput( GameEngine engine )
    {
        return new CanvasProvider( engine, getApplicationContext() );
    }

    @Override
    public void initialize( GameEngine engine )
    {
    }

    @Override
    public ListScene createAudio( GameEngine engine )
    {
        return engine.createListScene( false );
    }

    /**
     * No physics unless a subclass supplies it (Box2DPhysicsBase does).
     */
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
        // There is no render pass here, so the session thread drives the frames itself;
        // RenderPassFactory.createRenderPass can build an OpenGL ES pass for an AppSession.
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
    public ServiceBase createService( GameEngine engine, String id )
    {
        return null;
    }
}
