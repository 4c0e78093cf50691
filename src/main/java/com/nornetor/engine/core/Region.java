/*
 * A grid position with an optional PairSet hit test, used to check whether a tile and point fall
 * inside it, singly or across a list. contains first matches the tile coordinates with
 * GridUtil.matchesPair and only then asks the hit test about the point; a null hit test accepts
 * any point.
 */
package com.nornetor.engine.core;

import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.Locatable;
import com.nornetor.d.grid.PairSet;

public class Region implements Locatable
{
    /**
     * Arrays built through this factory have the runtime type Region[].
     */
    private static final ArrayFactory factory = new ArrayFactory ()
    {
        @Override
        public Object[] newArray (int size)
        {
            return new Region[size];
        }
    };
    private final int x, y;
    private final PairSet hitTest;

    public Region (int col, int row, PairSet hitTest)
    {
        super ();
        x = col;
        y = row;
        this.hitTest = hitTest;
    }

    public Region (int col, int row)
    {
        this (col, row, null);
    }

    @Override
    public int getX ()
    {
        return x;
    }

    @Override
    public int getY ()
    {
        return y;
    }

    /*
     * True when (tx, ty) matches this region and the optional hit test accepts (mx, my)
     */
    public boolean contains (int mx, int my, int tx, int ty)
    {
        if (GridUtil.matchesPair (x, y, tx, ty))
        {
            if ((hitTest == null) || (hitTest.contains (mx, my)))
                return true;
        }
        return false;
    }

    /*
     * True when any region of the list contains the given point
     */
    public static boolean anyContains (ObjectArray list, int x, int y, int tx,
            int ty)
    {
        Region bounds;
        int size = list.getSize ();
        for (int i = 0; i < size; i++)
        {
            // Every element must be a Region or the cast fails; the scan stops at the first match,
            // and an empty list gives false.
            bounds = (Region) list.elementAt (i);
            if (bounds.contains (x, y, tx, ty))
                return true;
        }
        return false;
    }

    public static ArrayFactory getFactory ()
    {
        return factory;
    }
}
