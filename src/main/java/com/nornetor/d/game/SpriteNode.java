/*
 * Entity definition carrying a ShapeNode sprite; a null bounds argument is replaced by
 * copyOrCreateLayer(null) before it reaches the parent.
 */
package com.nornetor.d.game;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.shape.ShapeNode;

public class SpriteNode extends EntityDef {
    private ShapeNode sprite;

    public SpriteNode(ShapeNode sprite, Transform parent, BoundingVolume bounds) {
        super(parent, bounds == null ? copyOrCreateLayer((BoundingBox) null) : bounds);
        setLayer(sprite);
    }

    @SuppressWarnings("hiding")
	public SpriteNode(SpriteNode other) {
        super(other);
        // Copies share the same ShapeNode reference.
        sprite = other.sprite;
    }

    @Override
    public Object copy() {
        return new SpriteNode(this);
    }

    public void setLayer(ShapeNode sprite) {
        this.sprite = sprite;
    }

    public final ShapeNode getSprite() {
        return sprite;
    }
}
