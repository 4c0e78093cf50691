/*
 * Lays out 26 cells in one row; its one column label is null, so each cell label is just ALPHA_
 * plus the row label.
 */
package com.nornetor.deck.layout;

public class AlphabetLayout extends DeckLayout {

   public AlphabetLayout() {
      super("ALPHA", 26, 26, 1, 1, 0);
   }

   @Override
   protected String[] buildColumnLabels() {
      return padLabels(null);
   }

   @Override
   protected String[] buildRowLabels() {
      final int columns = getLeftColumns();
      final String[] labels = new String[columns];
      for (int i = 0; i < columns; ++i) {
         // Integer.toString gives decimal codes, so index 0 is labeled "65" and reads ALPHA_65.
         labels[i] = Integer.toString(i + (int) 'A');
      }
      return labels;
   }

}
