package com.nornetor.physics.box2d.loader;

import com.nornetor.d.n.texture.Grid;
import com.nornetor.math.MathUtil;
import com.nornetor.d.text.Tokenizer;

import java.util.Hashtable;

public abstract class TileFactory {

  /**
   * The first property present among grid, gridS and gridSN wins; the rest are ignored. Returns
   * null if none of them is given. A NEGATIVE_INFINITY left or top falls back to the cell width or
   * height.
   */
  static Grid createGrid(Hashtable props, int zIndex, float left, float top, String name){

    //
    // Optional grid order.
    //
    int order = 0;
    String s = (String) props.get("gridOrder");
    if (s != null){
      // Without gridOrder, order stays 0.
      order = MathUtil.indexOfName(s);
    }


    Grid gt = null;
    s = (String) props.get("grid");
    if (s != null) {
      // Too few tokens throw ArrayIndexOutOfBoundsException. Non-numeric tokens throw
      // NumberFormatException.
      String[] tokens = new Tokenizer(s, '-').getTokens();
      //
      // Create a Grid tile.
      // Six '-'-separated values: four floats, then columns and rows.
      int columns = Integer.parseInt(tokens[4]);
      int rows = Integer.parseInt(tokens[5]);

      float cellWidth = Float.parseFloat(tokens[0]);
      float cellHeight = Float.parseFloat(tokens[1]);
      float xpitch = Float.parseFloat(tokens[2]);
      float ypitch = Float.parseFloat(tokens[3]);
      // grid reuses tokens 2 and 3 for both float pairs. The cell count is columns * rows, so 4 by
      // 3 gives 12. The last argument is ypitch / xpitch, so 16 / 32 gives 0.5.
      gt = new Grid(cellWidth, cellHeight, xpitch, ypitch, Float.parseFloat(tokens[2]),
          Float.parseFloat(tokens[3]), (left == Float.NEGATIVE_INFINITY ? cellWidth
              : left), (top == Float.NEGATIVE_INFINITY ? cellHeight : top), columns, rows,
          columns * rows, order, zIndex, ypitch / xpitch);
    } else {
      s = (String) props.get("gridS");
      if (s != null) {
        //
        // Create a Grid Strip tile.
        // Eight '-'-separated values: six floats, then columns and rows.
        String[] tokens = new Tokenizer(s, '-').getTokens();
        int columns = Integer.parseInt(tokens[6]);
        int rows = Integer.parseInt(tokens[7]);

        float cellWidth = Float.parseFloat(tokens[0]);
        float cellHeight = Float.parseFloat(tokens[1]);
        float xpitch = Float.parseFloat(tokens[2]);
        float ypitch = Float.parseFloat(tokens[3]);
        gt = new Grid(cellWidth, cellHeight, xpitch, ypitch, Float.parseFloat(tokens[4]),
            Float.parseFloat(tokens[5]), (left == Float.NEGATIVE_INFINITY ? cellWidth
                : left), (top == Float.NEGATIVE_INFINITY ? cellHeight : top), columns, rows,
            columns * rows, order, zIndex, ypitch / xpitch);

      } else {
        s = (String) props.get("gridSN");
        if (s != null) {
          //
          // Create a Grid Strip tile with an explicit cell count.
          // Nine '-'-separated values: six floats, then columns, rows and the cell count.
          String[] tokens = new Tokenizer(s, '-').getTokens();

          float cellWidth = Float.parseFloat(tokens[0]);
          float cellHeight = Float.parseFloat(tokens[1]);
          float xpitch = Float.parseFloat(tokens[2]);
          float ypitch = Float.parseFloat(tokens[3]);
          // Unlike the other forms, the cell count comes from token 8 rather than columns * rows.
          gt = new Grid(cellWidth, cellHeight, xpitch, ypitch, Float.parseFloat(tokens[4]),
              Float.parseFloat(tokens[5]), (left == Float.NEGATIVE_INFINITY ? cellWidth
                  : left), (top == Float.NEGATIVE_INFINITY ? cellHeight : top), Integer
                  .parseInt(tokens[6]), Integer.parseInt(tokens[7]), Integer
                  .parseInt(tokens[8]), order, zIndex, ypitch / xpitch);
        }
      }
    }

    //
    // Return the tile, or null if no grid property was given.
    //
    return gt;
  }
}
