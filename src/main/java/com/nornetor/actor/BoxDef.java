/*
 * Map node holding a named box of position and size, whose copy builds a fresh BoxDef through the
 * copy constructor.
 */
package com.nornetor.actor;

import com.nornetor.d.game.MapNode;

public class BoxDef extends MapNode
{
    public BoxDef(String id, float x, float y, float width, float height)
        {
        super(id, x, y, width, height);
        }

    public BoxDef(BoxDef source)
        {
        super(source);
        }

    @Override
    public Object   copy()
        {
        return new BoxDef(this);
        }

}
