/*
 * A numbered slot with a visibility flag, an optional Sprite2 and a Matrix4 transform. reset,
 * which the constructor also calls, clears the flag and sprite, then pushes a level on the
 * transform, falling back to push when pushCopy returns false.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;

public class ObjectSlot {
    public boolean visible;
    public Sprite2 sprite;
    public final int index;
    public final Transform buffer;

    public ObjectSlot(int index) {
        this.index = index;
        this.buffer = new Matrix4();
        reset();
    }

    public void reset() {
        visible = false;
        sprite = null;

        if (!buffer.pushCopy()) {
            buffer.push();
        }
    }
}
