/*
 * A tile group tied to one CellInfo, used to pick the tile for an actor by grid position and
 * subtype and to order tiles by layer.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.al.a.scene.SelectorView;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.l.d.actor.SpeedLimitedBody;
import com.nornetor.d.listeners.ComparisonUtil;
import com.nornetor.d.listeners.Hasher;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.TileGroup;

public class TileSprite extends TileGroup implements Hasher {
  /**
   * Builds TileSprite arrays, so arrays made through this factory can be cast to TileSprite[].
   */
  private static final ArrayFactory arrayFactory = new ArrayFactory() {
    @Override
    public Object[] newArray(int size) {
      return new TileSprite[size];
    }
  };

  private final CellInfo info;


  public TileSprite(int zIndex, int layerType, String shapeName, ImageFragment tile, CellInfo info) {
    super(zIndex, layerType, shapeName, tile);

    this.info = info;
  }

  public final static ArrayFactory getArrayFactory() {
    return arrayFactory;
  }

  public final CellInfo getInfo() {
    return info;
  }

  /**
   * True only when matchesPair accepts the actor's x, y against the cell's column and row, and
   * subtype equals the cell's subtype exactly.
   */
  public boolean matches(SpeedLimitedBody actor, int subtype) {
    return GridUtil.matchesPair(actor.getX(), actor.getY(), info.column, info.row) && subtype == info.subtype;
  }

  /**
   * The first pass uses the selector's size as the subtype, and the first match in list order
   * wins. Returns null when neither pass matches.
   */
  public static TileSprite find(ObjectArray selectChoices, SpeedLimitedBody actor, SelectorView selector) {
    int count = selectChoices.getSize();

    for (int i = 0; i < count; i++) {
      TileSprite selectTile = (TileSprite) selectChoices.elementAt(i);

      if (selectTile.matches(actor, selector.getSize())) {
        return selectTile;
      }
    }

    // try again but ignore subtypes
    for (int i = 0; i < count; i++) {
      TileSprite selectTile = (TileSprite) selectChoices.elementAt(i);

      // Since matches compares subtypes exactly, this second pass accepts only tiles whose subtype
      // is still -1.
      if (selectTile.matches(actor, -1)) {
        return selectTile;
      }
    }

    return null;
  }

  /**
   * Gives ComparisonUtil.compare of the argument's layer against this tile's layer; the argument
   * must be a TileSprite.
   */
  @Override
  public int hash(Object a) {
    return ComparisonUtil.compare(((TileSprite) a).info.layer, info.layer);
  }
}
