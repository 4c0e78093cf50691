/*
 * Named Chartboost placement with an integer state starting at 1, which ChartboostPlacementCache
 * moves between 0, 1 and 3.
 */
package com.nornetor.engine.ads.chartboost;

public class ChartboostPlacement
{
    private final String name;
    private int state=1;

    public ChartboostPlacement(String loc)
    {
        name=loc;
    }

    public final String getName()
    {
        return name;
    }
    public void setState(int i)
    {
        state=i;
    }
    protected final int getState()
    {
        return state;
    }
}
