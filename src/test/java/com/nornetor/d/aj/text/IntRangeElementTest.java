package com.nornetor.d.aj.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Number labels over a range, such as "Level %0" for every level. */
public class IntRangeElementTest
{
	@Test
	public void indexesSpreadEvenlyOverTheRange()
	{
		IntRangeElement levels = new IntRangeElement("Level %0", 3, 7);
		assertEquals(5, levels.size());
		assertEquals("Level 3", levels.textAt(0));
		assertEquals("Level 7", levels.textAt(4));
		IntRangeElement pct = new IntRangeElement("%0%", 0, 100, 5);
		assertEquals(75, pct.valueAt(3));
		assertEquals(2, pct.indexOfValue(50));
		assertEquals(4, pct.indexOfValue(100));
		assertEquals(5, new IntRangeElement("%0", 5, 9, 1).valueAt(3));
		StringBuffer out = new StringBuffer(">");
		levels.appendTo(out, 2);
		assertEquals(">Level 5", out.toString());
	}

	@Test
	public void floatRangeStepsIncludeBothEnds()
	{
		FloatRangeElement speed = new FloatRangeElement("x%0", 0, 10, 5);
		assertEquals(5f, speed.valueAt(2), 0);
		assertEquals("x10.0", speed.textAt(4));
		assertEquals(3, speed.indexOfValue(9.9f));
		StringBuffer out = new StringBuffer();
		speed.appendTo(out, 1);
		assertEquals("x2.5", out.toString());
	}
}
