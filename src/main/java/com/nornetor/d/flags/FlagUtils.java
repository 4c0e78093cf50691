/*
 * Static helpers for integer flag words. matchFlags tests a word against a mask using match codes
 * 0 to 4, and separate helpers set and clear bits. The count and search methods test each entry's
 * getFlags() word through matchFlags, so they share its codes. parseFlags turns named flag tokens
 * into one OR-ed word. The two factories build typed FlagSet and FlagMasks arrays.
 */
package com.nornetor.d.flags;

import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.text.Tokenizer;

public class FlagUtils {
	
	public static final ArrayFactory	BINDING_FACTORY = new ArrayFactory () {
		public Object[] newArray(int length) { return new FlagSet[length]; }
	};
	
	public static final ArrayFactory ENTRY_FACTORY = new ArrayFactory() {
		public Object[] newArray(int length) { return new FlagMasks[length]; }
	};

	/**
	 * Returns word with flag set when value is true, or cleared when it is false; word 5 with flag
	 * 4 gives 5 for true and 1 for false.
	 */
	public static int testFlag (int word, int flag, boolean value)
	{
		if (value) {
			return orFlags(word, flag);
		}
		return clearFlags(word, flag);
	}

	/**
	 * Scans entries firstEntry through firstEntry + numEntries - 1, skips nulls, and counts those
	 * whose flags pass matchFlags. Each match is also appended to dest when dest is non-null, so
	 * pass null to count only. The whole range must lie inside the array.
	 */
	public static int countFlagged (FlagSet[] bindings,
														     int			flags,
														     int			logic,
														     int			firstEntry,
														     int			numEntries,
														     ObjectArray dest)
	{
		int matches = 0;
		FlagSet binding;
		for (int i = firstEntry, limit = firstEntry + numEntries; i < limit; ++i) {
			binding = bindings[i];
			if (binding != null && matchFlags(binding.getFlags( ), flags, logic)) {
				++matches;
				if (dest != null) {
					dest.add(binding);
				}
			}
		}
		return matches;
	}
	
	public static int countFlagged (ObjectArray bindings,
														     int			flags,
														     int			logic,
														     int			firstEntry,
														     int			numEntries,
														     ObjectArray dest)
	{
		// The backing array must really be a FlagSet[], for example one made by BINDING_FACTORY,
		// or this cast throws ClassCastException.
		return countFlagged((FlagSet[])bindings.getArray( ),
									  flags, logic,
									  firstEntry, numEntries,
									  dest);
	}

	public static int indexOfFlagged (ObjectArray	bindings, int flags, int logic, int startIndex)
	{
		FlagSet binding;
		// The bound comes from getSize(), not from the backing array's length.
		for (int i = startIndex, n = bindings.getSize( ); i < n; ++i) {
			binding = (FlagSet)bindings.elementAt( i);
			if (binding != null && matchFlags(binding.getFlags( ), flags, logic)) {
				// Returns the first match at or after startIndex, or -1 when nothing matches.
				return i;
			}
		}
		return -1;
	}

	public static FlagSet findFlagged (ObjectArray	bindings,
																 int		flags,
																 int		logic,
																 int		startIndex)
	{
		int result = indexOfFlagged (bindings, flags, logic, startIndex);
		
		// Returns null both when nothing matches and when startIndex is at or past the size.
		return (result == -1 ? null : (FlagSet)bindings.elementAt(result));
	}
	
	public static FlagSet findFlagged (ObjectArray	bindings,
																 int		flags,
																 int		logic)
	{
		return findFlagged(bindings, flags, logic, 0);
	}
	
	/**
	 * ORs together the value of every token, and flagNames and flagValues must be parallel: names
	 * {"a","b"} with values {1,4} and tokens {"b","a"} give 5. An empty token list gives 0, and
	 * the first unknown token throws with no partial result.
	 */
	public static int parseFlags (String[]	tokens,
															  String[]	flagNames,
															  int[]		flagValues)
	throws IllegalArgumentException
	{
		int		result = 0,
				i, n = tokens.length,
				which;
		String token;
		
		for (i = 0; i < n; ++i) {
			token = tokens[i];
			which = StringUtils.indexOf(flagNames, token);
			if (which == -1) {
				throw new IllegalArgumentException("XmlDataObject.parseFlags(): Invalid flag: " + token);
			}
			result = orFlags(result, flagValues[which]);
		}
		return result;
	}
	
	public static int parseFlags (String		data,		char		separator,
															  String[]	flagNames,	int[]		flagValues)
	throws IllegalArgumentException
	{
		return parseFlags(new Tokenizer(data, separator).getTokens( ), flagNames, flagValues);
	}
	
	/**
	 * Adds flags to n entries starting at i, using i itself as the cursor; every entry in that
	 * range must be non-null.
	 */
	public static void setFlags (FlagSet[] bindings, int i, int n, int flags) {
		for (int j = i + n; i < j; ++i) {
			bindings[i].addFlags(flags);
		}
	}
	
	public static void setFlags (FlagSet[] bindings, int flags) {
		setFlags (bindings, 0, bindings.length, flags);
	}
	
	public static int orFlags (int value, int flags) {
		return (value | flags);
	}
	
	/**
	 * Unknown logic codes return false. For example, value 6 with flags 3 masks to 2, which gives
	 * false for all, true for any, false for none and false for equal.
	 */
	public static boolean matchFlags (int value, int flags, int logic) {
		// logic: 0 all, 1 any, 2 none, 3 equal, 4 always
		switch (logic) {
			case 0:		return ((value & flags) == flags);
			case 2: 	return ((value & flags) == 0);
			case 1:		return ((value & flags) != 0);
			case 3:		return (value == flags);
			case 4:		return true;
		}
		return false;
	}
	
	public static boolean hasAllFlags (int flags, int testFlags) {
		return ((flags & testFlags) == testFlags);
	}
	
	public static boolean hasAnyFlag (int flags, int testFlags) {
		return ((flags & testFlags) != 0);
	}
	
	public static int clearFlags (int value, int flags) {
		return (value & ~flags);
	}
	
}
