/*
 * Builds the 40-cell, four-suit layout S40 with ten ranks per suit, the last three being face
 * cards.
 */
package com.nornetor.deck.layout;

public class Deck40Layout extends SuitedDeckLayout {

   private static final String[] SUIT_NAMES = {
      "CLUBS", "COINS", "CUPS", "SWORDS"
   };

   public Deck40Layout() {
      super("S40", 10, 3, 4, 0);
   }

   @Override
   protected String[] buildColumnLabels() {
      return padLabels(SUIT_NAMES);
   }

   @Override
   protected String[] buildRowLabels() {
      final String[] rankLabels = buildRankLabels(3);
      final int facecardOffset = getLeftColumns() - 3;
      // Ranks run ACE, 2 to 7, JACK, KNIGHT, KING; ACE and KING come from buildRankLabels.
      rankLabels[facecardOffset + 0] = "JACK";
      rankLabels[facecardOffset + 1] = "KNIGHT";
      return rankLabels;
   }

}
