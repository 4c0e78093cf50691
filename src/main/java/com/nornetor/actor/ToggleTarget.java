/*
 * A target that tracks whether its controller is ready across kind changes. Each change passes the
 * previous and new readiness to onActiveChanged, a no-op hook for subclasses, and marks the
 * composite body for reset when readiness flips.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.scene.SceneNode;

public class ToggleTarget extends TargetActor
{
    private ObjectArray pendingA = new ObjectArray(8, 8);
    private ObjectArray pendingB = new ObjectArray(8, 8);

    private boolean ready;

    public ToggleTarget(GameEntityFactory d, int sx, int sy, SpriteState sprite, SceneNode m)
    {
        super(d, sx, sy, sprite, m);
    }

    public ToggleTarget(ToggleTarget at1)
    {
        super(at1);
    }

    @Override
    protected void onKindSet(int n) {
        super.onKindSet(n);
        Controller2 h1 = getFilter();
        boolean z = h1 != null && h1.isReady();
        // getBody must return a CompositeBody or null, or the cast throws.
        CompositeBody al1 = (CompositeBody) getBody();
        if (al1 != null){
            onActiveChanged(al1, ready, z);
        }
        if (z != ready && al1 != null) {
            al1.markNeedsReset();
        }
        ready = z;
    }

    protected void onActiveChanged(BaseBody b0, boolean z, boolean b)
    {

    }

}
