/*
 * Shows a scene on an AppScreen on demand. setTarget stores the scene and queues its regions as a
 * pending update, setBehavior hands this view to the scene, and attach shows or closes it. The
 * attached flag limits onLoad and onClose to one call each per show. onChanged and dispose close
 * the scene through detach, which has an effect only after attach has recorded a screen.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdvertSession;
import com.nornetor.ads.AdvertSlot;
import com.nornetor.ads.AdvertView;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.d.al.animation.BaseScene;

/**
 * Advert view that shows a scene on its screen and tells the slot's placement when it is shown or closed.
 */
public class AdvertListener extends AdvertView implements LoadListener
{
    private BaseScene scene;
    private AppScreen screen;
    private boolean attached;

    public AdvertListener(AdvertSession parent, int type, int slotAddress, AdvertSlot slot)
    {
        super(parent, type, slotAddress, slot);
        initChildrenWithFlag(1,false);
        addFlagsAt(2,128);
    }

    @Override
    public void dispose()
    {
        if (scene!=null)
        {
            detach(false);
            scene.close();
            scene =null;
        }
        super.dispose();
    }

    public void setTarget(BaseScene sbr)
    {
        this.scene =sbr;
        // collectRegions fills this PairSet(32, 64), and the filled set is queued as this view's
        // pending update.
        PairSet msg=new PairSet(32, 64);
        sbr.collectRegions(msg);
        setPendingUpdate(msg);
    }

    @Override
    public void setBehavior(AppScreen ss)
    {
        super.setBehavior(ss);
        // onAction is skipped once the scene is already child 0.
        if (scene !=null && getChild(0)!= scene)
        {
            scene.onAction(this);
        }
    }

    @Override
    public void onChanged(LoadContext id, int pos, int ent)
    {
        // Only an ent of 0 reported by this view's own scene closes it; other contexts are
        // ignored.
        if (id== scene && ent==0)
        {
            detach(false);
        }
    }

    void attach(AppScreen as, boolean val)
    {
        screen=as;
        if (scene !=null)
        {
            if (val)
            {
                if (!attached)
                {
                    as.showView(scene);
                    getSlot().getPlacement().onLoad(null);
                    attached=true;
                }
            }
            else if (attached)
            {
                scene.updateState();
                getSlot().getPlacement().onClose(null);
                attached=false;
            }
        }
    }

    private void detach(boolean ok)
    {
        // Without an earlier attach, screen is null and nothing is closed.
        if (screen!=null) attach(screen,false);
    }

    @Override
    public boolean canChange(LoadContext b, int a, int x)
    {
        return true;
    }
}
