/*
 * Splits a string around the first occurrence of the main delimiter and trims both halves; e.g.
 * with ':' the text "key : value" gives "key" and "value".
 */
package com.nornetor.d.text;

public class DelimiterSplitter
{
	private char delimiter;
	private char secondDelimiter;
	private char thirdDelimiter;

	public DelimiterSplitter(char delimiter, char secondDelimiter, char thirdDelimiter)
	{
		this.delimiter = delimiter;
		this.secondDelimiter = secondDelimiter;
		this.thirdDelimiter = thirdDelimiter;
	}

	public DelimiterSplitter(char delimiter)
	{
		this(delimiter, (char) 0, (char) 0);
	}

	/**
	 * The delimiter must occur in s; otherwise indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String before(String s)
	{
		return s.substring(0, s.indexOf(delimiter)).trim();
	}

	public String after(String s)
	{
		return s.substring(s.indexOf(delimiter)+1).trim();
	}
}
