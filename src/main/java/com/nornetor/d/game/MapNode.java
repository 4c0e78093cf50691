/*
 * Named, copyable map marker holding a title, tag, label, position, angle, scale and state. The
 * with* methods return modified copies, and blend moves this node toward another.
 */
package com.nornetor.d.game;

import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.math.MathUtil;
import com.nornetor.engine.naming.Named;

public class MapNode extends FlagHolder implements Named, Copyable {
    public String title;
    private String tag;
    public String label;

    public float posX, posY, posZ;
    public float angle;
    public float scale;

    public int state;

    public MapNode(String name, float x, float y, float z, float angle) {
        this.title = name;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.angle = angle;
        // New nodes start at scale 1 and state 0, with no tag or label.
        this.scale = 1f;
        this.state = 0;
    }

    @SuppressWarnings("hiding")
	public MapNode(MapNode other) {
        super(other);

        title = other.title;
        tag = other.tag;
        label = other.label;
        posX = other.posX;
        posY = other.posY;
        posZ = other.posZ;
        angle = other.angle;
        scale = other.scale;
        state = other.state;
    }

    @Override
    public Object copy() {
        return new MapNode(this);
    }

    public MapNode withTitle(String title) {
        MapNode clone = (MapNode) copy();
        clone.setTitle(title);
        return clone;
    }

    public MapNode withTitleOnly(String title) {
        // Returns a copy with the new title and with tag and label cleared; the source node is
        // unchanged.
        MapNode attr = withTitle(title);
        attr.setTag(null);
        attr.label = null;
        return attr;
    }

    /**
     * Position moves by alpha toward the other node. Angle is interpolated only when it differs;
     * scale, state and text are left unchanged.
     */
    public void blend(MapNode other, float alpha) {
        posX = MathUtil.lerp(posX, other.posX, alpha);
        posY = MathUtil.lerp(posY, other.posY, alpha);
        posZ = MathUtil.lerp(posZ, other.posZ, alpha);
        if (angle != other.angle)
            angle = MathUtil.lerp(angle, other.angle, alpha);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final String getName() {
        return title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public final void syncTagToTitle() {
        setTag(title);
    }

    public final String getTag() {
        return tag;
    }
}
