/*
 * Base for editor views that may choose a slot and apply it as the editor's view mode when they
 * deactivate.
 */
package com.nornetor.d.ab.control;

import com.nornetor.d.al.a.scene.SceneTitle;
import com.nornetor.d.al.a.scene.SocialScene;

public abstract class SelectableView extends SceneTitle {
  // -2 marks that no slot was chosen
  private int slotIndex = -2;
  private final AbstractSceneEditor model;
  public SelectableView(SocialScene scene, int labelColor,
      int highlightColor,
      ItemState style) {
    super(scene, labelColor, highlightColor, style);
    // The editor comes from the style passed in, so style must not be null.
    this.model = style.state;
  }

  protected final AbstractSceneEditor getEditor() {
    return model;
  }

  public void setSlotIndex(int index) {
    this.slotIndex = index;
  }

  protected int getSlotIndex() {
    return this.slotIndex;
  }

  @Override
  protected void onDeactivate() {
    super.onDeactivate();
    AbstractSceneEditor model = getEditor();
    // The slot is applied only when no commands are pending, a slot was chosen and it differs from
    // the current mode.
    if (model.pendingCommandCount() == 0) {
      int slot = getSlotIndex();
      if (slot != -2 && slot != model.getViewMode()) {
        model.setViewMode(slot);
      }
    }
  }

  protected final void commitSlot(int slotId) {
    // Ends the transition first and then switches the view mode at once, without waiting for
    // deactivation.
    finishTransition();
    AbstractSceneEditor model = this.getEditor();
    model.setViewMode(slotId);
  }
}
