/*
 * Base ad unit owned by one AdManager and found there by its bank id, tracking a state that
 * selectBest reads and a status that hasActiveUnit reads. Load, show, close, hide and visibility
 * callbacks move state and status, and flags decide whether the unit registers as a listener,
 * reports closes, or marks itself requested again after closing. tryShow and tryHide place or
 * clear a view in the current scene's overlay at the slot's x.
 */
package com.nornetor.ads;

import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.grid.Locatable;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankVisitor;
import com.nornetor.engine.core.AppScreen;

public abstract class AdUnit extends FlagHolder implements ResourceBankVisitor, Locatable {
	private boolean shown;
	private int state = 0;
	/**
	 * Status starts at 2, the value onClose restores and hasActiveUnit treats as inactive.
	 */
	private int status = 2;
	private final int slotId;
	private final AdManager parent;
	private final int kind;
	private final float weight;

	public AdUnit(AdManager parent, int bankId, int kind, float weight) {
		this.parent = parent;
		this.slotId = bankId;
		this.kind = kind;
		this.weight = weight;
	}

	public final AdManager getParent() {
		return parent;
	}

	@Override
	public final int getX() {
		return slotId;
	}

	@Override
	public final int getY() {
		return 0;
	}

	public final int getKind() {
		return kind;
	}

	public final float getWeight() {
		return weight;
	}

	public void setState(int state) {
		this.state = state;
	}

	protected final int getState() {
		return state;
	}

	public int stateFor(AdDescriptor descriptor) {
		return getState();
	}

	protected void setStatus(int status) {
		this.status = status;
	}

	protected final int getStatus() {
		return status;
	}

	protected boolean tryShow(AppScreen screen, AdvertView view) {
		if (hasAnyFlag(4)) {
			setState(1);
		}
		BaseScene scene = screen.getCurrentView();
		Dispatcher byRegion = scene.createOverlay();
		// The overlay is already typed Dispatcher, so this test only rejects null, in which case
		// nothing is shown and false is returned.
		if (byRegion instanceof Dispatcher) {
			Dispatcher layer = byRegion;
			layer.setStyleSlot(view.getSlot().getX(), view, scene.getTransitionDuration());
			setStatus(0);
			return true;
		}
		return false;
	}

	protected boolean tryHide(AppScreen screen, AdvertView view) {
		BaseScene scene = screen.getCurrentView();
		Dispatcher byRegion = scene.createOverlay();
		if (byRegion instanceof Dispatcher) {
			Dispatcher layer = byRegion;
			int k = view.getSlot().getX();
			AdvertView styleSlot = layer.getStyleSlot(k);
			// Only the same view instance is cleared, so hiding a view that has since been
			// replaced leaves the newer one in place.
			if (styleSlot == view) {
				layer.setStyleSlot(k, null, -1);
				return true;
			}
		}
		return false;
	}

	public void onLoad(Object ev) {
		shown = false;
		if (hasAnyFlag(1)) {
			getParent().addListener(this);
		}
		setStatus(1);
	}

	public void onClose(Object ev) {
		// shown is reset by onLoad and set by onShow, so this reports false only for a unit closed
		// without being shown since it loaded.
		if (hasAnyFlag(16) && !shown) {
			getParent().notifyState(this, false);
		}
		if (hasAnyFlag(1)) {
			getParent().removeListener(this);
		}
		setStatus(2);
		if (hasAnyFlag(2)) {
			// With the base markRequested this leaves the unit in state 2.
			markRequested(null);
		}
	}

	public void onShow(Object ev) {
		shown = true;
		getParent().notifyState(this, true);
	}

	public void markRequested(AdDescriptor descriptor) {
		setState(2);
	}

	protected AdvertSlot buildEvent(AdDescriptor descriptor, int[] pKind, float[] pScore) {
		AdManager group = getParent();

		pKind[0] = getKind();
		pScore[0] = getWeight();
		return new AdvertSlot(group, this, group.getPriority(), 1650, 0);
	}

	public void onHidden(Object ev) {
		setState(0);
	}

	public void onVisibility(Object ev, boolean visible) {
		if (visible) {
			setState(3);
		} else {
			setState(1);
		}
	}

	protected AdvertView resolveEvent(AppScreen screen, AdvertSlot e) {
		return e.requestAdvert(screen);
	}

	public void update() {
	}

	protected void onBankChanged(AdvertView view) {
	}

	@Override
	public void onBankChanged(ResourceBank bank) {
	}

	@Override
	public void visit(ResourceBank bank, AppScreen owner) {
	}

	protected void onUpdate(AppScreen screen, PairSet queue) {
	}

	public float getBidFloor() {
		return 0;
	}

	public float getCostFactor() {
		return 0;
	}
}
