/*
 * Base for editor item views whose host is a Dispatcher holding a frame node and a text label.
 * getDefaultChild builds that pair and getCurrentMesh reads the frame back. Helpers create
 * secondary-style text nodes and bound entities, and convert angles between radians and the
 * degrees a node stores.
 */
package com.nornetor.d.ab.control;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;

public class ItemBaseView extends SelectableView {
  public ItemBaseView(SocialScene scene, int labelColor,
      int highlightColor, ItemState style) {
    super(scene, labelColor, highlightColor, style);
    setOpenerType(4);
  }

  @Override
  protected SceneNode getDefaultChild() {
    ListScene scene = getApp();
    Dispatcher group = createOverlayMenu();
    // The frame goes in the primary slot, and getCurrentMesh relies on that.
    BaseFrameNode icon = scene.addListItem(0, 0, 1, 0.0f);
    TextNode item = scene.createTextNode();
    group.setPrimaryChild(icon);
    item.setFormat(ElementCounter.EMPTY, getPrimaryStyle());
    item.onResize(0, highlightColor);
    group.setSecondaryChild(item);
    return group;
  }

  protected final BaseFrameNode getCurrentMesh() {
    BaseFrameNode currentMesh;
    SceneNode node = this.getHost();
    if (node instanceof Dispatcher) {
      Dispatcher group = (Dispatcher) node;
      currentMesh = (BaseFrameNode) group.getPrimaryChild();
    } else {
      // Null whenever the host is not a Dispatcher, so callers must check the result.
      currentMesh = null;
    }
    return currentMesh;
  }

  protected boolean forwardEvent(BaseScene dialog) {
    return getEditor().tryAddEntity(dialog);
  }

  protected void addStyleNode() {
    TextNode textLabel = getApp().createTextNode();
    textLabel.setFormat(ElementCounter.EMPTY,
        getSecondaryStyle());
    add(textLabel);
  }

  protected final void addStyleNodeIfNeeded() {
    // A style node is added only after at least one child exists, so an empty view gets none.
    if (getChildCount() > 0) {
      addStyleNode();
    }
  }

  /**
   * Unlike addStyleNode, this returns the created node without adding it.
   */
  protected TextNode setNode(final ElementCounter label) {
    TextNode textLabel = getApp().createTextNode();
    textLabel.setFormat(label, getSecondaryStyle());
    return textLabel;
  }

  protected StateNode onRecycle(ElementCounter label) {
    final StateNode recycleButton = addEntity(1,
        new Binding(label, getSecondaryStyle()));
    Node node = recycleButton.getDefaultComponent();
    node.setMode(-2147483647);
    node.setFlagFromBool(true);
    return recycleButton;
  }

  // The node stores degrees; callers work in radians.
  protected final void setRadians(StateNode node, float rads) {
    // Example: PI / 2 radians stores 90.
    node.setValue(rads * 57.295776f);
  }

  protected final float resolveParentLayer(StateNode node) {
    // Inverse of setRadians: a stored 90 reads back as about 1.5708.
    return node.getValue() * 0.017453292f;
  }
}
