/*
 * Shows a paged scene with one page per pair in the config's PairSet. Each page is built from the
 * tile group the pair addresses: a sprite, an icon label above it and a value label below it.
 * onAction stacks these three children vertically with equal gaps. Page creation and layout both
 * depend on the child order 0 sprite, 1 label, 2 value.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.a.scene.PagedScene;
import com.nornetor.d.al.animation.ControlAction;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;

public class EntryList extends PagedScene {
  private final PairSet layoutData;


  public EntryList(LevelScene parent, int x, int y, ViewConfig config) {
    super(parent, x, y, config);
    // config.value must be a PairSet. It is both the region and the page list, one page per pair.
    this.layoutData = (PairSet) config.value;

    setRegion(0, layoutData);
    showMediumBBox();

    // The y argument also selects paging behaviour: 0 disables wrap-around and shows an indicator,
    // 1 enables wrap-around, and any other value keeps the defaults.
    if (y == 0) {
      setWrapAround(false);
      setHasIndicator(true);
    } else if (y == 1) {
      setWrapAround(true);
    }
  }

  @Override
  protected ControlAction getLayers() {
    // Takes the superclass's action and sets index 3 on it before returning it.
    ControlAction forward = super.getLayers();

    forward.setIndex(3);

    return forward;
  }

  @Override
  protected void onPostLayout() {
    super.onPostLayout();
  }

  @Override
  protected void onDeactivate() {
    super.onDeactivate();
  }

  private final PairSet getLayoutData() {
    return layoutData;
  }

  /**
   * Gives 0 when there is no layout data, so there are then no pages.
   */
  protected final int getLabels() {
    PairSet ld = getLayoutData();

    if (ld == null) {
      return 0;
    } else {
      return ld.getCount();
    }
  }

  @Override
  protected int getPageCount() {
    return getLabels();
  }

  /**
   * Only the upper bound is checked, so a negative index is returned unchanged. Indexes from the
   * count upward give -1.
   */
  protected int validIndex(int index) {
    if (index < getLabels()) {
      return index;
    } else {
      return -1;
    }
  }

  @Override
  protected SceneNode createPage(int index) {
    index = validIndex(index);

    if (index == -1) {
      return null;
    } else {
      return createEntryPanel(index);
    }
  }

  /**
   * The pair at index gives the two arguments for getTileGroup, which must return a TileSprite.
   * Its CellInfo supplies iconId for the label and altIconId for the value.
   */
  protected SceneNode createEntryPanel(int index) {
    LevelScene app = (LevelScene) getApp();
    PairSet ld = getLayoutData();
    TileSprite tile = (TileSprite) app.getTileGroup(ld.firstOf(index), ld.secondOf(index));
    CellInfo info = tile.getInfo();
    SceneNode panel = app.createDefault(3);
    TextNode labelNode = app.createTextNode();
    TextNode valueNode = app.createTextNode();
    ImageFragment image = tile.getFirstTile();
    SpriteLayer layer = app.createSprite(tile.getFirstBitmap(), image, app.getAverageScale());

    layer.addFlagsAt(2, 32);
    layer.setFitMode(1);
    panel.setChild(0, layer);
    labelNode.setFormat(app.newRefAt(info.iconId), app.getNode(18), 36);
    labelNode.addFlagsAt(3, 16);
    panel.setChild(1, labelNode);
    valueNode.setFormat(app.newRefAt(info.altIconId), app.getNode(19), 36);
    valueNode.addFlagsAt(3, 16);
    panel.setChild(2, valueNode);

    return panel;
  }

  /**
   * Runs only when the current page is a valid index.
   */
  @Override
  protected void onAction(BoundingBox bounds) {
    super.onAction(bounds);

    int index = getCurrentPage();

    if (validIndex(index) != -1) {
      // stack label, sprite and value vertically with equal margins
      SceneNode panel = getContent();
      SpriteLayer spriteNode = (SpriteLayer) panel.getChild(0);
      TextNode labelNode = (TextNode) panel.getChild(1);
      TextNode valueNode = (TextNode) panel.getChild(2);
      BoundingBox pb = panel.getBounds();
      float maxWidth = 0.95f * pb.getWidth();
      BoundingBox bbox = BoundingBox.obtainCopy(pb);
      // The sprite fills the panel width, and its height follows from the region's inverse aspect
      // ratio.
      float spriteHeight = bbox.getWidth() * spriteNode.getRegion().getInverseAspectRatio();
      float labelHeight = labelNode.getBounds().getHeight();
      float valueHeight = valueNode.getBounds().getHeight();
      // The spare height is split into four equal gaps: above the label, between the three nodes
      // and below the value. For example, with a panel 1000 high, sprite 500 and labels 100 each,
      // the gap is 75. Centres then fall at minY+125, minY+500 and minY+875.
      float maxMargin = (pb.getHeight() - spriteHeight - labelHeight - valueHeight) / 4f;
      float y = pb.minY + maxMargin;

      bbox.minY = 0f;
      bbox.maxY = spriteHeight;
      spriteNode.setBounds(bbox);
      // The pooled copy is last used by setBounds, just before the pool is cleared.
      BoundingBox.clearPool();
      placeTextNode(labelNode, pb.getX(), y + labelHeight / 2f, maxWidth);
      y += labelHeight + maxMargin;

      Transform spriteTx = spriteNode.getValidTransform();

      spriteTx.setPosition(pb.getX(), y + spriteHeight / 2f, 0f);
      y += spriteHeight + maxMargin;

      placeTextNode(valueNode, pb.getX(), y + valueHeight / 2f, maxWidth);
    }
  }

  /**
   * Centres the node at x, y and shrinks it uniformly only when it is wider than maxWidth. For
   * example, width 200 with maxWidth 150 gives scale 0.75; narrower nodes are never enlarged.
   */
  private void placeTextNode(TextNode node, float x, float y, float maxWidth) {
    BoundingBox bbox = node.getBounds();
    Transform tx = node.getValidTransform();
    float width = bbox.getWidth();

    tx.setPosition(x, y, 0f);

    if (width > maxWidth) {
      tx.setUniformScale2D(maxWidth/width);
    }
  }
}
