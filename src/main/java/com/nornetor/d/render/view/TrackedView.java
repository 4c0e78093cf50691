/*
 * Ad unit that asks its parent advert system for a slot when requested, and keeps the slot, its
 * index and the view the slot returns. Later events reuse that state, and setState(1) clears all
 * three. In state 2, visiting marks the view with a flag, and a bank change that sees the flag
 * hides the unit.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;
import com.nornetor.ads.AdvertView;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.engine.core.AppScreen;

public abstract class TrackedView extends AdUnit {
    private AdvertSlot resourceState;
    private int stateIndex;
    private AdvertView stateHolder;

    public TrackedView(AdManager adManager, int kindCode, int requestType, float priority) {
        super(adManager, kindCode, requestType, priority);
        addFlags(4);
    }

    @Override
    public void markRequested(AdDescriptor desc) {
        AdvertSystem session = (AdvertSystem) getParent();
        // One-element out parameter; selectSlot writes the chosen slot's index into it.
        int[] outIndex = {-1};
        AdvertSlot slot = session.selectSlot(desc, outIndex);
        if (slot != null) {
            super.markRequested(desc);
            resourceState = slot;
            stateHolder = resourceState.requestAdvert(desc.getAd());
            stateIndex = outIndex[0];
        } else {
            // With no slot available, state 1 also clears any stored slot, index and view.
            setState(1);
        }
    }

    @Override
    protected AdvertSlot buildEvent(AdDescriptor desc, int[] outIndex, float[] outWeight) {
        // Fills the caller's out arrays from what markRequested stored; after a reset the index is
        // -1 and the slot is null.
        outIndex[0] = stateIndex;
        outWeight[0] = getWeight();
        return resourceState;
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        if (state == 1) {
            resourceState = null;
            stateIndex = -1;
            stateHolder = null;
        }
    }

    @Override
    protected void onUpdate(AppScreen screen, PairSet pairs) {
        // Updates go to the view saved at request time; there is none before markRequested or
        // after a reset.
        AdvertView view = stateHolder;
        if (view != null) {
            view.applyPendingUpdate(screen, pairs);
        }
    }

    @Override
    protected AdvertView resolveEvent(AppScreen deviceMap, AdvertSlot placement) {
        // Returns the stored view after giving it the screen, or null if nothing was requested.
        AdvertView view = stateHolder;
        if (view != null) {
            view.setBehavior(deviceMap);
        }
        return stateHolder;
    }

    @Override
    public void visit(ResourceBank bank, AppScreen screen) {
        super.visit(bank, screen);
        // In state 2 the stored view gets flag 1048576, which onBankChanged checks before calling
        // onHidden.
        if (getState() == 2) {
            stateHolder.addFlags(1048576);
        }
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
        super.onBankChanged(bank);
        if (getState() == 2 && stateHolder.hasFlag(1048576)) {
            onHidden(null);
        }
    }
}
