package com.nornetor.d.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Splitting of comma lists in data files. */
public class TokenizerTest
{
	@Test
	public void emptyFieldsInsideAreKeptAndBlanksDropped()
	{
		assertArrayEquals(new String[] { "a", "", "b" }, new Tokenizer("a,,b", ',').getTokens());
		assertArrayEquals(new String[] { "a", "b" }, new Tokenizer(",a, b", ',').getTokens());
		assertArrayEquals(new String[] { "a" }, new Tokenizer("a,", ',').getTokens());
		assertArrayEquals(new String[] { "x-y", "z" }, new Tokenizer("x-y\tz", '\t', null).getTokens());
	}

	@Test
	public void delimiterSplitsKeyAndValue()
	{
		DelimiterSplitter s = new DelimiterSplitter('=');
		assertEquals("name", s.before(" name = Bob "));
		assertEquals("Bob", s.after(" name = Bob "));
		assertEquals("plain", s.after(" plain "));
	}
}
