/*
 * Abstract body that keeps two parallel per-child arrays, child lists and child entries, and sorts
 * them through the Sortable callbacks. compare reads only the entries, while swap moves both
 * arrays together so their indices stay matched.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.LevelHandler;
import com.nornetor.d.game.Level;
import com.nornetor.d.game.LevelScores;
import com.nornetor.engine.sort.Sortable;

public abstract class CompositeBody extends BaseBody implements Sortable
{
    private static final ObjectArray sharedBuffer = new ObjectArray(64, 128);
    private ObjectArray childLists;
    private ObjectArray childEntries;
    private int pendingCount;
    private boolean needsReset;

    public CompositeBody(GameEntityFactory factory, int id, Level level, LevelHandler template, String name, LevelScores scores, float width, float height, float unitScale)
    {
        super(factory, id, level, template, name, scores, width, height, unitScale);
    }

    @Override
    public void clearTarget()
    {
        super.clearTarget();

        // Runs only once the arrays exist. Each inner list is emptied but kept, and the entries
        // are removed; childEntries is assumed non-null whenever childLists is.
        if (childLists != null)
        {
            int childListCount = childLists.getSize();
            for(int index = 0; index < childListCount; index++)
                ((ObjectArray) childLists.elementAt(index)).clear();

            this.pendingCount = 0;
            this.childEntries.clear();
        }
    }

    void markNeedsReset()
    {
        this.needsReset = true;
    }

    final public SortableItem getEntry(int index)
    {
        return (SortableItem) this.childEntries.elementAt(index);
    }

    @Override
    public int compare(int index1, int index2)
    {
        SortableItem childA = getEntry(index1),
                     childB = getEntry(index2);

        // The arguments are reversed, so a sort using this compare puts the entries in descending
        // compareTo order.
        return childB.compareTo(childA);
    }

    @Override
    public void swap(int indexA, int indexB)
    {
        this.childLists.swap(indexA, indexB);
        this.childEntries.swap(indexA, indexB);
    }

}
