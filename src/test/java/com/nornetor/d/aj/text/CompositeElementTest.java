/*
 * Checks text elements that each expose a size and text by index. A composite chains its parts so
 * that indexes run through each part in turn. The tests also cover names filled in from a string
 * table, placeholder formats, combinations of option groups and evenly spaced number ranges.
 */
package com.nornetor.d.aj.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Text elements joined into one indexed list, with names taken from a string table. */
public class CompositeElementTest
{
	/** A table that names each packed code by its text. */
	private static final class Codes implements StringTable
	{
		@Override
		public int size()
		{
			return 4;
		}

		@Override
		public String getName(int index)
		{
			// The index is treated as a packed four-character code and turned back into its text.
			return FourCc.unpackFourCc(index);
		}

		@Override
		public String getNameAt(int index, int maxSize)
		{
			return getName(index);
		}

		@Override
		public String getLabel(int index)
		{
			return null;
		}

		@Override
		public String getLabelAt(int index, int maxSize)
		{
			return null;
		}

		@Override
		public String getDescription(int index)
		{
			return null;
		}
	}

	@Test
	public void indexesRunThroughThePartsInOrder()
	{
		// Only index 1 is set, so index 0 has no text.
		LiteralList list = new LiteralList(2);
		list.setLiteral(1, "second");
		CompositeElement all = new CompositeElement(new ElementCounter[] { new LiteralElement("first"), list,
				new IntRangeElement("n%0", 1, 3) });
		// The sizes are 1 for the literal, 2 for the list and 3 for the range 1..3, so 6 in all.
		// Index 4 is the range's second value.
		assertEquals(6, all.size());
		assertEquals("first", all.textAt(0));
		assertNull(all.textAt(1));
		assertEquals("second", all.textAt(2));
		assertEquals("n2", all.textAt(4));
		// An index past the end gives null.
		assertNull(all.textAt(6));
		final List<String> seen = new ArrayList<String>();
		all.visit(new com.nornetor.d.text.StringListener()
		{
			@Override
			public void accept(String s)
			{
				seen.add(s);
			}
		});
		// All six entries reach the listener, including the empty one.
		assertEquals(6, seen.size());
	}

	@Test
	public void namesAndSuffixesFillTheFormat()
	{
		int code = FourCc.packFourCc("RK00");
		// Three names start at the packed code. textAt(2) gives RK02, so adding 2 to the code
		// raises its last character by 2.
		PrefixedNameListElement ranks = new PrefixedNameListElement(new Codes(), new LiteralElement("[%0]"), code, 3);
		assertEquals(3, ranks.size());
		assertEquals("[RK02]", ranks.textAt(2));
		// %0 and %1 are filled by the parts in order, so a format may place them in either order.
		SuffixedElement s = new SuffixedElement(new LiteralElement("%1 of %0"),
				new ElementCounter[] { new LiteralElement("ten"), new LiteralElement("two") });
		assertEquals("two of ten", s.textAt(5));
	}

	@Test
	public void combinationsVaryTheLastGroupFastest()
	{
		CombinationElement e = new CombinationElement("%0-%1", new String[][] { { "a", "b" }, { "x", "y", "z" } });
		assertEquals(6, e.size());
		// The index is split as i / 3 for the first group and i % 3 for the second. Index 4 gives
		// b and y.
		assertEquals("a-x", e.textAt(0));
		assertEquals("b-y", e.textAt(4));
		assertEquals(1, e.indexOfOption(1, "y"));
		// An empty group leaves no combinations.
		assertEquals(0, new CombinationElement("p", new String[][] { {}, { "x" } }).size());
	}

	@Test
	public void rangesSpreadIndexesEvenlyOverTheValues()
	{
		IntRangeElement levels = new IntRangeElement("Level %0", 3, 7);
		// Both ends are included: 3 through 7.
		assertEquals(5, levels.size());
		assertEquals("Level 7", levels.textAt(4));
		IntRangeElement pct = new IntRangeElement("%0%", 0, 100, 5);
		// Five values spread over 0..100 are 0, 25, 50, 75 and 100.
		assertEquals(75, pct.valueAt(3));
		assertEquals(2, pct.indexOfValue(50));
		// With a count of 1, index 3 still gives the low end, 5.
		assertEquals(5, new IntRangeElement("%0", 5, 9, 1).valueAt(3));
		StringBuffer out = new StringBuffer(">");
		// appendTo adds after what the buffer already holds.
		levels.appendTo(out, 2);
		assertEquals(">Level 5", out.toString());
		FloatRangeElement speed = new FloatRangeElement("x%0", 0, 10, 5);
		assertEquals("x10.0", speed.textAt(4));
		// The step is 2.5, and 9.9 / 2.5 = 3.96 gives index 3, not the nearer 4.
		assertEquals(3, speed.indexOfValue(9.9f));
		StringBuffer f = new StringBuffer();
		speed.appendTo(f, 1);
		assertEquals("x2.5", f.toString());
	}
}
