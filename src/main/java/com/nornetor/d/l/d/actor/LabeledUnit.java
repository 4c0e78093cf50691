/*
 * Groups meter elements under one frame-name array and three labels fixed at construction, exposed
 * through final getters; frameNames builds a numbered list that callers can pass in as frames.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.ElementGroup;
import com.nornetor.actor.MeterElement;

public class LabeledUnit extends ElementGroup
{
    private final String[] frames;
    private final String primaryName;
    private final String secondaryName;
    private final String tertiaryName;

    public LabeledUnit(MeterElement[] childArray, String[] frameArray,
                       String part1, String part2, String part3)
    {
        super(childArray);
        frames = frameArray;
        primaryName = part1;
        secondaryName = part2;
        tertiaryName = part3;
    }

    protected static String frameName(int i)
    {
        return "MG" + i;
    }

    /**
     * Numbering starts at 1: max 3 gives MG1, MG2, MG3, and max 0 gives an empty array.
     */
    protected static String[] frameNames(int max)
    {
        String[] result = new String[max];
        for (int i = 0; i < max; i++)
        {
            result[i] = frameName(i + 1);
        }
        return result;
    }

    public final String getPrimaryName()
    {
        return primaryName;
    }

    public final String getSecondaryName()
    {
        return secondaryName;
    }

    public final String getTertiaryName()
    {
        return tertiaryName;
    }

    /**
     * Returns the stored array itself, so a caller's changes show up in later calls.
     */
    public final String[] getFrames()
    {
        return frames;
    }
}
