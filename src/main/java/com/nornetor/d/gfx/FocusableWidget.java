package com.nornetor.d.gfx;

import com.nornetor.d.node.Node;

/**
 * Base class for a widget that holds a focus owner and notifies the owner's target module
 * when the focus moves.
 */
public abstract class FocusableWidget extends Node {
    private Focusable focusOwner;
    private float rangeStart = 180;
    private float rangeEnd = 180;

    public FocusableWidget() {
        super(100);
    }

    @Override
    protected void onRelease() {
        // Releasing clears the focus, which detaches the current owner's target.
        setFocus(null);
    }

    /**
     * setFocus(owner) sets the focus owner. When the owner's target module changes, the old
     * target is detached and the new one attached.
     */
    public void setFocus(Focusable owner) {
        // Both targets are read before the field changes, so the old one can still be detached.
        Module currentTarget = focusTargetOf(this.focusOwner);
        Module desiredTarget = focusTargetOf(owner);

        this.focusOwner = owner;

        // Detach the old target and attach the newly focused one.
        if (currentTarget != desiredTarget) {
            // Detach runs before attach. An owner change that keeps the same target notifies
            // neither.
            if (currentTarget != null) currentTarget.onDetach();
            if (desiredTarget != null) desiredTarget.onAttach();
        }
    }

    public final Focusable getFocusOwner() {
        return focusOwner;
    }

    protected static Module focusTargetOf(Focusable owner) {
        return owner == null ? null : owner.getFocusTarget();
    }

    /**
     * notifyFocusLost() notifies the current focus target that we have lost focus.
     */
    public void notifyFocusLost() {
        // With no owner, or a null target, nothing is notified.
        if (this.focusOwner != null) {
            Module target = focusTargetOf(this.focusOwner);
            if (target != null) target.onPause();
        }
    }

    /**
     * notifyFocusGained() notifies the current focus target that we have gained focus.
     */
    public void notifyFocusGained() {
        if (this.focusOwner != null) {
            Module target = focusTargetOf(this.focusOwner);
            if (target != null) target.onResume();
        }
    }

    /**
     * onActiveChanged(active) is a hook for subclasses; it does nothing by default.
     */
    public void onActiveChanged(boolean isActive) { }

    // Utilities for range management.
    protected void setRange(float rangeStart, float rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public final float getRangeMid() {
        // Both ends default to 180, so the midpoint is 180 until setRange() is called; 90 and 270
        // also give 180.
        return (rangeStart + rangeEnd) * 0.5f;
    }
}
