/*
 * Splits a string into tokens at a separator character and drops a set of extra characters (space
 * and tab by default) from inside tokens. The constructor does all the work and stores the tokens,
 * and getTokens hands out copies.
 */
package com.nornetor.d.text;

import com.nornetor.arrays.ObjectArray;

public class Tokenizer
{
	private String[] tokens;
	private int count = 0;
	
	private static char[] defaultSeparators = {' ', '\t'};

	/**
	 * E.g. sep ',' with the default extras turns " x , y " into {"x", "y"}. Leading separators are
	 * skipped and a trailing one adds no token, but after the first token a run such as "a,,b"
	 * gives an empty token: {"a", "", "b"}.
	 */
	public Tokenizer(String s, char sep, char[] extraSeparators)
	{
		ObjectArray tokenList = new ObjectArray();
		int length = s.length();
		StringBuffer tok = new StringBuffer();
		int tokLength = 0;
		for(int i = 0; i < length; i++)
		{
			char c = s.charAt(i);
			boolean isSeparator = false;
			if(c != sep)
			{
				// Extra separators are dropped from the token, they do not end it
				if(extraSeparators != null)
				{
					for(int j = 0; j < extraSeparators.length; j++)
					{
						if(c == extraSeparators[j])
						{
							isSeparator = true;
							break;
						}
					}
				}

				if(!isSeparator)
				{
					tok.append(c);
					tokLength++;
				}
			}
			// Once any character has been read, every separator ends a token
			if(tokLength > 0 && (c == sep || i == length-1))
			{
				tokenList.add(tok.toString());
				tok = new StringBuffer();
			}
		}

		loadTokens(tokenList);
	}

	public Tokenizer(String s, char sep)
	{
		this(s, sep, defaultSeparators);
	}
	
	private void loadTokens(ObjectArray tokenList)
	{
		tokens = new String[tokenList.getSize()];
		for(int i = 0; i < tokens.length; i++)
		{
			tokens[i] = (String)tokenList.elementAt(i);
		}
	}
	
	/**
	 * Returns a fresh copy, so changes made by the caller do not reach the stored tokens.
	 */
	public String[] getTokens()
	{
		String[] a = new String[tokens.length];
		System.arraycopy(tokens, 0, a, 0, tokens.length);
		return a;
	}
}
