/*
 * A scene group that keeps translucent children, those with alpha below 255, after the opaque
 * ones, and can leave just one child visible by distance. setChild and removeChildAt keep count,
 * the number of translucent children, and a sprites list gathering Sprite2 nodes from this group
 * and nested SortingGroups; each sprite change is passed up through parent groups. Count changes
 * set flag 128 in flag word 3, and the next paint runs sortChildren, which clears it. When
 * sortMode is 1, paint takes a vector from the view matrices and the passed transform and compares
 * its squared length with each child's depthBias.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.arrays.ObjectArray;

public class SortingGroup extends SceneNode implements Painter {
    /**
     * Static scratch vector shared by every instance and overwritten by each sort-mode-1 paint.
     */
    private static final Vector3 sortHelper = new Vector3();

    /**
     * Nonzero marks each new child with flag 8 in word 2; the value 1 also turns on distance
     * selection in paint.
     */
    private short sortMode;
    /**
     * Index of the child left visible by the last distance pass, or -1 when none qualified.
     */
    private short topIndex;

    /**
     * Null while empty; holds sprites from direct children and from nested groups.
     */
    private ObjectArray sprites;
    /**
     * Number of children with alpha below 255; sortChildren relies on it to find where the
     * translucent tail starts.
     */
    private short count;

    protected SortingGroup(RenderFactory renderFactory, int kind) {
        super(renderFactory, kind);
        addFlagsAt(2, 128);
        setSortMode(0);
    }

    public SortingGroup(RenderFactory renderFactory) {
        this(renderFactory, 13);
    }

    public SortingGroup(SortingGroup source) {
        super(source);
        if (source.sprites == null) {
            this.sprites = null;
        } else {
            this.sprites = new ObjectArray(source.sprites.getSize());
            // Rebuilds the list from this copy's own subtree, collecting nodes of kind 403, the
            // kind Sprite2 passes to its base, so it holds the copied sprites rather than the
            // source's.
            NodeUtils.collectAt(this, 403, -2, this.sprites);
        }
        this.count = source.count;
        this.sortMode = source.sortMode;
    }

    @Override
    public Object copy() {
        return new SortingGroup(this);
    }

    @Override
    public com.nornetor.d.scene.SceneNode setChild(int index, com.nornetor.d.scene.SceneNode newChild) {
        com.nornetor.d.scene.SceneNode old = super.setChild(index, newChild);
        if (old != null && newChild != null) {
            ValueNode oldValue = (ValueNode) old;
            // The replaced child no longer counts, so a translucent one lowers count through
            // getLabels.
            if (oldValue.getAlpha() < 255) {
                getLabels();
            }

            if (oldValue instanceof Sprite2) {
                removeSprite((Sprite2) oldValue);
            }

            if (oldValue instanceof SortingGroup) {
                // The old group's whole sprite list is removed from this group and every ancestor
                // group.
                ObjectArray oldGroupSprites = ((SortingGroup) oldValue).sprites;
                if (oldGroupSprites != null) {
                    removeSprites(oldGroupSprites);
                }
            }
        }

        if (newChild != null) {
            if (sortMode != 0) {
                newChild.addFlagsAt(2, 8);
            }

            ValueNode value = (ValueNode) newChild;
            if (value.getAlpha() < 255) {
                incrementCount();
            }

            if (value instanceof Sprite2) {
                addSprite((Sprite2) value);
            }

            if (value instanceof SortingGroup) {
                ObjectArray groupSprites = ((SortingGroup) value).sprites;
                if (groupSprites != null) {
                    addSprites(groupSprites);
                }
            }
        }

        return old;
    }

    @Override
    public com.nornetor.d.scene.SceneNode removeChildAt(int index, boolean removeParent) {
        com.nornetor.d.scene.SceneNode oldChild = super.removeChildAt(index, removeParent);
        if (oldChild != null) {
            ValueNode value = (ValueNode) oldChild;
            if (value.getAlpha() < 255) {
                getLabels();
            }

            if (value instanceof Sprite2) {
                removeSprite((Sprite2) value);
            }

            if (value instanceof SortingGroup) {
                ObjectArray groupSprites = ((SortingGroup) value).sprites;
                if (groupSprites != null) {
                    removeSprites(groupSprites);
                }
            }
        }

        return oldChild;
    }

    private void incrementCount() {
        count++;
        addFlagsAt(3, 128);
    }

    private void getLabels() {
        // Lowers count and sets flag 128 in word 3 so the next paint re-sorts.
        count--;
        addFlagsAt(3, 128);
    }

    /**
     * Change 0 lowers the translucent count and 1 raises it, each scheduling a re-sort; other
     * values are ignored.
     */
    protected void onChildChange(SceneNode child, int change) {
        switch (change) {
            case 0:
                getLabels();
                break;

            case 1:
                incrementCount();
                break;
        }
    }

    // Moves children with alpha below 255 behind the opaque ones.
    private void sortChildren() {
        // Clearing the flag first means the sort runs once per batch of changes.
        removeFlagsAt(3, 128);

        if (count > 0) {
            com.nornetor.d.scene.SceneNode[] array = (com.nornetor.d.scene.SceneNode[]) children.getArray();
            int size = children.getSize();
            // Example: size 5 and count 2 give 3, so a translucent child in slots 0 to 2 is
            // swapped with the first child of alpha exactly 255 in slots 3 to 4.
            int transOpaqueIndex = size - count;

            for (int i = 0; i < transOpaqueIndex; i++) {
                SceneNode child = (SceneNode) array[i];
                if (child.getAlpha() < 255) {
                    int opaqueIndex = indexOfFlag(array, transOpaqueIndex, size - 1, 255);
                    array[i] = array[opaqueIndex];
                    array[opaqueIndex] = child;
                }
            }
        }
    }

    private static int indexOfFlag(com.nornetor.d.scene.SceneNode[] array, int startIndex, int endIndex, int flag) {
        for (int i = startIndex; i <= endIndex; i++) {
            if (((SceneNode) array[i]).getAlpha() == flag) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void paint(Gfx gfx, Transform scratch, int orderMode) {
        if (hasFlagWord(3, 128)) {
            sortChildren();
        }

        if (sortMode == 1) {
            int size = children.getSize();
            if (size > 0) {
                AbstractRenderer renderer = (AbstractRenderer) gfx;
                Transform matrices = renderer.getViewMatrices();
                Transform snapshot = matrices.obtain(1);
                snapshot.concat(matrices);
                snapshot.applyDelta(0, scratch);
                snapshot.getVector(sortHelper);
                matrices.release(1);

                // Only the last child whose range reaches the viewer distance stays visible.
                float dist = sortHelper.lengthSquared();
                com.nornetor.d.scene.SceneNode[] array = (com.nornetor.d.scene.SceneNode[]) children.getArray();
                int nearestIndex = -1;
                // i counts non-null children and gi walks the raw array, so null slots are skipped
                // without using up the size count.
                for (int i = 0, gi = 0; i < size; gi++) {
                    SceneNode child = (SceneNode) array[gi];
                    if (child == null) {
                        continue;
                    }

                    // depthBias works as a range compared by squares: depthBias 10 gives 100,
                    // which passes for a squared distance up to 100; a later qualifying child
                    // replaces an earlier one.
                    if (child.depthBias * child.depthBias >= dist) {
                        nearestIndex = gi;
                    }

                    // Every child is hidden first; only the chosen one is shown again below.
                    child.setVisible(false);
                    i++;
                }

                if (nearestIndex != -1) {
                    array[nearestIndex].setVisible(true);
                }

                this.topIndex = (short) nearestIndex;
            }
        }
    }

    private void addSprite(Sprite2 sprite) {
        if (sprites == null) {
            sprites = new ObjectArray(2, 2);
        }

        sprites.add(sprite);

        // Each addition climbs the chain of SortingGroup parents, so every ancestor's list also
        // holds the sprite.
        if (parent instanceof SortingGroup) {
            ((SortingGroup) parent).addSprite(sprite);
        }
    }

    private void addSprites(ObjectArray sprites) {
        for (int i = 0, count = sprites.getSize(); i < count; i++) {
            addSprite((Sprite2) sprites.elementAt(i));
        }
    }

    private void removeSprite(Sprite2 sprite) {
        sprites.remove(sprite);
        // An emptied list becomes null, so getTitle returns null rather than an empty list.
        if (sprites.getSize() == 0) {
            sprites = null;
        }

        if (parent instanceof SortingGroup) {
            ((SortingGroup) parent).removeSprite(sprite);
        }
    }

    private void removeSprites(ObjectArray sprites) {
        for (int i = 0, count = sprites.getSize(); i < count; i++) {
            removeSprite((Sprite2) sprites.elementAt(i));
        }
    }

    public final ObjectArray getTitle() {
        // Returns the live list itself, so changes made through it affect this group.
        return sprites;
    }

    public void setSortMode(int mode) {
        this.sortMode = (short) mode;
    }

    @Override
    public boolean isFixed() {
        return true;
    }
}
