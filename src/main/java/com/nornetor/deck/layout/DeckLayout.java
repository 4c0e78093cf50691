/*
 * Numbers the cells of a two-part grid and converts between indices, rows, columns and labels. The
 * top part holds topRows rows of leftColumns cells and the bottom part bottomRows rows of
 * rightColumns cells to their right; indices cover the top part row by row before the bottom. The
 * constructor sets every size before calling the label builders, which run before any subclass
 * field exists. labelAt and indexOfLabel convert between index and label, and findIndex carries
 * another layout's index into this one through mapIndex.
 */
package com.nornetor.deck.layout;

import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.naming.Named;
import com.nornetor.d.text.StringUtils;

public abstract class DeckLayout implements Named {

   private static final IntArray DEFAULT_SIZE = new IntArray(52, 52);

   private final String name;
   private final int columns;
   private final int leftColumns;
   private final int rightColumns;
   private final int rows;
   private final int topRows;
   private final int bottomRows;
   private final int variant;
   private final int topArea;
   private final int bottomArea;
   private final int cellCount;
   private final String[] columnLabels;
   private final String[] rowLabels;
   private final String[] specialLabels;
   private int cycleCounter = 0;
   private int cycleLength = 0;

   protected DeckLayout(final String name, final int columns, final int leftColumns, final int rows, 
      final int topRows, final int variant) {
      this.name = name;
      this.columns = columns;
      this.leftColumns = leftColumns;
      this.rightColumns = columns - leftColumns;
      this.rows = rows;
      this.topRows = topRows;
      this.bottomRows = rows - topRows;
      this.variant = variant;
      this.topArea = this.leftColumns * this.topRows;
      this.bottomArea = this.rightColumns * this.bottomRows;
      this.cellCount = this.topArea + this.bottomArea;
      this.columnLabels = buildColumnLabels();
      this.rowLabels = buildRowLabels();
      this.specialLabels = buildSpecialLabels();
   }

   @Override
   public final String getName() {
      return name;
   }

   public final int getLeftColumns() {
      return leftColumns;
   }

   public final int getRows() {
      return rows;
   }

   public final int getTopRows() {
      return topRows;
   }

   public final int getCellCount() {
      return cellCount;
   }

   /**
    * For a bottom row, col counts from the first bottom cell; S52 row 2, col 3 gives 2*13+3 = 29.
    */
   public final int toIndex(final int row, final int col) {
      return (row < topRows)
         ? (row * leftColumns) + col
         : topArea + ((row - topRows) * rightColumns) + col;
   }

   public final int wrapIndex(final int index) {
      if (cycleLength == 0) {
         return index;
      }
      return index % cycleLength;
   }

   /**
    * An index outside 0 to cellCount-1 becomes -1; with a nonzero cycleLength a valid one is
    * shifted by cycleCounter*cycleLength and the shared counter steps, wrapping at cycleLength.
    */
   public final int advanceCycle(int index) {
      if (index >= 0 && index < cellCount) {
         if (cycleLength != 0) {
            index += (cycleCounter * cycleLength);
            if (++cycleCounter == cycleLength) {
               cycleCounter = 0;
            }
         }
      } else {
         index = -1;
      }
      return index;
   }

   public final boolean isValidIndex(final int index) {
      return index >= 0 && index < cellCount;
   }

   public final int clampIndex(final int index) {
      if (!isValidIndex(index)) {
         reportOutOfRange(index);
         return 0;
      }
      return index;
   }

   private void reportOutOfRange(final int index) {
      // intentionally does nothing
   }

   /**
    * Only the upper bound is checked: an index at or past cellCount gives row 0. With MJ's topArea
    * 27, index 30 gives row 3 + 3/15 = 3.
    */
   public final int rowOf(final int index) {
      int row = 0;
      if (index >= cellCount) {
         reportOutOfRange(index);
      } else if (index < topArea) {
         // top grid
         row = index / leftColumns;
      } else {
         // bottom grid
         row += topRows + ((index - topArea) / rightColumns);
      }
      return row;
   }

   public final int rowOfCycled(final int index) {
      return rowOf(wrapIndex(index));
   }

   /**
    * Bottom cells get absolute columns from leftColumns up; MJ index 30 gives 9 + 3%15 = 12.
    */
   public final int columnOf(final int index) {
      int col = 0;
      if (index >= cellCount) {
         reportOutOfRange(index);
      } else if (index < topArea) {
         // top grid
         col = index % leftColumns;
      } else {
         // bottom grid
         col += leftColumns + ((index - topArea) % rightColumns);
      }
      return col;
   }

   public final int columnOfCycled(final int index) {
      return columnOf(wrapIndex(index));
   }

   public static String joinLabel(final String column, final String row) {
      return (column != null) ? column + "_" + row : row;
   }

   /**
    * Writes "1" to count, prefixed by base and an underscore when base is set, from slot start on;
    * a fresh array has only count slots, so a nonzero start needs an array passed in.
    */
   public static String[] fillLabels(String[] labels, final int start,
      final int count, final String base) {
      if (labels == null) {
         labels = new String[count];
      }
      for (int i = 0; i < count; ++i) {
         String label = Integer.toString(i + 1);
         if (base != null) {
            label = joinLabel(base, label);
         }
         labels[i + start] = label;
      }
      return labels;
   }

   public static String[] fillLabels(final String[] labels, final int count) {
      return fillLabels(labels, 0, count, null);
   }

