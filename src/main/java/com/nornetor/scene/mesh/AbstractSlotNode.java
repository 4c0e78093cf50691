/*
 * A render node that holds Material objects in numbered slots and keeps a count of how many slots
 * are filled. setSlot creates the slot array on first use, sized to the renderer's texture unit
 * count. It keeps filledCount in step on null-to-material and material-to-null changes, and stores
 * whatever Attachments.replaceAttached returns. onRelease empties every filled slot through
 * setSlot, and the copy constructor attaches the source's materials into a fresh array. Subclasses
 * supply slot lookup and how slot state is applied to a renderer.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.attach.Attachments;
import com.nornetor.d.listeners.ComparisonUtil;
import com.nornetor.d.n.animation.AnimFactory;
import com.nornetor.d.n.texture.Bitmap2;

public abstract class AbstractSlotNode
        extends BaseRenderNode
{
    /**
     * Compared by sameAs and carried over by the copy constructor.
     */
    protected int flags;
    /**
     * Number of non-null entries in slots. Only setSlot keeps it correct, so writing into slots
     * directly puts it out of step.
     */
    protected int filledCount;
    /**
     * Null until the first setSlot call or a copy from a source that has slots.
     */
    protected Material[] slots;

    /**
     * filledCount is copied directly rather than recounted, so it matches only because every
     * source slot is attached into the same position.
     */
    protected AbstractSlotNode(AbstractSlotNode source)
    {
        super(source);
        this.flags = 0;
        this.filledCount = source.filledCount;
        Material[] ts1 = source.slots;

        if (ts1 != null)
        {
            this.slots = new Material[ts1.length];
            Attachments.attachAll(this, source.slots, this.slots);
        }
        this.flags = source.flags;
    }

    protected AbstractSlotNode(RenderFactory factory)
    {
        // Passes 412, the same type code StereoNode gives newObjectOfType to obtain an
        // AbstractSlotNode.
        super(factory, 412);
        this.flags = 0;
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
        // A positive count implies slots has been allocated. Clearing through setSlot detaches
        // each material and brings the count back to zero.
        if (this.filledCount > 0)
        {
            for (int loop = 0; loop < this.slots.length; loop++)
            {
                if (this.slots[loop] != null)
                {
                    setSlot(loop, null);
                }
            }
        }
    }

    /**
     * Two nodes match when both lack a slot array and share flags. They also match when both have
     * one, the filled counts agree, every slot pair is the same object or ComparisonUtil.areEqual,
     * and the flags agree. When only one side has a slot array they differ. source.slots must be
     * at least as long as this.slots.
     */
    public boolean sameAs(AbstractSlotNode source)
    {
        boolean same = false;

        if ((this.slots != null) && (source.slots != null))
        {
            if (this.filledCount != source.filledCount)
            {
                same = false;
            }
            else
            {
                for (int loop = 0; loop < this.slots.length; loop++)
                {
                    Material slot = this.slots[loop];
                    Material sourceSlot = source.slots[loop];

                    if (slot != sourceSlot)
                    {
                        if (!ComparisonUtil.areEqual(slot, sourceSlot))
                        {
                            return false;
                        }
                    }
                }
                if (this.flags == source.flags)
                {
                    same = true;
                }
            }
        }
        else
        {
            if ((this.slots == null) && (source.slots == null))
            {
                if (this.flags == source.flags)
                {
                    same = true;
                }
            }
            else
            {
                same = false;
            }
        }
        return same;
    }

    /**
     * The count moves only when a slot goes from empty to filled or back. With slots [A, null],
     * setSlot(1, B) makes it 2, replacing A with C leaves it at 2, and setSlot(0, null) then makes
     * it 1. nSlot must lie within the texture unit count.
     */
    public void setSlot(int nSlot, Material mt)
    {
        if (this.slots == null)
        {
            this.slots = new Material[getRenderer().getTextureUnitCount()];
        }
        if (mt == null)
        {
            if (this.slots[nSlot] != null)
            {
                this.filledCount -= 1;
            }
        }
        else if (this.slots[nSlot] == null)
        {
            this.filledCount += 1;
        }
        this.slots[nSlot] = ((Material)Attachments.replaceAttached(this, mt, this.slots[nSlot]));
    }

    /**
     * An index at or past the array length, or an array not yet created, yields null instead of
     * throwing. A negative index still throws.
     */
    public final Material getSlot(int idx)
    {
        Material out = null;

        if ((this.slots != null) && (idx < this.slots.length))
        {
            out = this.slots[idx];
        }

        return out;
    }

    public Material slotAt(int idx)
    {
        return getSlot(idx);
    }

    public final int getFilledCount()
    {
        return this.filledCount;
    }

    @Override
    public int distanceAt(int level)
    {
        // Reports the smaller of the inherited value and the minimum that AnimFactory.minSample
        // finds across the slots.
        int out = super.distanceAt(level);

        if (this.slots != null)
        {
            int range = AnimFactory.minSample(this.slots, level);

            if (range < out)
            {
                out = range;
            }
        }

        return out;
    }

    @Override
    public boolean hasMaterial()
    {
        boolean bRes = false;

        if (super.hasMaterial())
        {
            bRes = true;
        }
        else if (this.filledCount > 0)
        {
            // Filled slots need not be contiguous, so every slot is checked
            for (int loop = 0; loop < this.slots.length; loop++)
            {
                if ((this.slots[loop] != null) && (this.slots[loop].hasMaterial()))
                {
                    bRes = true;
                    break;
                }
            }
        }

        return bRes;
    }

    public final Material resolveSlot(Bitmap2 fx)
    {
        return findSlot(fx, 7, 0.0F);
    }

    public abstract Material findSlot(Bitmap2 fx, int flags, float value);

    public abstract void setSlotState(int nSlot, int state);

    public abstract void applySlotState(AbstractRenderer render, int level);

    public abstract int computeSlotValue(int index);

    public abstract void reset();
}
