/*
 * Abstract row that fills numbered child slots from one entry. The slots hold a frame sprite, an
 * optional background, a name, progress labels, a border, then either a span/height text or two
 * stamps with a remaining-amount text, and an optional overlay. A StatsCollector is filled by
 * dispatching to the entry, and its totals drive the numbers shown.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.game.StatsCollector;
import com.nornetor.d.l.d.actor.DualIntState;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.a.scene.AbstractLevelNode;

public abstract class EntryRowBase extends AbstractLevelNode {
  /**
   * When true, the name text is left out unless the entry has flag 1.
   */
  private final boolean hasStaticLabel;

  public EntryRowBase(final LevelScene scene, final int flags, final int properties, final boolean hasStaticLabel) {
    super(scene, flags, properties);
    this.hasStaticLabel = hasStaticLabel;
    setFlag(11, false);
    addFlagsAt(2, 128);
  }

  protected final LevelScene getTitle() {
    return (LevelScene)getStage();
  }
  
  protected TextLayout getLabelStyle() {
    final LevelScene context = getTitle();
    return context.getNode(15);
  }
  
  /**
   * The frame and background indices are clamped to the last fragment: an index of 7 with 5
   * fragments uses index 4. A completed entry shows the totals; an unfinished one shows stamps and
   * how far it is from previousState.
   */
  protected void buildEntries(final DualIntState entry, final StatsCollector previousState, final TileGroup w, final ImageFragment flagGroup, final ImageFragment bg, final ImageFragment stamp1, final ImageFragment stamp2, final SceneNode overlay, final boolean pendingFocus) {
    final ListScene context = getTitle();
    
    final Bitmap2 t = w.getFirstBitmap();
    final int rawValue = entry.getIndex();
    final boolean hasValue = entry.isFirstCompleted();
    final boolean b = entry.hasAnyFlag(1);
    final float f = context.getAverageScale();
    final StatsCollector sc = new StatsCollector(entry.getTextA());
    // The collector is filled here, before totalQuantity, totalSpan or totalHeight are read below.
    entry.dispatch(sc);
    this.setChild(0, createEntryFrame(w, flagGroup, Math.min(rawValue, flagGroup.getCount() - 1), f, hasValue));
    if (bg != null) {
      final SpriteLayer m = context.getSpriteLayer();
      m.setFragment(t, bg, Math.min(rawValue, bg.getCount() - 1), 1, f);
      setChild(5, m);
    }
    if (hasStaticLabel == false || b) {
      entry.getName();
      // Flag 1 switches the shown text from the name to text A.
      final String name = b ? entry.getTextA() : entry.getName();
      final TextNode ts = context.createTextNode();
      ts.setFormat(new LiteralElement(name), context.getNode(4), 36);
      setChild(1, ts);
    }

    final TextNode label;
    final TextNode value;
    final TextLayout labels = getLabelStyle();
    final StatsCollector kind;
    // Slots 2 and 3 are filled when the entry is completed or focus is pending; the value shows
    // totalQuantity.
    if (hasValue || pendingFocus) {
      label = context.createTextNode();
      value = context.createTextNode();
      label.setFormat(context.newRefAt(1935896434), context.getNode(14), 36);
      label.refreshBounds();
      value.setFormat(new LiteralElement(Integer.toString((kind = sc).totalQuantity)), labels, 36);
      value.refreshBounds();
      setChild(2, label);
      setChild(3, value);
    } else kind = sc;

    final SceneNode border = (SceneNode)context.newObjectOfType(601);
    border.refreshBounds();
    setChild(8, border);

    // Shows span over height, for example "3/5" for a span of 3 and a height of 5.
    if (hasValue) {
      final TextNode ts = context.createTextNode();
      ts.setFormat(new LiteralElement(Integer.toString(kind.totalSpan) + "/" + Integer.toString(kind.totalHeight)), labels, 36);
      ts.refreshBounds();
      setChild(4, ts);
    } else {
      // stamp1 is optional, but stamp2 is used without a check.
      if (stamp1 != null)
        setChild(6, context.createSprite(t, stamp1, f));
      setChild(7, context.createSprite(t, stamp2, f));
      final TextNode ts = context.createTextNode();
      // The remaining amount is depth minus the previous span, floored at 0. A depth of 10 with a
      // previous span of 12 shows 0.
      final String contents = StringUtils.format(context.getStringTable().getDescription(1953458031), new Integer(Math.max(0, entry.getDepth() - previousState.totalSpan)));
      ts.setFormat(new LiteralElement(contents), labels, 36);
      setChild(9, ts);
    }
    
    if (overlay != null)
      setChild(10, overlay);
  }
  
  /**
   * Subclass hook. The default builds a plain sprite at the clamped index and ignores b.
   */
  protected SceneNode createEntryFrame(final TileGroup w, final ImageFragment tf, final int rawValue, final float f, final boolean b) {
    final ListScene context = getTitle();
    final Bitmap2 t = w.getFirstBitmap();
    return context.createSprite(t, tf, rawValue, 1, f);
  }
}
