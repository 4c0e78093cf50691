/*
 * Abstract slot row that, on construction, clears flag 3 and adds 128 to flag group 2, like the
 * other row bases.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.al.a.scene.AbstractSlotNode;

public abstract class SimpleRowBase extends AbstractSlotNode {
  public SimpleRowBase(final LevelScene scene, final int flags, final int properties) {
    super(scene, flags, properties);
    setFlag(3, false);
    addFlagsAt(2, 128);
  }
}
