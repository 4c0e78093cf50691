/*
 * Accepts only scene nodes whose state is not 1; anything else, null included, is rejected.
 */
package com.nornetor.actor;

import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.listeners.Filter;

class EntityFilter extends Filter {
  @Override
  public boolean accept(Object obj) {
    return obj instanceof SceneNode && ((SceneNode)obj).getState() != 1;
  }
}
