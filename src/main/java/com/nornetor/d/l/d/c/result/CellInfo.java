/*
 * Holds one cell's fixed position and icon ids plus mutable tag, subtype and layer, set through
 * chainable setters.
 */
package com.nornetor.d.l.d.c.result;

public class CellInfo {
  /**
   * tag and subtype start at -1 and layer at 2. TileSprite matches on subtype and orders by layer.
   */
  public int tag = -1;
  public int subtype = -1;
  public int layer = 2;
  public final int column;
  public final int row;
  public final int iconId;
  public final int altIconId;


  public CellInfo(int column, int row, int iconId, int altIconId) {
    this.column = column;
    this.row = row;
    this.iconId = iconId;
    this.altIconId = altIconId;
  }

  /**
   * Each setter changes this instance and returns it, so calls can be chained after the
   * constructor.
   */
  public CellInfo withTag(int tag) {
    this.tag = tag;
    return this;
  }

  public CellInfo withSubtype(int subtype) {
    this.subtype = subtype;
    return this;
  }

  public CellInfo withLayer(int layer) {
    this.layer = layer;
    return this;
  }
}
