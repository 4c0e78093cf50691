/*
 * View configuration that also carries the scene editor used by SelectableView.
 */
package com.nornetor.d.ab.control;

import com.nornetor.d.al.animation.ViewConfig;

public class ItemState extends ViewConfig {
  public final AbstractSceneEditor state;

  public ItemState(AbstractSceneEditor state) {
    this.state = state;
  }

  public ItemState(final ItemState other) {
    super(other);
    this.state = other.state;
  }

  @Override
  public Object copy() {
    return new ItemState(this);
  }
}
