package com.nornetor.d.gfx;

import com.nornetor.d.node.Node;

/**
 * Base class for modules owned by a scene component.
 */
public abstract class Module extends Node {
    private int mode;
    protected final SceneComponent owner;

    public Module(SceneComponent owner) {
        super(null, 104);
        // New modules start in mode 0, which isSpecialMode() treats as not special.
        this.mode = 0;
        this.owner = owner;
    }

    /**
     * getOwner() retrieves the component that owns this item.
     */
    public final SceneComponent getOwner() { return owner; }

    /**
     * setMode(mode) changes the mode of the item.
     */
    public void setMode(int mode) { this.mode = mode; }

    /**
     * getMode() retrieves the current operating mode of the item.
     */
    public final int getMode() { return mode; }

    /**
     * dispatch(index, arg) triggers an item action.
     */
    public abstract void dispatch(int index, Object arg);

    /**
     * query(index) queries the item for a value.
     */
    public abstract Object query(int index);

    /**
     * refresh() requests an update for the item.
     */
    public abstract void refresh();

    /**
     * called when the item becomes a focus target; activates the owner.
     */
    protected void onAttach() {
        // FocusableWidget.setFocus() calls this when the module becomes the target; a null owner
        // throws NullPointerException here.
        owner.activate();
    }

    /**
     * called when the item stops being a focus target; deactivates the owner.
     */
    protected void onDetach() {
        // Runs before the new target's onAttach() when focus moves between modules.
        owner.deactivate();
    }

    public void onPause() { }
    public void onResume() { }

    public static boolean isSpecialMode(int mode) {
        // Only modes 2 and 3 count as special.
        return mode == 2 || mode == 3;
    }
}
