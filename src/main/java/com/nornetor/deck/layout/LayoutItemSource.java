/*
 * Serves layout labels as a Lookup: the first layout in the collection supplies the count and
 * text, while label lookups search every layout and map matches into the first.
 */
package com.nornetor.deck.layout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.Lookup;

public class LayoutItemSource extends Lookup {

   private final DeckLayout layout;
   private final ObjectArray layouts;

   public LayoutItemSource(final ObjectArray layouts) {
      this.layout = (DeckLayout) layouts.firstElement();
      this.layouts = layouts;
   }

   @Override
   public int getCount() {
      return layout.getCellCount() - 1;
   }

   @Override
   public String getText(final int ix) {
      return layout.labelAt(ix);
   }

   @Override
   public int indexOf(final String label) {
      // A label no layout claims is read as a number and clamped, so "60" gives 0 and "12" gives
      // 12 for S52; non-numeric text gives 0.
      int ix = layout.findIndex(layouts, label);
      if (ix == -1) {
         ix = 0;
         try {
            ix = Integer.parseInt(label);
            ix = layout.clampIndex(ix);
         } catch (final NumberFormatException e) {
            // ignore
         }
      }
      return ix;
   }

}
