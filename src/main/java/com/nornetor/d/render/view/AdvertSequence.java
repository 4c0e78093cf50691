/*
 * Rotating advert view over an AdvertSlotSet. The constructor asks every slot for its own view,
 * then either attaches all of them at once (slotAddress 1) or keeps one child position and swaps
 * views into it. onKindSet moves to the next index when the accumulated values reach interval.
 * Reset, pending updates and behavior are pushed to every child view, shown or not, and layout and
 * bounds use all of them.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdvertSession;
import com.nornetor.ads.AdvertSlotSet;
import com.nornetor.ads.AdvertView;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.DisposeUtil;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.engine.scene.layout.NodeAligner;
import com.nornetor.d.al.animation.ListScene;

/**
 * Shows one advert view of a set at a time, moving on to the next each time the interval has elapsed.
 */
public class AdvertSequence extends AdvertView
{
    /**
     * Scale handed to NodeAligner when onAction lays out the children.
     */
    private static final Vector3 DEFAULT_SCALE =new Vector3(0.5f,0.5f,0 );

    /**
     * Starts at -1 so the first showChild always sets a child.
     */
    private int currentIndex=-1;
    private final AdvertView[] childViews;
    private final int interval;
    private int elapsed;

    public AdvertSequence(AdvertSession parent, int type, int slotAddress, AdvertSlotSet slot, AppScreen ss, int interval)
    {
        super(parent, type, slotAddress, slot);
        int count=slot.getSlotCount();
        AdvertView[] children=new AdvertView[count];
        for (int lcv=0;lcv<count;lcv++)
        {
            children[lcv]=slot.getSlot(lcv).requestAdvert(ss);
        }
        childViews=children;
        this.interval=interval;
        // Starting at interval makes the first onKindSet with kind 0 advance at once, unless the
        // random start below has already reset elapsed to 0.
        this.elapsed=interval;
        addFlagsAt(2,4);
        if (slotAddress==1)
        {
            initChildrenWithFlag(childViews.length,false);
            setChildren(0, childViews);
        }
        else
        {
            initChildrenWithFlag(1,false);
            // Picks a random starting view; showChild also resets elapsed.
            showChild(MathUtil.randomInt(childViews.length));
        }
    }

    @Override
    public void dispose()
    {
        hasAllChildren();
        DisposeUtil.disposeAll((Disposable[]) childViews, false);
        super.dispose();
    }

    @Override
    protected void onKindSet(int force)
    {
        super.onKindSet(force);
        if (getKind()==0)
        {
            // Example: with interval 20000, three views and index 2, elapsed 19990 plus force 16
            // gives 20006. next becomes 3, wraps to 0, and elapsed returns to 0.
            elapsed+=force;
            if (elapsed >=interval)
            {
                int next=currentIndex+1;
                if (next==childViews.length) next=0;
                showChild(next);
            }
        }
    }
    private void showChild(int dx)
    {
        // Selecting the current index again keeps the child but still restarts the timer, as
        // happens with a single view.
        if (currentIndex!=dx)
        {
            currentIndex=dx;
            setChild(0, childViews[currentIndex]);
        }
        elapsed =0;
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox boundingBox, BoundingBox chr)
    {
        chr.begin();
        NodeUtils.anyVisible(chr,childViews,childViews.length);
        // The vertical extent grows by half, so minY -2 and maxY 4 become -3 and 6.
        chr.minY*=1.5f;
        chr.maxY*=1.5f;
        return chr;
    }

    @Override
    protected void onAction(BoundingBox b)
    {
        if (children!=null)
        {
            // getModel must be an AdvertFactory, or the cast throws ClassCastException. Spacing is
            // 20 times the scene's average scale.
            ListScene sbb = ((AdvertFactory) getModel()).releaseChildren();
            NodeAligner.alignChildren(children, Vector3.ZERO, 0, Float.NEGATIVE_INFINITY, 20 * sbb.getAverageScale(), DEFAULT_SCALE, Float.NEGATIVE_INFINITY, 0);
        }
    }

    @Override
    public void reset()
    {
        super.reset();
        AdvertView active=(AdvertView)getChild(0);
        for (int lcv=0;lcv<childViews.length;lcv++)
        {
            // Views not on screen are reset to defaults, so a view that is swapped in starts from
            // them.
            if (childViews[lcv]!=active) NodeUtils.applyDefaults(childViews[lcv]);
        }
    }

    @Override
    public void applyPendingUpdate(AppScreen host, PairSet pairs)
    {
        super.applyPendingUpdate(host, pairs);
        // Forwarded to every view, hidden ones included, so each is current when rotated in.
        for (int lcv=0;lcv<childViews.length;lcv++)
        {
            childViews[lcv].applyPendingUpdate(host, pairs);
        }
    }

    @Override
    public void setBehavior(AppScreen ss)
    {
        super.setBehavior(ss);
        for (int lcv=0;lcv<childViews.length;lcv++)
        {
            childViews[lcv].setBehavior(ss);
        }
    }
}
