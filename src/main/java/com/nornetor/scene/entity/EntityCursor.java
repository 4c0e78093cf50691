/*
 * Cursor over a SceneEntity tree: setValue records the current entity, and parent and select move
 * by passing the parent or indexed child back through setValue.
 */
package com.nornetor.scene.entity;

import com.nornetor.d.traverse.BaseChildCursor;

/**
 * Scene entity cursor.
 */
public class EntityCursor extends BaseChildCursor
{
    @Override
    public final void setValue(Object value)
    {
        super.setValue(value);
        // The cast accepts a SceneEntity or null; any other value throws.
        this.entity = (SceneEntity) value;
    }

    /**
     * Moves to the parent of the current entity.
     */
    @Override
    public final void parent()
    {
        this.setValue(entity.getParent());
    }

    @Override
    public final int childCount()
    {
        return entity.getChildCount();
    }

    @Override
    public final void select(int index)
    {
        this.setValue(entity.getChild(index));
    }

    private SceneEntity entity;
}
