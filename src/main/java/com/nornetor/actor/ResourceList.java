package com.nornetor.actor;

import com.nornetor.d.shape.ShapeList;
import com.nornetor.d.shape.action.DrawOperation;

public class ResourceList extends ShapeList
{
  public ResourceList(int count, int defMask, DecorStyle[] list)
  {
    super(count, defMask, list);
  }

  /**
   * getSelected and getCurrent read the same getFirstShape entry and differ only in the cast.
   */
  public final DrawOperation getSelected()
  {
    return (DrawOperation)getFirstShape();
  }

  public final DecorStyle getAt(int index)
  {
    return (DecorStyle)getShapeAt(index);
  }

  public final DecorStyle getCurrent()
  {
    return (DecorStyle)getFirstShape();
  }
}
