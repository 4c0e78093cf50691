package com.nornetor.text.font;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.charset.CharSet;

/**
 * Immutable rectangle locating one character in a font image, plus the distance the pen moves
 * after drawing it.
 */
public class TextQuad
{
   public final float x;
   public final float y;
   public final float width;
   public final float height;
   public final float advance;

   public TextQuad(float x_, float y_, float width_, float height_, float advance_)
   {
      x = x_;
      y = y_;
      width = width_;
      height = height_;
      advance = advance_;
   }

   public TextQuad(TextQuad copy)
   {
      this(copy.x, copy.y, copy.width, copy.height, copy.advance);
   }

   /**
    Builds a series of TextQuads from a set of vertical and horizontal lines.
    @param chars The character set represented by the TextQuads.
    @param charIndex The index in chars of the first quad's character.
    @param originX The x origin for the lines.
    @param originY The y origin for the lines.
    @param rowsX The x-coordinates of the vertical lines.
    @param rowsY The y-coordinates of the horizontal lines.
    @param onLeft Horizontal spacing before a character.
    @param onTop Vertical spacing above a character.
    @param scale Scale factor
    @param spaceScale Amount a non-space character's advance is scaled from its width.
    */
   public static TextQuad[] buildRowQuads(CharSet chars,
                                          int charIndex,
                                          float originX,
                                          float originY,
                                          float[][] rowsX,
                                          float[] rowsY,
                                          float onLeft,
                                          float onTop,
                                          float scale,
                                          float spaceScale)
   {
      // rowsY holds row boundaries, so N+1 lines give N rows. Each rowsX entry likewise holds the
      // column boundaries of its row. Quads are made row by row, left to right, taking consecutive
      // characters of chars from charIndex.
      int rowCount = rowsY.length - 1;
      originX *= scale;
      originY *= scale;

      // Only an initial capacity. The size of the result comes from the quads actually added.
      ObjectArray quads = new ObjectArray(rowCount * rowsX[0].length);
      int quadIndex = 0;

      for ( int row = 0; row < rowCount; ++row )
      {
         float[] columnsX = rowsX[row];

         // The inset is added at the low edge and subtracted at the high edge before scaling. For
         // boundaries 0 and 20, onTop 2 and scale 1.5, minY is 3, maxY is 27 and the height is 24.
         float minY = (rowsY[row] + onTop) * scale;
         float maxY = (rowsY[row + 1] - onTop) * scale;
         float quadHeight = maxY - minY;

         int columns = columnsX.length - 1;
         for ( int column = 0; column < columns; ++column )
         {
            float minX = (columnsX[column] + onLeft) * scale;
            float maxX = (columnsX[column + 1] - onLeft) * scale;
            float quadWidth = maxX - minX;

            // chars must hold a character for every quad built, from charIndex onwards.
            char c = chars.charAt(charIndex + quadIndex);
            // A space advances by its full width. Any other character advances by spaceScale times
            // its width.
            float advance = (c == ' ')? quadWidth : spaceScale * quadWidth;

            // The origin was already scaled above, so it is added in scaled units.
            TextQuad quad = new TextQuad(originX + minX, originY + minY, quadWidth, quadHeight, advance);
            quads.add(quad);
            ++quadIndex;
         }
      }
      // Copy the built TextQuads to a more slimmed-down array
      TextQuad[] result = new TextQuad[quads.getSize()];
      quads.copyInto(result);
      return result;
   }

   public static TextQuad[] buildAllQuads(CharSet chars,
                                          float[] originX,
                                          float[] originY,
                                          float[][][] vertices,
                                          float vertSpacing,
                                          float onLeft,
                                          float onTop,
                                          float scale,
                                          float spaceScale)
   {
      // Groups are flattened in order, so result index i belongs to character i of chars.
      TextQuad[][] multiRows = buildQuadGroups(chars, originX, originY, vertices,
                                               vertSpacing, onLeft, onTop, scale, spaceScale);
      TextQuad[] result = new TextQuad[ArrayUtils.totalLength(multiRows)];
      ArrayUtils.flatten(multiRows, result);
      return result;
   }

   /**
    Computes a series of rows of TextQuads.
    @see TextQuad#buildRowQuads
    @return The computed TextQuads.
    */
   public static TextQuad[][] buildQuadGroups(CharSet chars,
                                              float[] originX,
                                              float[] originY,
                                              float[][][] vertices,
                                              float vertSpacing,
                                              float onLeft,
                                              float onTop,
                                              float scale,
                                              float spaceScale)
   {
      // Each vertices entry is one group of lines. The group's rows are evenly spaced vertSpacing
      // apart, and its origin is originX[row], originY[row], so both origin arrays need an entry
      // per group.
      int rowCount = vertices.length;
      TextQuad[][] result = new TextQuad[rowCount][];
      int charIndex = 0;

      for ( int row = 0; row < rowCount; ++row )
      {
         float[][] columnsX = vertices[row];

         // One more boundary than the group has lines. For 3 lines and spacing 10 this gives {0,
         // 10, 20, 30}.
         float[] rowsY = new float[columnsX.length + 1];
         for ( int rowY = 0; rowY < rowsY.length; ++rowY )
         {
            rowsY[rowY] = rowY * vertSpacing;
         }

         TextQuad[] rowQuads = buildRowQuads(chars, charIndex,
                                             originX[row], originY[row],
                                             columnsX, rowsY,
                                             onLeft, onTop,
                                             scale, spaceScale);
         result[row] = rowQuads;

         // A line with k boundaries holds k-1 characters. Lines of 5 and 4 boundaries give 9 - 2 =
         // 7 characters, and the next group continues 7 characters further into chars.
         int charsInRow = ArrayUtils.totalLength(columnsX) - columnsX.length;
         charIndex += charsInRow;
      }
      return result;
   }

   /**
    Adds TextQuads for characters not yet recorded.
    @param origQuads The original array to which extra quads are appended.
    This array is copied.
    @param origChars Characters already recorded in origQuads.
    @param newChars Characters not already recorded in origQuads.
    @return A new TextQuad array, containing TextQuads for all characters in origChars and newChars.
    */
   public static TextQuad[] appendQuads(TextQuad[] origQuads, CharSet origChars, CharSet newChars, CharSet allChars)
   {
      // Quads for newChars are copied from the quad of the same character in origQuads. Every
      // character of newChars must therefore appear in origChars, at the index of its quad in
      // origQuads.
      int origCount = origQuads.length;
      int newCount = newChars.length();
      TextQuad[] result = new TextQuad[origCount + newCount];

      System.arraycopy(origQuads, 0, result, 0, origCount);

      for ( int i = 0; i < newCount; ++i )
      {
         int charIndex = origChars.indexOf(newChars.charAt(i));
         result[origCount + i] = new TextQuad(origQuads[charIndex]);
      }
      return result;
   }
}
