/*
 * Static string helpers for parsing integer lists, joining, splitting (through Tokenizer),
 * searching string arrays and ObjectArrays, and %N formatting into StringBuffers. format borrows a
 * buffer from a small static pool that borrowBuffer and releaseBuffer manage as a stack, so every
 * borrow must be matched by a release in reverse order. The class also defines shared character
 * sets and a letter-frequency table. Its static mutable state, the buffer pool and a one-slot
 * argument array, is shared by all callers.
 */
package com.nornetor.d.text;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.charset.CharRange;
import com.nornetor.charset.CharSet;
import com.nornetor.charset.CompositeCharSet;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.text.TextCopier;

import java.io.DataInput;
import java.io.IOException;

public class StringUtils
{
	public static char[] toCharArray(String s)
	{
		int length = s.length();
		char[] chars = new char[length];
		s.getChars(0, length, chars, 0);
		return chars;
	}
	

	/**
	 * Fields are counted first so the result array has its exact size; e.g. "1,2,3" with ',' gives
	 * count 3 and {1, 2, 3}. Each field goes to Integer.parseInt, so a field that is not a decimal
	 * integer throws NumberFormatException.
	 */
	public static int[] parseIntList(String s, char sep)
	{
		// Count fields
		
		int pos = 0;
		int length = s.length();
		int count = 1;
		int i;
		for(;;)
		{
			pos = s.indexOf(sep, pos+1);
			if(pos == -1) break;
			count++;
		}

		int[] a = new int[count];
		pos = 0;
		for(int index = 0; index < count; index++)
		{
			i = s.indexOf(sep, pos + 1);
			if(i == -1) i = length;
			a[index] = Integer.parseInt(s.substring(pos, i));
			pos = i + 1;
		}
		return a;
	}

	// Make a string of the form: "one.two.three"
	
	public static String join(String[] a, String sep)
	{
		// Every element but the last gets sep appended, then the last is added bare, so a must
		// hold at least one element; an empty array makes a[a.length-1] throw
		// ArrayIndexOutOfBoundsException.
		String s = "";
		for(int i = 0; i < a.length-1; i++) s += a[i] + sep;
		return s + a[a.length-1];
	}
		
	public static String join(String[] a, char sep)
	{
		return join(a, "" + sep);
	}

	public static String join(ObjectArray a, char sep)
	{
		String[] b = new String[a.getSize()];
		a.copyInto(b);
		return join(b, sep);
	}

	/**
	 * Unlike the String[] overloads, an empty IntArray gives null rather than an exception;
	 * otherwise each int becomes decimal text, e.g. {1, 2} with ", " gives "1, 2".
	 */
	public static String join(IntArray a, String sep)
	{
		if(a.getSize() == 0) return null;
		String[] b = new String[a.getSize()];
		for(int i = 0; i < a.getSize(); i++)
		{
			b[i] = Integer.toString(a.get(i));
		}
		return join(b, sep);
	}
	
	// Creates an array by splitting a string on the 'sep' character.

	public static String[] split(String s, char sep, boolean useWhiteSpace)
	{
		// With useWhiteSpace set, spaces and tabs are dropped from inside tokens by the
		// two-argument Tokenizer; otherwise only sep is special and whitespace is kept.
		Tokenizer tz;
		if(useWhiteSpace)
		{
			tz = new Tokenizer(s, sep);
		}
		else
		{
			tz = new Tokenizer(s, sep, null);
		}

		return tz.getTokens();
	}
		
	public static ObjectArray splitToList(String s, char sep, boolean useWhiteSpace)
	{
		String[] tokens = split(s, sep, useWhiteSpace);
		ObjectArray list = new ObjectArray(tokens.length);
		list.addAll(tokens);
		return list;
	}

	/**
	 * Scans a[start] to a[start+length-1] for an element with the same text as match, skipping
	 * null elements, and returns its index or -1. match must not be null when the range holds a
	 * non-null element, since compareTo is called on it.
	 */
	public static int indexOfRange(String[] a, int start, int length, String match)
	{
		int end = start + length;
		for(int i = start; i < end; i++)
		{
			String s = a[i];
			if(s == null) continue;
			// The == test is a fast path for the same String object; compareTo returning 0 means
			// equal contents.
			if(match == s || match.compareTo(s) == 0) return i;
		}
		
		return -1;
	}
	
	public static int indexOf(String[] a, String match)
	{
		return indexOfRange(a, 0, a.length, match);
	}

