/*
 * Checks deck layouts that give each card or tile cell an index and a text label. Labels are
 * looked up in both directions, and indexes are mapped between decks of different sizes.
 * LayoutFactory and LayoutItemSource then combine several registered layouts into one list of
 * labels.
 */
package com.nornetor.deck.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.deck.layout.mahjong.MahjongLayout;

import org.junit.Test;

/** Card and tile layouts: cell labels such as "S52_HEARTS_2", and indexes mapped between decks. */
public class DeckLayoutTest
{
	@Test
	public void labelsOfTheFrenchDeck()
	{
		Deck52Layout s52 = new Deck52Layout();
		assertEquals(52, s52.getCellCount());
		// Each suit has 13 cells, ace first: spades take 0 to 12 and hearts start at 13, so 14 is
		// the hearts 2. 37 is 26 + 11, the clubs queen, and 51 is the diamonds king.
		assertEquals("S52_HEARTS_2", s52.labelAt(14));
		assertEquals("S52_SPADES_ACE", s52.labelAt(0));
		assertEquals("S52_DIAMONDS_KING", s52.labelAt(51));
		assertEquals("S52_CLUBS_QUEEN", s52.labelAt(37));
		assertEquals(14, s52.indexOfLabel("S52_HEARTS_2"));
		// A label that matches no cell gives -1.
		assertEquals(-1, s52.indexOfLabel("S52X_1"));
		// A face start of 10 matches the jack's position within a suit.
		assertEquals(10, s52.getFaceStart());
		assertEquals("ALPHA_67", new AlphabetLayout().labelAt(2));
	}

	@Test
	public void mahjongHasATopGridAndABottomRow()
	{
		MahjongLayout mj = new MahjongLayout();
		assertEquals(42, mj.getCellCount());
		assertEquals(29, mj.toIndex(3, 2));
		assertEquals(3, mj.rowOf(29));
		assertEquals(11, mj.columnOf(29));
		assertEquals("MJ_BAMBOO_2", mj.labelAt(10));
		assertEquals("MJ_SPECIAL_DRAGON_RED", mj.labelAt(31));
		assertEquals(10, mj.indexOfLabel("MJ_BAMBOO_2"));
		MahjongLayout compact = new MahjongLayout(1);
		// In the layout built with 1, index 18 holds characters 1, and the lookup by label returns
		// 18.
		assertEquals("MJ_CHARACTERS_1", compact.labelAt(18));
		assertEquals(18, compact.indexOfLabel("MJ_CHARACTERS_1"));
		assertEquals(17, compact.mapIndex(new Deck52Layout(), 25));
	}

	@Test
	public void indexesMapBetweenDecksKeepingFaces()
	{
		Deck40Layout s40 = new Deck40Layout();
		Deck52Layout s52 = new Deck52Layout();
		// Faces keep their place from the top, so rank 12 becomes 9. Number ranks are scaled with
		// integer division: 5 * 10 / 13 = 3, and scaledIndex(6, 13, 10) gives 60 / 13 = 4.
		assertEquals(s40.toIndex(1, 9), s40.mapIndex(s52, s52.toIndex(1, 12)));
		assertEquals(s40.toIndex(2, 3), s40.mapIndex(s52, s52.toIndex(2, 5)));
		assertEquals(4, DeckLayout.scaledIndex(6, 13, 10));
	}

	@Test
	public void itemSourceFindsLabelsOfAnyRegisteredDeck()
	{
		ObjectArray layouts = new ObjectArray(4, 4);
		LayoutFactory.registerDefaultLayouts(layouts);
		LayoutFactory.registerLayout(layouts, "S52");
		// After the defaults and S52, four layouts are registered; an unknown name creates no
		// layout.
		assertEquals(4, layouts.getSize());
		assertNull(LayoutFactory.createLayout("NONE"));
		LayoutItemSource items = new LayoutItemSource(layouts);
		assertEquals(51, items.getCount());
		assertEquals("S52_HEARTS_2", items.getText(14));
		assertEquals(14, items.indexOf("S52_HEARTS_2"));
		// A label from another registered deck, the 40-card coins king, comes back as the 52-card
		// index for suit 1, rank 12.
		assertEquals(new Deck52Layout().toIndex(1, 12), items.indexOf("S40_COINS_KING"));
		// A plain number is read as an index, while 99 (past the 51 items) and an unknown label
		// both give 0 rather than -1.
		assertEquals(7, items.indexOf("7"));
		assertEquals(0, items.indexOf("99"));
		assertEquals(0, items.indexOf("nonsense"));
	}
}
