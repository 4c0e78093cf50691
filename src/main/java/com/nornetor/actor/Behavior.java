/*
 * Base for named components attached to a scene node, with empty load, save and suffix hooks that
 * subclasses override.
 */
package com.nornetor.actor;

import com.nornetor.engine.naming.Named;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.NamedComponent;

public abstract class Behavior extends NamedComponent implements Named {

  public Behavior(String id) {
    super(id);
  }

  public Behavior(Behavior i) {
    super(i);
  }

  public void load(PropertyReader r) {
  }

  public void save(PropertyAccessor w) {
  }

  public void applySuffix(String suffix) {
  }
}
