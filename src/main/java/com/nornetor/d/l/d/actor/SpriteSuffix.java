package com.nornetor.d.l.d.actor;

public abstract class SpriteSuffix
{
    /**
     * Returns the base name with the suffix matching the given size.
     *
     * @param base the base name
     * @param size descriptive size of the body
     * @return the base name with its size suffix
     */
    public static String suffixFor(String base, int size)
    {
        // Size 0 or less gives _sz2, 1 to 3 gives _sz1, and above 3 gives _sz0. For example, ("b",
        // 2) returns "b_sz1".
        if (size <= 0)
        {
            return base + "_sz2";
        }
        else if (size <= 3)
        {
            return base + "_sz1";
        }
        return base + "_sz0";
    }
}
