/*
 * An abstract target whose subclasses react in onTimedOut. When a link arrives while flag 1024 is
 * set, the actor hides itself and calls onTimedOut. It starts with zero impulse and locks any
 * fixture track it creates.
 */
package com.nornetor.actor;

import com.nornetor.d.q.scene2.Link;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.scene.SceneNode;

public abstract class ReactiveTarget extends TargetActor {

    protected abstract void onTimedOut();

    protected ReactiveTarget(GameEntityFactory d, int i, int j, SpriteState sprite, SceneNode node) {
        super(d, i, j, sprite, node);
        setImpulse(0);
        addFlags(20971520);

    }

    public ReactiveTarget(ReactiveTarget at1) {
        super(at1);
    }

    @Override
    protected Track createFixture(SpriteState p, ScaledEntity s) {
        Track a2 = super.createFixture(p, s);
        if (a2 != null)
            a2.locked = true;
        return a2;
    }

    @Override
    public void onLink(Link f1, TargetActor b1) {
        if (hasFlag(1024)) {
            setVisible(false);
            onTimedOut();
        }
    }
}
