/*
 * Advert view whose only child node is built on demand from a slot id and a Binding. setSlot
 * stores both and queues the update pair {508, id}. The first setBehavior that finds child 0 empty
 * then builds the node, so setSlot has to run before it.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdvertSession;
import com.nornetor.ads.AdvertSlot;
import com.nornetor.ads.AdvertView;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Binding;

public class AdvertBlock extends AdvertView
{
    private int slot;
    private Binding source;

    public AdvertBlock(AdvertSession parent, int type, int slotAddress, AdvertSlot slot)
    {
        super(parent, type, slotAddress, slot);
        initChildrenWithFlag(1,false);
    }

    public void setSlot(int id, Binding image)
    {
        this.slot=id;
        this.source=image;
        setPendingUpdate(new PairSet(new int[]
            {
                508, id
            }));
    }

    @Override
    public void setBehavior(AppScreen host)
    {
        super.setBehavior(host);
        if (getChild(0)==null)
        {
            SceneNode sbb;
            // A ServiceBase value supplies a button for the host's current view. Any other value
            // is turned into a node by the renderer.
            if (source.value instanceof ServiceBase) sbb=((ServiceBase)source.value).getButtonById(host.getCurrentView(), slot);
            else
            {
                sbb = getRenderer().addNode(this.slot, source);
            }
            setChild(0, sbb);
            // Flag 128 at index 2 is added only once the child exists.
            addFlagsAt(2, 128);
        }
    }
}
