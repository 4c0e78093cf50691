/*
 * Configures the app session for VR: a fixed frame rate, asynchronous asset loading when the bank
 * supports it, a service manager with a null second argument, and DaydreamInput as the input
 * source.
 */
package com.nornetor.android.vr;

import com.nornetor.android.core.AppSession;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.SceneFactory;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.AsyncResourceBank;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.gameservices.ServiceManager;

public class VrSession extends AppSession
{
    public VrSession( SceneFactory root )
    {
        super( root );
    }

    @Override
    protected void initDefaults( PropertySet properties )
    {
        super.initDefaults( properties);

        properties.setBoolean( "FRAME_RATE_VARIABLE", false );
    }

    @Override
    public ResourceBank createTaskQueue()
    {
        ResourceBank assets = super.createTaskQueue();

        // Only an AsyncResourceBank can be switched; any other bank is returned as created.
        if (assets instanceof AsyncResourceBank)
            ((AsyncResourceBank)assets).setAsync( true );

        return assets;
    }

    @Override
    public ServiceManager createServices( GameEngine engine )
    {
        return new ServiceManager( engine, null );
    }

    @Override
    public InputManager createEventSource()
    {
        // The activity must be a VrActivity, or the cast throws ClassCastException.
        return new DaydreamInput( this, (VrActivity)getActivity() );
    }

    @Override
    public void run()
    {
        super.run();
    }
 }
