/*
 * A scene node that passes 403 to its base and holds sprite drawing parameters: blend mode, scale,
 * rotation, skew and offsets. The copy constructor copies all of them, and sample lets animation
 * values set scale, rotation and skew by property code.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.q.vecmath.Vector4;

public class Sprite2 extends SceneNode {
    protected static final float[] defaultVertices = Vector4.POINT_ORIGIN;
    protected static final float[] defaultAxis = new float[]{0, 0, 1, 0};

    protected int blendMode = 1;
    protected float scale = 1,
            scaleY = 1, offsetX = 0, offsetY = 0;
    /**
     * The default is pi/4 radians, 45 degrees.
     */
    protected float rotation = 0.7853982F;
    protected float skew = 0;

    public Sprite2(RenderFactory factory) {
        super(factory, 403);
        addFlagsAt(2, 4);
        onResize(0, 0xffffff);
    }

    public Sprite2(Sprite2 source) {
        super(source);

        this.blendMode = source.blendMode;

        this.scale = source.scale;
        this.rotation = source.rotation;
        this.skew = source.skew;
        this.scaleY = source.scaleY;
        this.offsetX = source.offsetX;
        this.offsetY = source.offsetY;
    }

    @Override
    public Object copy() {
        return new Sprite2(this);
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    @Override
    public boolean sample(int property, float[] values) {
        // The base class gets the first chance, so codes it accepts never reach the cases below.
        if (super.sample(property, values)) {
            return true;
        }

        switch (property) {
            case 106:
                setScale(values[0]);
                return true;

            case 111:
                // degrees to radians
                setRotation(values[0] * 0.017453292F);
                return true;

            case 112:
                setSkew(values[0]);
                return true;
        }

        // Unknown property codes return false.
        return false;
    }
}
