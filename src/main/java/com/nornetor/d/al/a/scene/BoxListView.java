/*
 * Lays out a sequence of boxes, each a child node that collects items, and shows them to callers
 * as one flat list. The constructor's refresh creates the first box, and add always targets the
 * most recently created box. A value set through setValue starts a new box if the current one
 * already holds children, then adds a spacer fixture. get and getItemCount walk the boxes in
 * order, so item positions run across box boundaries. onAction aligns the boxes once children
 * exist.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.engine.scene.layout.NodeAligner;
import com.nornetor.actor.ScaledFixture;
import com.nornetor.d.al.animation.FloatControl;

/**
 * A container for boxes.
 */

public class BoxListView extends FloatControl {

    private final static Vector3 origin = new Vector3(0.5f, 0, 0);

    private float spacing;

    private boolean building;

    /**
     * Starts at -1 so that the constructor's refresh, which adds a box and then increments, leaves
     * it at 0 pointing at that first box.
     */
    private int index = -1;

    private int maxItems = 4;

    public BoxListView(SocialScene scene) {
        super(scene, 505, 0);
        initChildren(0, 8, 8);
        setPadding(16);
        addFlagsAt(2, 128);
        // This runs before any add or setValue can happen; both methods read getBox(index) and
        // need a box at that index.
        refresh();
    }

    @Override
    protected void onAction(BoundingBox bounds) {
        if (children != null) {
            NodeAligner.alignChildren(children, Vector3.ZERO, 1, Float.NEGATIVE_INFINITY,
                getValue(), origin, Float.NEGATIVE_INFINITY, distanceAt(3));
        }
    }

    @Override
    public SceneNode setChild(int index, SceneNode newChild) {
        return super.setChild(index, newChild);
    }

    @Override
    public void refresh() {
        building = true;
        addChild(createBox());
        building = false;
        // The increment comes after the box is added, so index always names the last box created.
        index++;
    }

    protected SceneNode createBox() {
        // Each box is a new type-23 object from the stage, given this view's spacing and maxItems
        // as its gap settings.
        JointNode ret = (JointNode) getStage().newObjectOfType(23);
        ret.initChildren(0, 8, 8);
        ret.setGap(0, spacing, maxItems);
        return ret;
    }

    protected final JointNode getBox(int index) {
        return (JointNode) getChild(index);
    }

    protected final int getBoxCount() {
        return getChildCount();
    }

    @Override
    public void add(SceneNode newChild) {
        // Items are added to the current box, not to this view's own child list.
        getBox(index).addChild(newChild);
    }

    @Override
    public SceneNode get(int index) {
        // A flat index is mapped across the boxes; for example, with box sizes 3 and 2, index 4 is
        // not below 3 and becomes 1, then returns item 1 of the second box. An index at or past
        // the total returns null.
        int boxCount = getBoxCount();
        for (int i = 0; i < boxCount; i++) {
            JointNode box = getBox(i);
            int boxSize = box.size();
            if (index < boxSize) {
                return box.get(index);
            }
            index -= boxSize;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int boxCount = getBoxCount();
        int ret = 0;
        for (int i = 0; i < boxCount; i++) {
            ret += getBox(i).size();
        }
        return ret;
    }

    @Override
    public void setValue(float degrees) {
        // If the current box is still empty, it is reused; a new box is opened only when it
        // already has children.
        if (getBox(index).getChildCount() > 0) {
            refresh();
        }
        ScaledFixture r = (ScaledFixture) getStage().newObjectOfType(28);
        // A spacer box, 1 wide and the given value high.
        r.setRect(0, 0, 1, degrees);
        childAdded(r);
    }
}
