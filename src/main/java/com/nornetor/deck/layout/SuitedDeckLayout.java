/*
 * Makes every column left and every row top, so there is no bottom part, and treats the last
 * faceCount ranks as face cards, which line up from the end when mapping between two suited
 * layouts.
 */
package com.nornetor.deck.layout;

public abstract class SuitedDeckLayout extends DeckLayout {

   private final int faceStart;
   private final int lastIndex;

   protected SuitedDeckLayout(final String name, final int columns,
      final int faceCount, final int rows, final int variant) {
      super(name, columns, columns, rows, rows, variant);
      lastIndex = getLeftColumns() + 0 - 1;
      faceStart = (lastIndex - faceCount) + 1;
   }

   public final int getFaceStart() {
      return faceStart;
   }

   public final boolean isFaceIndex(final int index) {
      return (index >= faceStart) && (index <= lastIndex);
   }

   protected String[] buildRankLabels(final int facecardCount) {
      final int N = getLeftColumns();
      final String[] labels = new String[N];
      // Slots from N - facecardCount to N - 2 stay null for the subclass to fill.
      fillLabels(labels, N - facecardCount);
      labels[0] = "ACE";
      labels[N - 1] = "KING";
      return labels;
   }

   @Override
   protected int mapColumn(final DeckLayout other, final int ix1,
      final int ix2) {
      final int newIndex;
      if (other instanceof SuitedDeckLayout) {
         final SuitedDeckLayout suitedOther = (SuitedDeckLayout) other;
         final int newStart = getFaceStart();
         final int otherStart = suitedOther.getFaceStart();
         // S40 to S52: face starts are 7 and 10, so JACK, KNIGHT, KING (7, 8, 9) become 10, 11,
         // 12; a plain rank such as 7 (index 6) is rescaled with scaledIndex(6, 7, 10) = 9.
         if (suitedOther.isFaceIndex(ix2)) {
            newIndex = newStart + (ix2 - otherStart);
         } else {
            newIndex = 0 + scaledIndex((ix2 + 0), otherStart, newStart);
         }
      } else {
         newIndex = super.mapColumn(other, ix1, ix2);
      }
      return newIndex;
   }

}
