/*
 * Lists named items of a model scene, one row per item, each with a name button and two toggles.
 * setItems must come before onEnter, which sizes three parallel mark arrays from the names and
 * builds the rows. refreshItems runs after each layout to keep the toggles and scene nodes in
 * step. canHandle turns a click on a name into a handler choice, and a click on a toggle into a
 * change of the item's visibility or enabled state. Items are looked up by name in the model on
 * every use.
 */
package com.nornetor.d.ab.control;

import com.nornetor.d.aj.text.LiteralList;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;

public class ItemGroupView extends ItemBaseView
{
  private EntityScene model;
  private String[] itemNames;
  private StateNode itemMarks[];
  private StateNode itemTrueMarks[];
  private StateNode itemFalseMarks[];
  /**
   * Set by onEnter and cleared by refreshItems; it decides which way the next refresh copies
   * state.
   */
  private boolean dirty;
  private boolean initialized = true;
  public ItemGroupView(SocialScene scene,
      int labelColor, int highlightColor, ItemState style) {
    super(scene, labelColor, highlightColor, style);
  }

  public void setItems(EntityScene model, String[] itemNames) {
    this.model = model;
    this.itemNames = itemNames;
  }

  protected final String getItemName(int index) {
    return itemNames[index];
  }

  @Override
  public void onEnter() {
    super.onEnter();
    ListScene scene = getApp();
    accepts(scene.newRefAt(1735552353));
    final int length = itemNames.length;
    itemMarks = new StateNode[length];
    itemTrueMarks = new StateNode[length];
    itemFalseMarks = new StateNode[length];
    StringTable strings = scene.getStringTable();
    LiteralList selectedText = new LiteralList(new String[] {
        strings.getName(1768846963), strings.getName(1986622313) });
    LiteralList flaggedText = new LiteralList(new String[] {
        strings.getName(1819239275), strings.getName(1970170991) });
    for (int i = 0; i < length; i++) {
      final String markLabel = itemNames[i];
      StateNode primary = onRecycle(new LiteralElement(markLabel));
      StateNode secondary = onRecycle(selectedText);
      StateNode addon = onRecycle(flaggedText);
      // Row container from the scene's type factory, holding three children spaced by half the
      // label font height.
      JointNode row = (JointNode) scene.newObjectOfType(23);
      TextLayout labels = secondary.getConfig().source;
      row.initChildrenWithFlag(3, false);
      row.setGap(0, labels.getFontHeight() / 2.0f, 36);
      row.add(primary);
      row.add(secondary);
      row.add(addon);
      add(row);
      itemMarks[i] = primary;
      itemTrueMarks[i] = secondary;
      itemFalseMarks[i] = addon;
      dirty = true;
    }
  }

  @Override
  protected void onPostLayout() {
    super.onPostLayout();
    refreshItems();
  }

  // On the first refresh the items take the toggles' states; afterwards the
  // toggles follow the items.
  public void refreshItems() {
    // There is nothing to sync before onEnter has built the marks. While dirty is set, as onEnter
    // leaves it, the toggles are set from the items. On later calls dirty is false, so each item
    // takes its toggles' checked states instead.
    if (itemMarks != null) {
      final boolean reset = initialized && !dirty;
      final int size = itemNames.length;
      for (int i = 0; i < size; i++) {
        SceneNode child = getItemView(i);
        final int selected = isItemFlagged(child) ? 1 : 0;
        final int onView = handleFocus(child) ? 1 : 0;
        if (reset) {
          placeChild(child, itemTrueMarks[i].isChecked());
          setParent(child, itemFalseMarks[i].isChecked());
        } else {
          // setSize receives 1 or 0 here, so each toggle mirrors its item's state.
          itemTrueMarks[i].setSize(selected);
          itemFalseMarks[i].setSize(onView);
        }
      }
      dirty = false;
    }
  }

  @Override
  protected boolean canHandle(SceneNode node) {
    boolean handled = super.canHandle(node);
    if (!handled) {
      // A click matches at most one of the three arrays, and the name marks are checked first.
      final int markIndex = ArrayUtils.indexOf(itemMarks, node);
      if (markIndex != -1) {
        StateNode markNode = (StateNode) node;
        SceneNode item = getItemView(markIndex);
        final String slotName = getItemName(markIndex);
        AbstractSceneEditor model = getEditor();
        // Stores the handler index for this name, which SelectableView applies as the view mode on
        // deactivation.
        setSlotIndex(model.handlerIndexOf(slotName));
        model.setHandlerName(slotName);
        finishTransition();
      } else {
        final int childIndex = ArrayUtils.indexOf(itemTrueMarks, node);
        if (childIndex != -1) {
          StateNode trueMarkNode = (StateNode) node;
          placeChild(getItemView(childIndex), trueMarkNode.isChecked());
        } else {
          final int secondaryIndex = ArrayUtils
              .indexOf(itemFalseMarks, node);
          if (secondaryIndex != -1) {
            StateNode secondaryNode = (StateNode) node;
            setParent(getItemView(secondaryIndex),
                secondaryNode.isChecked());
          }
        }
      }
    }
    return handled;
  }

  private SceneNode getItemView(int index) {
    return this.findItem(itemNames[index]);
  }

  private SceneNode findItem(String name) {
    return NodeUtils.findByName(model, name);
  }

  private void placeChild(SceneNode child, boolean selected) {
    child.setVisible(selected);
  }

  private boolean isItemFlagged(SceneNode child) {
    // Same flag value that handleFocus checks, but read on the scene node itself rather than on a
    // component.
    return child.hasFlag(1024);
  }

  private void setParent(SceneNode target, boolean b) {
    // An item with its own component gets the flag set on it; otherwise every child in its list is
    // enabled or disabled.
    Node node = target.peekComponent();
    if (node != null) {
      node.setFlagState(b);
    } else {
      ObjectArray allChildren = target.getChildList();
      if (allChildren != null) {
        com.nornetor.d.al.layout.NodeUtils.setAllEnabled(allChildren, b);
      }
    }
  }

  /**
   * Reads the item's own component flag. A leaf without a component counts as true; otherwise the
   * first child's component flag is used, or false if that child has no component.
   */
  private boolean handleFocus(SceneNode target) {
    boolean onView;
    Node node = target.peekComponent();
    if (node != null) {
      onView = node.hasFlag(1024);
    } else if (target.getChildCount() == 0) {
      onView = true;
    } else {
      node = target.getChild(0).peekComponent();
      onView = node != null ? node.hasFlag(1024) : false;
    }
    return onView;
  }
}