	/**
	 * Same search as the String[] version, over ObjectArray elements cast to String; a non-String
	 * element throws ClassCastException.
	 */
	public static int indexOfRange(ObjectArray v, int start, int length, String match)
	{
		int end = start + length;
		for(int i = start; i < end; i++)
		{
			String s = (String)v.elementAt(i);
			if(s == null) continue;
			if(match == s || match.compareTo(s) == 0) 
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public static int indexOf(ObjectArray v, String match)
	{
		return indexOfRange(v, 0, v.getSize(), match);
	}
	
	/**
	 * Returns the index in v of the first element that also appears in match, or -1; e.g. v =
	 * {"x", "b"} and match = {"a", "b"} gives 1.
	 */
	public static int indexOfAny(ObjectArray v, String[] match)
	{
		int n = v.getSize();
		for(int i = 0; i < n; i++)
		{
			String s = (String)v.elementAt(i);
			if(s == null) continue;
			if(indexOf(match, s) != -1) return i;
		}
		return -1;
	}
	
	public static boolean contains(ObjectArray v, String match)
	{
		return indexOf(v, match) != -1;
	}

	private static final int MATCH_EXACT = 0;
	private static final int MATCH_START = 1;
	private static final int MATCH_END = 2;
	private static final int MATCH_SUBSTRING = 3;

	/**
	 * mode takes the MATCH_ values 0 to 3 and tests b against a (a equals, starts with, ends with
	 * or contains b); any other mode falls back to exact equality. If either string is null, the
	 * result is true only when both are.
	 */
	public static boolean matchesMode(String a, String b, int mode)
	{
		if(a == null || b == null)
		{
			return a == b;
		}
		
		switch(mode)
		{
		default:
		case MATCH_EXACT:
			return a.equals(b);
		case MATCH_START:
			return a.startsWith(b);
		case MATCH_END:
			return a.endsWith(b);
		case MATCH_SUBSTRING:
			return a.indexOf(b) != -1;
		}
	}

	/**
	 * Returns the first index at or after i that holds c, or -1.
	 */
	public static int indexOfChar(StringBuffer s, char c, int i)
	{
		int n = s.length();
		while(i < n)
		{
			if(s.charAt(i) == c) return i;
			i++;
		}
		return -1;
	}

	// Replaces each %N in the line with the N-th argument, e.g. "Value=%0 Count=%1"

	public static void formatBuffer(StringBuffer line, Object[] arg)
	{
		int start = 0;
		int percentAt;
		int n = line.length();
		// Each % is followed by a run of digits read as a decimal index into arg; e.g. "Value=%0
		// Count=%1" with {Integer 5, "x"} becomes "Value=5 Count=x". An index past the end of arg
		// throws ArrayIndexOutOfBoundsException.
		while((percentAt = indexOfChar(line, '%', start)) != -1)
		{
			int i, index = 0, c;
			int argStart = percentAt+1;
			for(i = argStart; i < n; i++)
			{
				c = line.charAt(i);
				if(!Character.isDigit((char)c))
				{
					break;
				}
				index = index*10 + (c - '0');
				
			}
			if(argStart == i)
			{
				// not a format code, just a stray % char: remove it
				
				line.deleteCharAt(percentAt);
				// Scanning resumes one character after the removed %, so the character that moved
				// into its place is skipped and "%%" yields a single literal "%".
				n--;
			}
			else
			{
				// A null argument leaves the %N text in place, and scanning resumes after its
				// digits.
				if(arg[index] != null)
				{
					line.delete(percentAt, i);
					n = line.length();
					// Integer, Float and StringBuffer get their own insert paths; anything else
					// goes through StringBuffer.insert(int, Object), which inserts its string
					// form.
					if(arg[index] instanceof Integer)
					{
						int x = ((Integer)arg[index]).intValue();
						line.insert(percentAt, x);
					}
					else if(arg[index] instanceof Float)
					{
						float x = ((Float)arg[index]).floatValue();
						line.insert(percentAt, x);
					}
					else if(arg[index] instanceof StringBuffer)
					{
						insert(line, percentAt, (StringBuffer)arg[index]);
					}
					else
					{
						line.insert(percentAt, arg[index]);
					}
					// Moves i just past the inserted text, using the old length n against the new
					// one, so a % inside an argument value is never expanded; e.g. deleting "%0"
					// from a 17-char line leaves 15, inserting "5" makes 16, so i = percentAt + 1.
					i = percentAt + line.length() - n;
					n = line.length();
				}
			}
			start = i;
		}
	}

	/**
	 * One-slot array shared by the single-argument overloads, so they fill %0 without allocating
	 * an array per call.
	 */
	private static final Object[] singleArg = new Object[1];

	public static void formatBuffer(StringBuffer line, Object arg)
	{
		singleArg[0] = arg;
		formatBuffer(line, singleArg);
	}

	public static String format(String line, Object[] arg)
	{
		// The pooled buffer is released before toString; its text survives because nothing borrows
		// the slot in between and toString copies it into a new String.
		StringBuffer buffer = borrowBuffer();	
		buffer.setLength(0);
		buffer.append(line);
		formatBuffer(buffer, arg);
		releaseBuffer();
		return buffer.toString();
	}

	public static String format(String line, Object arg)
	{
		singleArg[0] = arg;
		return format(line, singleArg);
	}

	/**
	 * Looks only at the first '%' in line: true when a digit follows it, as in "Count=%1", and
	 * false when that % is the last character.
	 */
	public static boolean hasFormatArgs(String line)
	{
		int i = line.indexOf('%');
		if(i == -1 || i >= (line.length()-1)) return false;
		return Character.isDigit(line.charAt(i+1));
	}

	/**
	 * Returns a with each character of b that a lacks appended once, in b's order; e.g.
	 * union("abc", "cde") gives "abcde" and union(null, "aab") gives "ab". When nothing is added,
	 * a itself is returned, so null comes back when a is null and b is null or empty.
	 */
	public static String union(String a, String b)
	{
		StringBuffer t = null;
		if(b != null)
		{
			int n = b.length();
			for(int i = 0; i < n; i++)
			{
				char c = b.charAt(i);
				if(a == null || a.indexOf(c) == -1)
				{
					// Only the first occurrence of c in b is appended, so repeats in b are not
					// added twice.
					if(b.indexOf(c) == i)
					{
						if(t == null)
						{
							if(a == null) t = new StringBuffer();
							else t = new StringBuffer(a);
						}
						t.append(c);
					}
				}
			}
		}
		
		if(t == null) return a;
		return t.toString();
	}

	/**
	 * Reads one byte per character, each byte value 0 to 255 becoming the char with that code,
	 * until terminator, which is consumed but not returned; one trailing '\r' is then dropped so
	 * CR LF lines read like LF lines. Running out of input before the terminator ends in the
	 * EOFException that readUnsignedByte throws.
	 */
	public static String readLine(DataInput f, char terminator) throws IOException
	{
		String line = "";
		
		int pos = 0;
		
		for(;;)
		{
			char c = (char)f.readUnsignedByte();
			if (c == terminator) break;
			line += c;
			pos++;
		}
		
		if(pos > 0 && line.charAt(pos-1) == '\r')
		{
			line = line.substring(0, pos-1);
		}

		return line;
	}
	
	public static String readLine(DataInput f) throws IOException
	{
		return readLine(f, '\n');
	}
	

	/**
	 * E.g. ("item", 1, 3) gives {"item1", "item2", "item3"}; a null base gives just the numbers.
	 */
	public static String[] numbered(String base, int start, int count)
	{
		String[] name = new String[count];
		
		for(int i = 0; i < count; i++)
		{
			int n = start + i;
			
			if (base == null)
			{
				name[i] = Integer.toString(n);
			}
			else
			{
				name[i] = base + Integer.toString(n);
			}
		}
		return name;
	}
	

	public static int countChar(String s, char c)
	{
		int count = 0;
		int i = s.indexOf(c);
		while(i != -1)
		{
			count++;
			i = s.indexOf(c, i+1);
		}
		return count;
	}
	

	/**
	 * Replaces only the first literal occurrence of find, without the regular-expression handling
	 * of String.replaceFirst; returns s unchanged when find is absent.
	 */
	public static String replaceFirst(String s, String find, String replacement)
	{
		int i = s.indexOf(find);
		if(i == -1) return s;

		return s.substring(0, i) + replacement + s.substring(i + find.length());
	}

	// Removes one occurrence of 'remove'
	
	public static String[] remove(String[] a, String remove)
	{
		// remove must be present in a: when it is absent, indexOf gives -1 and removeAt throws
		// IndexOutOfBoundsException from System.arraycopy.
		return removeAt(a, indexOf(a, remove));
	}
	
	/**
	 * Copies the elements before index, then shifts those after it down by one; e.g. {"a", "b",
	 * "c"} with index 1 gives {"a", "c"}. index must lie in 0 to a.length-1.
	 */
	public static String[] removeAt(String[] a, int index)
	{
		String[] b = new String[a.length-1];
		if(index > 0) 
		{
			System.arraycopy(a, 0, b, 0, index);
		}
		if(index < b.length) 
		{
			System.arraycopy(a, index+1, b, index, b.length-index);
		}
		return b;
	}
	

	/**
	 * Fetches labels for index 0, 1, 2 and so on of category until getLabelAt returns null, so
	 * only labels numbered without gaps are read; returns them in index order, or null when index
	 * 0 has none. Bit 1 is always set in the flags passed on.
	 */
	public static String[] readAll(StringTable set, int category, int baseFlags)
	{
		String label;
		int index = 0;
		int flags = baseFlags | 1;
		ObjectArray a = null;
		
		for(;;)
		{					
			label = set.getLabelAt(FourCc.packWithIndex(category, index), flags);
			if(label == null) break;
			if(a == null) a = new ObjectArray(16, 32);
			a.add(label);
			index++;
		}
		
		if(a == null) return null;
		
		String[] b = new String[index];
		a.copyInto(b);
		
		return b;
	}

	/**
	 * Returns null, not an empty array, when a is empty.
	 */
	public static String[] toArray(ObjectArray a)
	{
		int n = a.getSize();
		String[] b;
		if(n == 0) return null;
		b = new String[n];
		a.copyInto(b);
		return b;
	}

	public static StringBuffer append(StringBuffer result, StringBuffer s)
	{
		int i = 0;
		int n = s.length();
		while(i < n)
		{
			result.append(s.charAt(i));
			i++;
		}
		return result;
	}

	public static StringBuffer insert(StringBuffer result, int pos, StringBuffer s)
	{
		int n = s.length();
		for(int i = 0; i < n; i++)
		{
			// Inserting at pos+i keeps the inserted characters in their original order.
			result.insert(pos+i, s.charAt(i));
		}
		return result;
	}
	
	public static void getChars(StringBuffer s, int start, int end, char[] list, int pos)
	{
		TextCopier.copyChars(s, start, end, list, pos);
	}
	
	public static String joinWithGap(String a, String b)
	{
		return a + "  " + b;
	}

	/**
	 * When one side is null or empty the other array itself is returned, not a copy, so the result
	 * may be null or share storage with an argument.
	 */
	public static String[] concat(String[] a, String[] b)
	{
		if(a == null || a.length == 0)
		{
			return b;
		}
		if(b == null || b.length == 0)
		{
			return a;
		}
		String[] c = new String[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	
	// A small pool of reusable StringBuffers. borrowBuffer() returns a buffer
	// from the pool with its length reset to zero; releaseBuffer() returns it
	// to the pool.


	private static int bufferDepth = 0;
	/**
	 * Slots are created on first use and then reused, and bufferDepth is the next free slot.
	 * Borrows and releases must nest like a stack; holding more than 8 buffers at once makes
	 * borrowBuffer throw ArrayIndexOutOfBoundsException.
	 */
	private static final StringBuffer[] bufferPool = new StringBuffer[8];
	
	public static StringBuffer borrowBuffer()
	{
		if(bufferPool[bufferDepth] == null)
		{
			bufferPool[bufferDepth] = new StringBuffer();
		}
		StringBuffer buffer = bufferPool[bufferDepth++];
		buffer.setLength(0);
		return buffer;
	}
	
	public static void releaseBuffer()
	{
		bufferDepth--;
	}
	
	/**
	 * Releases count buffers at once, for callers that borrowed several.
	 */
	public static void releaseBuffers(int count)
	{
		bufferDepth -= count;
	}
	
	private static char[] charBuffer = new char[32];




	/**
	 * Character codes 32 (space) to 126 ('~').
	 */
	public static final CharSet printableAscii = new CharRange(' ', '~');
	/**
	 * Adds codes 0xA1 to 0xFF, leaving out the control codes 0x7F to 0x9F and the no-break space
	 * 0xA0.
	 */
	public static final CharSet latin1 = new CompositeCharSet(new CharSet[] {printableAscii, new CharRange('\u00A1', '\u00FF')});
	/**
	 * Like latin1, but keeps only 0xA1 and 0xBF to 0xFF from the upper range.
	 */
	public static final CharSet extendedLatin = new CompositeCharSet(new CharSet[] {printableAscii, new CharRange('\u00A1', '\u00A1'), new CharRange('\u00BF', '\u00FF')});
	
	

	// Letter frequencies, A to Z
	
	private static final float[] letterFrequencies =
	{
		8.167f,  // A
		1.492f,  // B
		2.782f,  // C
		4.253f,  // D
		12.702f, // E
		2.228f,  // F
		2.015f,  // G
		6.094f,  // H
		6.966f,  // I
		0.153f,  // J
		0.772f,  // K
		4.025f,  // L
		2.406f,  // M
		6.749f,  // N
		7.507f,  // O
		1.929f,  // P
		0.095f,  // Q
		5.987f,  // R
		6.327f,  // S
		9.056f,  // T
		2.758f,  // U
		0.978f,  // V
		2.360f,  // W
		0.150f,  // X
		1.974f,  // Y
		0.074f   // Z
	};
	
	/**
	 * Computed once when the class loads from all 26 entries, which add up to about 100.
	 */
	private static final float averageFrequency = ArrayUtils.sum(letterFrequencies, 0, letterFrequencies.length);
}
