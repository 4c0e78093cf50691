/*
 * Builds an actor whose child is a square node from the factory, centred on the origin with a
 * half-side equal to the level's unit size.
 */
package com.nornetor.actor;

import com.nornetor.d.n.texture.RoundRectNode;
import com.nornetor.d.q.scene.RenderHelper;

public class CircleBody extends ActorBase {

    public CircleBody(GameEntityFactory d, int i, int j) {
        super(d, i, j);
        addFlagsAt(2, 0x280);
        initChildrenWithFlag(1, false);

        RoundRectNode a1 = d.getRect();
        float r = d.getLevel().getUnitSize();
        // A unit size of 8 gives a square from -8 to 8 on both axes.
        float l = -r;
        float dim = r*2;
        RenderHelper.addRect(a1, l, l, dim, dim);
        a1.onResize(0, 0xffff0000);
        setChild(a1);
    }

    public CircleBody(CircleBody cb1) {
        super(cb1);
    }

    @Override
    public Object copy()
    {
        return new CircleBody(this);
    }
}
