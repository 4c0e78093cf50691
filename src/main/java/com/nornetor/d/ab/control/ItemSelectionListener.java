/*
 * Callback for being told which scene node was selected.
 */
package com.nornetor.d.ab.control;

import com.nornetor.d.scene.SceneNode;

public interface ItemSelectionListener {
  public void onItemSelected(SceneNode source);
}
