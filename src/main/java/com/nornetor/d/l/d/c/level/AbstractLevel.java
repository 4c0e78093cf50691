/*
 * Base for level handlers that tags level data with root tag "fp_level" and version "1.0", and
 * exposes the 2D store as a TileLayer.
 */
package com.nornetor.d.l.d.c.level;

import com.nornetor.actor.TileLayer;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.map.hooks.ShapeLevelHandler;

public abstract class AbstractLevel extends ShapeLevelHandler {
  public AbstractLevel(ResourceBank bank) {
    super(bank);

    setRootTag("fp_level");
    setVersion("1.0");
  }

  protected final TileLayer getLevel() {
    return (TileLayer) getStoreType2D();
  }
}
