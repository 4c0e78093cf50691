/*
 * A selectable panel whose children are ItemSelectorView entries, each wrapping a grid item.
 * Picking an entry reports the item's x, y and level set either to a Listener or to the editor as
 * a pending change labelled with the selected label. onPostLayout chooses that Listener from the
 * view just below this one. The panel also answers grid queries about where its items sit.
 */
package com.nornetor.d.ab.control;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.Listener;
import com.nornetor.d.grid.PairSet;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.a.scene.ItemSelectorView;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.BoundsNode;
import com.nornetor.engine.core.AppScreen;

public class LabelSelectorView extends SelectableView {
  private String[] labels;
  private Listener listener;
  private float scale = 1.0f;
  private int selected = 0;

  public LabelSelectorView(SocialScene scene, int normalColor,
      int highlightColor, ItemState style) {
    super(scene, normalColor, highlightColor, style);
    // canHandle tests this same word 3 bit to end the transition when an entry is picked.
    addFlagsAt(3, 16777216);
    showMediumBBox();
    setOpenerType(4);
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public final float getScale() {
    return this.scale;
  }

  public void setLabels(String[] labels) {
    this.labels = labels;
  }

  protected final String[] getLabels() {
    return labels;
  }

  protected final String getLabel(int index) {
    return labels[index];
  }

  protected final int getLabelCount() {
    return labels == null ? 0 : labels.length;
  }

  public void setSelected(int index) {
    selected = index;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  protected final Listener getListener() {
    return listener;
  }

  @Override
  protected SceneNode getDefaultChild() {
    return createMesh();
  }

  protected Dispatcher createMesh() {
    ListScene scene = getApp();
    Dispatcher group = createOverlayMenu();
    TextNode item = scene.createTextNode();
    BoundsNode layout = (BoundsNode) getApp()
        .newObjectOfType(24);
    layout.setPadding(0, 10.0f, 1, 10.0f);
    layout.setFlag(32, true);
    group.setPrimaryChild(layout);
    item.setFormat(ElementCounter.EMPTY, getPrimaryStyle());
    item.onResize(0, highlightColor);
    group.setSecondaryChild(item);
    return group;
  }

  public PairSet getItemPositions() {
    final int count = getChildCount();
    // Returns null when there are no children, and every child must be an ItemSelectorView or the
    // cast throws.
    PairSet pairs = count == 0 ? null : new PairSet(count);
    for (int i = 0; i < count; i++) {
      ItemSelectorView child = (ItemSelectorView) getChild(i);
      SceneNode node = child.getItem();
      int gridX = node.getX();
      int gridY = node.getY();
      pairs.add(gridX, gridY);
    }
    return pairs;
  }

  /**
   * The first child whose item matches the grid position wins, and -1 means none does.
   */
  public int indexOfItemAt(int xPos, int yPos) {
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      ItemSelectorView child = (ItemSelectorView) getChild(i);
      SceneNode item = child.getItem();
      if (GridUtil.matches(item, xPos, yPos)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void setNode(Poolable evt) {
    super.setNode(evt);
    // The mask 0x1bf0 passes indexes such as 16, 128, 512, 2048 and 4096 but not 1024; unpooled
    // events that pass are claimed by this view.
    if (!evt.pooled && (evt.index & 0x1bf0) != 0) {
      if (evt.index == 16) {
        GestureEvent gesture = (GestureEvent) evt;
        Pointer point = gesture.getPointer();
        point.markEnded();
      }
      evt.setData(this);
    }
  }

  @Override
  public void add(SceneNode child) {
    super.add(child);
    child.onAction(this);
  }

  // Uses the view below this one as listener when it is one.
  @Override
  protected void onPostLayout() {
    super.onPostLayout();
    Listener source = null;
    // A listener is only looked for when the editor has more than one pending command. Otherwise
    // it is cleared, so it is chosen again on every layout.
    if (getEditor().pendingCommandCount() > 1) {
      AppScreen entity = getGameManager().getTopScene();
      int viewIndex = entity.indexOfView(this);
      BaseScene previous;
      if (viewIndex != -1) {
        previous = viewIndex > 0 ? entity.getViewAt(viewIndex - 1) : null;
      } else {
        previous = entity.getTopVisibleView();
        if (previous == entity.getOverlay()) {
          viewIndex = entity.indexOfView(previous);
          previous = viewIndex > 0 ? entity.getViewAt(viewIndex - 1) : null;
        }
      }
      if (previous instanceof Listener) {
        source = (Listener) previous;
      }
    }
    setListener(source);
  }

  @Override
  protected boolean canHandle(SceneNode node) {
    boolean handled = super.canHandle(node);
    if (node instanceof ItemSelectorView) {
      // A closing view ignores picks, but ItemSelectorView clicks are still reported as handled.
      final boolean alreadyHandled = isClosing();
      if (!alreadyHandled) {
        if (anyFlagWord(3, 16777216)) {
          finishTransition();
        }
        selectItem((ItemSelectorView) node);
      }
      handled = true;
    }
    return handled;
  }

  protected void selectItem(ItemSelectorView source) {
    SceneNode item = source.getItem();
    notifyChanged(item.getX(), item.getY(), item.getLevelSet());
  }

  protected void notifyChanged(int windowIndex, int selectedIndex, Object tag) {
    Listener rcvr = getListener();
    if (rcvr != null) {
      rcvr.onEntry(this, windowIndex, selectedIndex, tag);
    } else {
      // Without a listener, labels must be set and selected must be a valid index, or getLabel
      // throws.
      getEditor().setPending(windowIndex, selectedIndex, tag, getLabel(selected));
    }
  }
}
