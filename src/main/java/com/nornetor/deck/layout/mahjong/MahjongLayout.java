/*
 * Lays out mahjong tiles in two shapes. Variant 1 is one 42-cell row whose labels carry the suit,
 * like DOTS_1, with honor and bonus tiles prefixed SPECIAL_; from variant 2 up, the top rows hold
 * nine ranks each and the 15 honor and bonus tiles share one bottom row labeled SPECIAL.
 */
package com.nornetor.deck.layout.mahjong;

import com.nornetor.deck.layout.DeckLayout;

public class MahjongLayout extends DeckLayout {

   private static final String[] SUIT_NAMES = {
      "DOTS", "BAMBOO", "CHARACTERS"
   };

   /**
    * Variant becomes the top-row count and rows is variant + 1, so the default 3 gives 27 top
    * cells plus 15 bottom cells.
    */
   public MahjongLayout(int variant) {
      super("MJ", //
         ((variant == 1) ? 42 : 24),
         ((variant == 1) ? 42 : 9),
         ((variant == 1) ? 1 : (variant + 1)), variant, 0);
   }

   public MahjongLayout() {
      this(3);
   }

   private boolean isCompact() {
      return getRows() == 1;
   }

   @Override
   protected String[] buildColumnLabels() {
      return isCompact() ? padLabels(new String[] {
         null
      }) : padLabels(SUIT_NAMES);
   }

   @Override
   protected String[] buildRowLabels() {
      final String[] rankLabels;
      // The compact form ends its three suits at 27; the other form starts the honors at 9.
      int i = 9;
      if (isCompact()) {
         rankLabels = new String[42];
         i = 0;
         for (int suit = 0; suit < 3; ++suit) {
            fillLabels(rankLabels, i, 9, SUIT_NAMES[suit]);
            i += 9;
         }
      } else {
         rankLabels = new String[24];
         fillLabels(rankLabels, 9);
      }
      rankLabels[i + 0] = specialLabel("WIND_EAST");
      rankLabels[i + 1] = specialLabel("WIND_SOUTH");
      rankLabels[i + 2] = specialLabel("WIND_WEST");
      rankLabels[i + 3] = specialLabel("WIND_NORTH");

      i += 4;
      rankLabels[i + 0] = specialLabel("DRAGON_RED");
      rankLabels[i + 1] = specialLabel("DRAGON_GREEN");
      rankLabels[i + 2] = specialLabel("DRAGON_WHITE");

      i += 3;
      rankLabels[i + 0] = specialLabel("FLOWER_PLUM");
      rankLabels[i + 1] = specialLabel("FLOWER_ORCHID");
      rankLabels[i + 2] = specialLabel("FLOWER_BAMBOO");
      rankLabels[i + 3] = specialLabel("FLOWER_CHRYSANTHEMUM");

      i += 4;
      rankLabels[i + 0] = specialLabel("SEASON_SPRING");
      rankLabels[i + 1] = specialLabel("SEASON_SUMMER");
      rankLabels[i + 2] = specialLabel("SEASON_AUTUMN");
      rankLabels[i + 3] = specialLabel("SEASON_WINTER");
      return rankLabels;
   }

   private String specialLabel(final String prefix) {
      return isCompact() ? joinLabel("SPECIAL", prefix) : prefix;
   }

   @Override
   protected int mapColumn(final DeckLayout other, final int row, final int col) {
      // Compact form: the rank is rescaled to 0..8 and the source row picks the suit block; S52
      // index 14 (row 1, column 1) gives scaledIndex(1, 13, 9) = 1 plus 9, so BAMBOO_2.
      return isCompact() ? (0 + scaledIndex((col + 0),
         other.getLeftColumns(), 9))
         + ((row % 3) * 9) : super.mapColumn(other, row, col);
   }

   @Override
   protected int parseIndex(final String query) {
      // Compact labels hold no column part, so the whole text after MJ_ is looked up in rowLabels
      // and placed in row 0.
      return isCompact() ? toIndex(0, rowIndexOf(query))
         : super.parseIndex(query);
   }

}