   /**
    * Row numbers pick from columnLabels and column numbers from rowLabels: S52 index 14 is row 1,
    * column 1, giving HEARTS and "2", hence S52_HEARTS_2. An invalid index turns into -1, whose
    * column is -1 when leftColumns exceeds 1, so getRowLabel throws
    * ArrayIndexOutOfBoundsException.
    */
   public String labelAt(final int index) {
      final int cycled = advanceCycle(index);
      final String c = getColumnLabel(rowOfCycled(cycled));
      final String r = getRowLabel(columnOfCycled(cycled));
      String label = joinLabel(c, r);
      if (name != null) {
         label = name + "_" + label;
      }
      return label;
   }

   /**
    * The first underscore must sit right after the name, so S520_X is refused with -1.
    */
   public final int indexOfLabel(final String query) {
      if (query.startsWith(name)) {
         final int splitter = query.indexOf('_');
         if (splitter == name.length()) {
            return parseIndex(query.substring(splitter + 1));
         }
      }
      return -1;
   }

   /**
    * Splits at the first underscore, so the column part must not contain one: HEARTS_2 gives row 1
    * and column 1, and toIndex returns 14.
    */
   protected int parseIndex(final String query) {
      final int splitter = query.indexOf('_');
      final String r = query.substring(0, splitter);
      final String c = query.substring(splitter + 1);
      return toIndex(columnIndexOf(r), rowIndexOf(c));
   }

   /**
    * implement to generate the labels looked up by column index
    * 
    * @return labels
    */
   protected abstract String[] buildRowLabels();

   /**
    * implement to generate extra labels, or null to not label
    * 
    * @return labels, or <code>null</code>
    */
   protected String[] buildSpecialLabels() {
      return null;
   }

   /**
    * implement to generate the labels looked up by row index
    * 
    * @return labels
    */
   protected abstract String[] buildColumnLabels();

   /**
    * Sizes the result to rows and overwrites every bottom row's entry with SPECIAL, so MJ's three
    * suits become DOTS, BAMBOO, CHARACTERS, SPECIAL.
    */
   protected String[] padLabels(final String[] labels) {
      final String[] padded = new String[rows];
      if (labels != null) {
         System.arraycopy(labels, 0, padded, 0, labels.length);
      }
      for (int i = 0; i < bottomRows; ++i) {
         padded[topRows + i] = "SPECIAL";
      }
      return padded;
   }

   public final String getColumnLabel(final int ix) {
      return columnLabels[0 + ix];
   }

   public final int columnIndexOf(final String label) {
      final int i = StringUtils.indexOf(columnLabels, label);
      return (i == -1) ? -1 : 0 + i;
   }

   public final String getRowLabel(final int ix) {
      return rowLabels[0 + ix];
   }

   public final int rowIndexOf(final String label) {
      final int i = StringUtils.indexOf(rowLabels, label);
      return (i == -1) ? -1 : 0 + i;
   }

   /**
    * Rescales 0..top-1 onto 0..bottom-1, adding bottom/2 before dividing and capping at bottom-1;
    * top must exceed 1. Example: scaledIndex(5, 26, 13) = (60+6)/25 = 2.
    */
   protected static int scaledIndex(final int number, final int top,
      final int bottom) {
      int newIndex = ((number * (bottom - 1) + (bottom / 2)) / (top - 1));
      if (newIndex >= bottom) {
         newIndex = bottom - 1;
      }
      return newIndex;
   }

   protected int mapColumn(final DeckLayout other, final int row, final int col) {
      return 0 + scaledIndex(col + 0, other.leftColumns, leftColumns);
   }

   /**
    * Returns a column counted within the bottom part, rescaled from the other layout's
    * rightColumns, as toIndex takes for bottom rows.
    */
   protected int mapRow(final DeckLayout other, final int row, final int col) {
      return 0 + scaledIndex(col - other.leftColumns, other.rightColumns, rightColumns);
   }

   protected int mapTopRowIndex(final DeckLayout other, final int row) {
      return 0 + ((row + 0) % topRows);
   }

   /**
    * Needs bottomRows above 0, or % throws ArithmeticException.
    */
   protected int mapBottomRowIndex(final DeckLayout other, final int row) {
      return topRows + ((row - other.topRows) % bottomRows);
   }

   /**
    * Example: ALPHA index 5 into S52 has row 0 and column 5, mapped to row 0 and column 2, so
    * index 2.
    */
   public int mapIndex(final DeckLayout other, final int index) {
      final int top = other.getTopRows();
      final int row = other.rowOf(index);
      final int col = other.columnOf(index);
      int newRow, newCol;
      if (row < top) {
         newCol = mapColumn(other, row, col);
         newRow = mapTopRowIndex(other, row);
      } else {
         newCol = mapRow(other, row, col);
         newRow = mapBottomRowIndex(other, row);
      }
      return toIndex(newRow, newCol);
   }

   /**
    * Layouts are tried in collection order and the first matching label wins; a match in this
    * layout is returned as is, any other is mapped through mapIndex.
    */
   public int findIndex(final ObjectArray layouts, final String label) {
      for (int i = 0, n = layouts.getSize(); i < n; ++i) {
         final DeckLayout other = (DeckLayout) layouts.elementAt(i);
         final int newIndex = other.indexOfLabel(label);
         if (newIndex != -1) {
            return (other == this) ? newIndex : mapIndex(other, newIndex);
         }
      }
      return -1;
   }

}
