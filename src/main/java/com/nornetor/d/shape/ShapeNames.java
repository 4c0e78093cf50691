package com.nornetor.d.shape;

import com.nornetor.arrays.ObjectArray;

/**
 * Functions for manipulating shape names.
 */
public abstract class ShapeNames
{
    /**
     * Take a shape name and a set of suffix values. Add each of them
     * onto the base name.
     *
     * @param baseName
     * @param suffixes
     */
    public static String appendSuffixes(String baseName, String[] suffixes)
    {
        // Null suffixes return baseName unchanged. For example, "wall" with {"LEFT", "FLIPX"}
        // gives "wall_LEFT_FLIPX".
        if (suffixes != null)
        {
            StringBuffer result = new StringBuffer(baseName.length() * 2);
            result.append(baseName);

            for (int i = 0; i < suffixes.length; i++)
            {
                result.append('_').append(suffixes[i]);
            }
            baseName = result.toString();
        }
        return baseName;
    }

    /**
     * Take a name and apply a suffix. If a suffix already exists
     * that is different, the new value will be added. If the
     * specified suffix exists, it will not.
     *
     * @param currentName Source name.
     * @param value The suffix to add.
     */
    public static String ensureSuffix(String currentName, String value)
    {
        // Only a whole '_'-delimited part counts. "wall_FLIPX" with "FLIP" therefore becomes
        // "wall_FLIPX_FLIP".
        if (indexOfSuffix(currentName, value) != -1)
        {
            return currentName;
        }
        return currentName + '_' + value;
    }

    /**
     * Take a name and remove a suffix if it exists.
     *
     * @param currentName Source name.
     * @param value The suffix to remove.
     */
    public static String removeSuffix(String currentName, String value)
    {
        String result = currentName;
        int offset = indexOfSuffix(currentName, value);

        if (offset != -1)
        {
            // end points just past the suffix. For "wall_LEFT_FLIPX" with "LEFT": offset 4, end 9,
            // result "wall" + "_FLIPX". Only the first occurrence is removed.
            int end = offset + 1 + value.length();

            result = currentName.substring(0, offset);
            if (end < currentName.length())
            {
                result += currentName.substring(end);
            }
        }
        return result;
    }

    /**
     * Toggle a suffix value to existing or not existing, depending
     * on the specified state.
     *
     * @param currentName Source name.
     * @param value The suffix to add or remove.
     * @param existing If true, ensure that the suffix exists.
     * @return the source name updated.
     */
    public static String toggleSuffix(String currentName, String value,
        boolean existing)
    {
        return (existing) ?
            ensureSuffix(currentName, value) :
                removeSuffix(currentName, value);
    }

    /**
     * Finds a suffix and replaces it with another value.
     *
     * @param currentName Source name.
     * @param from The suffix to find.
     * @param to The suffix replace the source suffix with.
     * @return null if not found, otherwise a string containing the source
     * updated with the suffix.
     */
    public static String replaceSuffix(String currentName, String from,
        String to)
    {
        int offset = indexOfSuffix(currentName, from);

        if (offset == -1)
        {
            // Unlike removeSuffix, this reports a missing suffix as null rather than returning the
            // input.
            return null;
        }
        // This skips the underscore so it is kept. "wall_LEFT_FLIPX" with "LEFT" to "RIGHT" gives
        // "wall_RIGHT_FLIPX".
        ++offset;

        // Prefix + '_' + new + '_' + suffix
        //
        return currentName.substring(0, offset) + to +
            currentName.substring(offset + from.length());
    }

    /**
     * @param currentName
     * @param value
     * @return
     */
    public static boolean hasSuffix(String currentName, String value)
    {
        return indexOfSuffix(currentName, value) != -1;
    }

    /**
     * Finds the underscore position of a suffix.
     *
     * @param currentName
     * @param value
     * @return -1 if not found, otherwise the index of the underscore.
     */
    public static int indexOfSuffix(String currentName, String value)
    {
        // A null value gives -1. currentName must not be null.
        if (value != null)
        {
            int length = currentName.length();
            int nvalue = value.length();

            int i = 0;
            while (i < length)
            {
                // Matching starts only after an underscore, so the base part never matches.
                // indexOfSuffix("FLIPX", "FLIPX") is -1.
                int s = currentName.indexOf('_', i);

                if (s == -1)
                {
                    break;
                }
                i = s + 1;

                // Test for the value at position s+1
                if (currentName.indexOf(value, i) == i)
                {
                    int end = i + nvalue;

                    // The match must end at the string's end or at the next '_'. This keeps "FLIP"
                    // from matching inside "_FLIPX".
                    if ((end == length) || (currentName.charAt(end) == '_'))
                    {
                        return s;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Add the names of the supplied elements that provide a name.
     *
     * @param source
     * @param dest
     */
    public static void collectNames(ObjectArray source, ObjectArray dest)
    {
        int count = source.getSize();
        for (int i = 0; i < count; i++)
        {
            Object n = source.elementAt(i);

            if (n instanceof NameProvider)
            {
                String name = ((NameProvider) n).getName();
                // Names are appended as returned, in source order. Elements that are not
                // NameProviders are skipped.
                dest.add(name);
            }
        }
    }
}
