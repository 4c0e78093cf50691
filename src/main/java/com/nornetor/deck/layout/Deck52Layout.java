/*
 * Builds the 52-cell, four-suit layout S52 with thirteen ranks per suit; index 14 is row 1, column
 * 1, labeled S52_HEARTS_2.
 */
package com.nornetor.deck.layout;

public class Deck52Layout extends SuitedDeckLayout {

   private static final String[] SUIT_NAMES = {
      "SPADES", "HEARTS", "CLUBS", "DIAMONDS"
   };

   private static final String[] COLOR_NAMES = {
      "BLACK", "RED"
   };

   public Deck52Layout() {
      super("S52", 13, 3, 4, 2);
   }

   @Override
   protected String[] buildColumnLabels() {
      return padLabels(SUIT_NAMES);
   }

   @Override
   protected String[] buildRowLabels() {
      final String[] rankLabels = buildRankLabels(3);
      final int facecardOffset = getLeftColumns() - 3;
      // Offset 10 fills the two slots buildRankLabels leaves empty, giving ACE, 2 to 10, JACK,
      // QUEEN, KING.
      rankLabels[facecardOffset + 0] = "JACK";
      rankLabels[facecardOffset + 1] = "QUEEN";
      return rankLabels;
   }

   @Override
   protected String[] buildSpecialLabels() {
      return COLOR_NAMES;
   }

}
