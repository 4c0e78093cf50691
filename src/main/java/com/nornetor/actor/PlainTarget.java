/*
 * A concrete TargetActor with no added behaviour: both constructors delegate to the superclass,
 * and copy() builds a new instance from this one.
 */
package com.nornetor.actor;

import com.nornetor.d.scene.SceneNode;

public class PlainTarget extends TargetActor {

    public PlainTarget(GameEntityFactory d, int i, int j, SpriteState sprite, SceneNode node) {
        super(d, i, j, sprite, node);
    }

    public PlainTarget(PlainTarget pt1) {
        super(pt1);
    }

    @Override
    public Object copy()
    {
        return new PlainTarget(this);
    }
}
