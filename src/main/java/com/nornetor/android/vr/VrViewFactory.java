/*
 * A renderer that builds the VR view for each surface and wraps it in a stereo draw surface.
 * createGvrView sets the view as its own renderer and installs it on the activity. It then uses
 * the viewer's model name to decide whether to start Daydream controller input and how to update
 * purchase transactions.
 */
package com.nornetor.android.vr;

import com.nornetor.android.core.AppSession;
import com.nornetor.android.render.stereo.StereoDrawSurface;
import com.nornetor.android.render.gles.GlesRenderer;
import com.nornetor.android.purchase.iab.IabHelper;
import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.d.gfx.Module;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.inapp.PurchaseManager;
import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.base.GvrActivity;

public class VrViewFactory extends GlesRenderer
{
    public VrViewFactory( AppSession session )
    {
        super( session );
    }

    @Override
    protected Module createContent( Renderable renderable, InputManager handler, int surfaceId )
    {
        return createGvrView( renderable, handler, surfaceId, (AppSession)getContext() );
    }

    @Override
    protected void initFlags( PropertySet properties )
    {
        super.initFlags( properties);

        // Sets stereo3DType to 2 after the inherited flags have been set.
        properties.setInt( "stereo3DType", 2 );
    }

    public Module createGvrView( Renderable renderable, InputManager handler, int surfaceId, AppSession session ) 
    {
        VrView vrView = new VrView( session, this, renderable, (AndroidInputHandler)handler );

        GvrActivity activity = (GvrActivity)session.getActivity();

        vrView.setRenderer( vrView );

        vrView.setTransitionViewEnabled( true );

        // Sustained performance mode is requested only when async reprojection could be enabled.
        if (vrView.setAsyncReprojectionEnabled( true ))
        {
            AndroidCompat.setSustainedPerformanceMode( activity, true );
        }

        activity.setGvrView( vrView );

        String vrDevice = vrView.getGvrViewerParams().getModel();

        // The match ignores case: any model name containing daydream counts, and a null model does
        // not.
        boolean isDayDream = vrDevice != null && vrDevice.toLowerCase().contains( "daydream" );

        if (isDayDream)
        {
            InputManager engine = session.getInputManager();

            // Controller setup happens only for a Daydream viewer, and only when the session's
            // input is a DaydreamInput.
            if (engine instanceof DaydreamInput)
                ((DaydreamInput) engine).initDaydreamController();
        }

        PurchaseManager manager = session.getPurchases();

        if (manager instanceof IabHelper)
            ((IabHelper)manager).updateTransactions( isDayDream );


        return new StereoDrawSurface( this, vrView );
    }

    @Override
    protected void initShader() 
    {
        super.initShader();

        // Flag 16 is set on the renderer after the inherited shader setup.
        getRenderer().addFlags( 16 );
    }

}
