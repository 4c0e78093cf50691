package com.nornetor.charset;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Character sets of a font: a glyph's index is its place in the combined set. */
public class CompositeCharSetTest
{
	@Test
	public void indexesRunAcrossThePartsInOrder()
	{
		CompositeCharSet set = new CompositeCharSet(new CharSet[] { new CharRange('0', '9'),
				new CharArraySet(new char[] { '!', '?', '5' }), new CharRange('a', 'z') });
		assertEquals(39, set.length());
		assertEquals(5, set.indexOf('5'));
		assertEquals(11, set.indexOf('?'));
		assertEquals(13, set.indexOf('a'));
		assertEquals(-1, set.indexOf('A'));
		assertEquals('z', set.charAt(38));
		assertEquals('!', set.charAt(10));
		assertEquals(0, set.charAt(39));
	}
}
