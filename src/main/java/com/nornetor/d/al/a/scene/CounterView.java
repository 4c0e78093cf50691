/*
 * Keeps a count of the items held by its slot-1 child and shows that count in a text child. apply
 * builds four slots through layoutChildren. After that, add and remove pass items to the slot-1
 * node and raise or lower the depth count, and checkChildren resets it. Each change rewrites the
 * slot-3 text and, when the shared limit is nonzero, shows or hides slots 2 and 3 depending on
 * whether depth exceeds it.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.listeners.Holder;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.Visitor;

/**
 * A counter
 */
public class CounterView extends SceneNode implements Visitor {

    /**
     * The limit is static and shared by every instance; zero turns off the visibility switching in
     * updateDisplay.
     */
    private static int count;
    /**
     * A static scratch buffer shared by all instances; updateDisplay clears it before each use.
     */
    private final static StringBuffer buffer = new StringBuffer(4);
    /**
     * Adds minus removes since the last checkChildren; nothing keeps it from going below zero.
     */
    private int depth;

    public CounterView(SocialScene scene, int index, int flags) {
        super(scene, index, flags);
    }

    @Override
    public void apply(TileGroup selector, Holder element) {
        ListScene scene = (ListScene) getStage();
        if (selector != null) {
            selector.onBankChanged(scene.getContext().getResources());
        }
        // With all-null arguments, only slot 1 is set by this call.
        layoutChildren(null, null, null, 0.0f, 0.0f);
    }

    protected void layoutChildren(SceneNode lowered, SceneNode counter_, TextNode tiles,
            float x, float y) {
        ListScene scene = (ListScene) getStage();
        // Slot layout: 0 holds the lowered node, 1 the focus element that receives items, 2 the
        // counter node, and 3 the text node.
        initChildrenWithFlag(4, true);
        addFlagsAt(2, 1408);
        if (lowered != null) {
            setChild(0, lowered);
        }
        if (tiles != null) {
            // The counter node is placed only when a text node is also given, and both go to the
            // same (x, y).
            if (counter_ != null) {
                counter_.getValidTransform().setPosition(x, y, 0);
                setChild(2, counter_);
            }
            tiles.getValidTransform().setPosition(x, y, 0);
            setChild(3, tiles);
        }
        // Slot 1 is filled last and in every case; getTitle and all item delegation read it.
        setChild(1, scene.createFocusElement());
    }

    /**
     * Writes the depth into the text child in slot 3 and toggles the
     * visibility of slots 2 and 3 against the limit.
     */
    private void updateDisplay() {
        TextNode counterNode = getTextChild();
        buffer.setLength(0);
        buffer.append(depth);
        counterNode.setText(buffer);
        if (count != 0) {
            // For example, with a limit of 3, depth 3 hides slots 2 and 3 and depth 4 shows them
            // again; the flag-1024 checks guard each switch.
            if (depth <= count) {
                if (counterNode.hasFlag(1024)) {
                    counterNode.setVisible(false);
                    getChild(2).setVisible(false);
                }
            } else {
                if (!counterNode.hasFlag(1024)) {
                    counterNode.setVisible(true);
                    getChild(2).setVisible(true);
                    // The tree dispatch runs only on the branch that shows the nodes.
                    NodeUtils.dispatchToTree(this, 0, 524288);
                }
            }
        }
    }

    private TextNode getTextChild() {
        return (TextNode) getChild(3);
    }

    protected SceneNode getTitle() {
        return getChild(1);
    }

    // ------------------------------------------------------------------

    public void push() {
        // The text is refreshed only when slot 3 holds a text node.
        depth++;
        if (getTextChild() != null) {
            updateDisplay();
        }
    }

    public int getLabels() {
        // Despite its name, this lowers depth and returns the new value; remove calls it as the
        // counterpart of push.
        --depth;
        if (getTextChild() != null) {
            updateDisplay();
        }
        return depth;
    }

    @Override
    public void add(SceneNode newChild) {
        // Items go to the slot-1 node, and the depth count follows each add.
        getTitle().add(newChild);
        push();
    }

    @Override
    public void remove(SceneNode oldChild) {
        getTitle().remove(oldChild);
        getLabels();
    }

    @Override
    public void checkChildren() {
        getTitle().checkChildren();
        // Depth returns to zero after the slot-1 node is cleared, so the shown count starts again
        // from 0.
        depth = 0;
        if (getTextChild() != null) {
            updateDisplay();
        }
    }

    @Override
    public int size() {
        return getTitle().size();
    }

    @Override
    public SceneNode get(int index) {
        return getTitle().get(index);
    }
}
