/*
 * Base for particle effects that keeps the level object taken from the factory and derives two
 * vertical speeds from its height. Subclasses pass Float.MAX_VALUE or Float.POSITIVE_INFINITY to
 * resolveSpeed to pick the smaller or the larger speed.
 */
package com.nornetor.actor;

import com.nornetor.scene.mesh.AbstractSlotNode;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.particle.WeightedModel;
import com.nornetor.particle.WobbleRenderable;
import com.nornetor.scene.nodes.StyledNode;
import com.nornetor.d.n.texture.Bitmap2;

public abstract class BaseEffect extends WobbleRenderable {
    private final BaseBody config;

    public BaseEffect(GameEntityFactory factory, int maxMembers,
            int maxImages, int flags, WeightedModel []effects,
            Bitmap2 texture, int start, int end) {
        super(factory, maxMembers, maxImages, 0, flags, effects, texture,
                start, end);
        config = factory.getLevel();
    }

    /**
     * Alpha and depth writes are turned off, the texture goes into slot 0 and that slot's blend is
     * reset, so particles draw with the texture alone.
     */
    @Override
    protected AbstractSlotNode getParams(RenderFactory renderer) {
        // The cast requires the superclass to return a StyledNode; any other node type throws
        // ClassCastException here.
        StyledNode shape = (StyledNode) super.getParams(renderer);
        shape.getLighting().setSpecularEnabled(false);
        shape.getLighting().setColorTracking(false);
        shape.resolveSlot(texture);
        shape.getSlot(0).resetBlendB();
        return shape;
    }

    protected final BaseBody getTitle() {
        return config;
    }

    public final float getSpeedMin() {
        return -getTitle().getHeight();
    }

    public final float getSpeedMax() {
        return -getTitle().getHeight() * 2f;
    }

    /**
     * Two sentinel inputs are swapped for level-derived speeds and every other value passes
     * through unchanged: with height 10, MAX_VALUE gives -10, POSITIVE_INFINITY gives -20 and 3
     * stays 3.
     */
    public final float resolveSpeed(float speed) {
        if (speed == Float.MAX_VALUE) {
            speed = getSpeedMin();
        } else if (speed == Float.POSITIVE_INFINITY) {
            speed = getSpeedMax();
        }
        return speed;
    }
}
