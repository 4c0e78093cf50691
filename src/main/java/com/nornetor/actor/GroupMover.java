/*
 * Draws one sprite shape. When other group movers are added as children, it merges their sprite
 * frames, each with its transform, into its own sprite. A service event from another group mover
 * is answered by comparing the two current frames.
 */
package com.nornetor.actor;

import com.nornetor.engine.graphics.render.sprite.SpriteNode;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;

/**
 * Actor whose sprite can be combined with the sprites of other group movers.
 */
public class GroupMover extends com.nornetor.actor.SceneNode {
    public GroupMover(GameEntityFactory title, int z, int group, SpriteState f, SceneNode target) {
        super(title, z, group, f);
        addFlagsAt(2, 128);
        setFlag(1, false);
        setShape(target);
    }

    public GroupMover(GroupMover GroupMover) {
        super(GroupMover);
    }

    @Override
    public Object copy() {
        return new GroupMover(this);
    }

    @Override
    public Object getLevelSet() {
        // The level set holds the decor and a new BoundingBox2 built from the current bounds.
        return new SpriteState(getDecor(), new BoundingBox2(getBounds()));
    }
    
    @Override
    public boolean onServiceEvent(SceneNode group) {
        if (group instanceof GroupMover) {
            GroupMover b1 = (GroupMover)group;
            return getCurrentFrame().onServiceEvent(b1.getCurrentFrame());
        }
        // Any node that is not a GroupMover is refused.
        return false;
    }

    @Override
    public void onChildrenAdded(SceneNode[] childrenAdded) {
        int len = childrenAdded.length;
        SpriteNode[] items = new SpriteNode[len];
        Transform[] tx = new Transform[len];
        for (int i = 0; i < len; i++) {
            // Each added child must be a GroupMover whose current frame is a SpriteNode, or a
            // ClassCastException is thrown; items[i] and tx[i] stay paired by index.
            GroupMover b = (GroupMover)childrenAdded[i];
            items[i] = (SpriteNode)b.getCurrentFrame();
            tx[i] = b.getTransform();
        }
        SpriteNode n2 = (SpriteNode)getCurrentFrame();
        n2.combine(items, tx);
    }
}
