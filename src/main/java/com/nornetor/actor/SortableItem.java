package com.nornetor.actor;

import com.nornetor.d.listeners.IntListener;

/**
 * Ordering comes only from compareTo. Index transforms are ignored unless a subclass overrides
 * them.
 */
public abstract class SortableItem implements IntListener {
  @Override
  public void transformFromIndex(int index)
  {
  }

  public abstract int compareTo(SortableItem l1);
}
