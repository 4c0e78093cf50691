/*
 * Builds layouts from their names and adds them to a shared collection. createLayout returns null
 * for a name it does not know; registerLayout adds a layout only when NameSearch.findNameIn
 * returns null for that name and createLayout knows it.
 */
package com.nornetor.deck.layout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.deck.layout.mahjong.MahjongLayout;

public abstract class LayoutFactory {

   public static DeckLayout createLayout(final String name) {
      if (name.equals("S52")) {
         return new Deck52Layout();
      }
      if (name.equals("S40")) {
         return new Deck40Layout();
      }
      if (name.equals("ALPHA")) {
         return new AlphabetLayout();
      }
      if (name.equals("MJ")) {
         return new MahjongLayout();
      }
      return null;
   }

   public static void registerLayout(final ObjectArray collection,
      final String name) {
      if (NameSearch.findNameIn(collection, name, 0) == null) {
         final DeckLayout layout = createLayout(name);
         if (layout != null) {
            collection.add(layout);
         }
      }
   }

   /**
    * findIndex tries the collection in element order and LayoutItemSource uses the first element,
    * so the order of these calls can matter.
    */
   public static void registerDefaultLayouts(final ObjectArray collection) {
      registerLayout(collection, "S52");
      registerLayout(collection, "S40");
      registerLayout(collection, "ALPHA");
      registerLayout(collection, "MJ");
   }

}
