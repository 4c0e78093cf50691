/*
 * Base for ad managers: a subclass turns each AdSpec into an AdUnit through createUnit, and the
 * manager keeps the units and finds them by format id. selectBest asks that unit for an
 * AdvertSlot, dispatchEvent and canDispatchEvent let the unit for a view's slot show or hide it,
 * and units report shown or closed states through notifyState to the owning AdvertManager. Bank
 * visits and bank changes go first to the session and then to the units.
 */
package com.nornetor.ads;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.LocatableArrayFactory;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.node.Node;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankVisitor;
import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;

public abstract class AdManager extends Node implements ResourceBankVisitor, Disposable, IntListener {
	/**
	 * nextId has no initializer, so class initialization gives these four constants 0 to 3 before
	 * any other allocateId call can run.
	 */
	public static final int KIND_A = allocateId();
	public static final int KIND_B = allocateId();
	public static final int KIND_C = allocateId();
	public static final int KIND_D = allocateId();
	private static int nextId;

	private int priority = -1;
	protected ObjectArray units;
	protected ObjectArray listeners;
	private final AdvertSession host;
	private AdvertManager owner;
	private int tag = 0;

	public AdManager(String label, AdvertSession host) {
		super(1600);
		units = new ObjectArray(4, 8, LocatableArrayFactory.getInstance());
		listeners = new ObjectArray(2, 4, LocatableArrayFactory.getInstance());
		setLabel(label);
		this.host = host;
		this.host.setLayout(this);
	}

	@Override
	public void dispose() {
		updateAll();
	}

	void setOwner(AdvertManager creator) {
		this.owner = creator;
	}

	protected final AdvertManager getOwner() {
		return owner;
	}

	public void markReady() {
		addFlags(256);
	}

	protected final GameEngine getCanvas() {
		return host.getContext();
	}

	public final AdvertSession getHost() {
		return host;
	}

	abstract protected AdUnit createUnit(AdSpec spec);

	protected void addUnits(AdSpec[] spec) {
		for (int n = 0; n < spec.length; n++) {
			AdUnit unit = createUnit(spec[n]);
			if (unit != null) {
				addUnit(unit);
			}
		}
	}

	protected void addUnit(AdUnit unit) {
		units.add(unit);
		// Each added unit starts in state 1, which selectBest turns into a request before it
		// builds any slot.
		unit.setState(1);
	}

	protected final AdUnit findUnit(int kind) {
		// The lookup is given the kind and 0; units report their bank id through getX and always 0
		// through getY.
		int k = GridUtil.indexOfMatch(units, true, kind, 0);
		return k == -1 ? null : ((AdUnit) units.elementAt(k));
	}

	public void updateAll() {
		int count = units.getSize();
		for (int i = 0; i < count; i++) {
			((AdUnit) units.elementAt(i)).update();
		}
	}

	public static int allocateId() {
		return nextId++;
	}

	/**
	 * Builds a slot from the unit of the descriptor's format if that unit is in state 0.
	 * pKind and pScore receive the unit's kind and weight, -1 and Float.MAX_VALUE if there
	 * is no unit, or 0 and 0 if the unit is in another state.
	 */
	protected final AdvertSlot selectBest(AdDescriptor descriptor, int[] pKind, float[] pScore) {
		int bestKind = -1;
		float bestWeight = Float.MAX_VALUE;
		AdvertSlot e = null;
		AdUnit unit = findUnit(descriptor.format);
		if (unit != null) {
			// A unit in state 1 is marked requested first; the base markRequested moves it to
			// state 2, so this call then reports kind 0 and score 0 and builds no slot.
			if (unit.stateFor(descriptor) == 1) {
				unit.markRequested(descriptor);
			}
			if (unit.stateFor(descriptor) == 0) {
				pKind[0] = -1;
				pScore[0] = Float.MAX_VALUE;
				// Example: a unit in state 0 with kind 5 and weight 0.5 leaves pKind 5 and pScore
				// 0.5 and returns a slot carrying this manager's priority.
				e = unit.buildEvent(descriptor, pKind, pScore);
				bestKind = pKind[0];
				bestWeight = pScore[0];
			} else {
				bestKind = 0;
				bestWeight = 0;
			}
		}
		pKind[0] = bestKind;
		pScore[0] = bestWeight;
		return e;
	}

	protected boolean dispatchEvent(AppScreen screen, AdvertView view) {
		// Precondition: the x of the view's slot must match a unit held by this manager.
		AdUnit unit = findUnit(view.getSlot().getX());
		return unit.tryShow(screen, view);
	}

	protected boolean canDispatchEvent(AppScreen screen, AdvertView view) {
		AdUnit unit = findUnit(view.getSlot().getX());
		return unit.tryHide(screen, view);
	}

	public final boolean hasListeners() {
		return listeners.getSize() > 0;
	}

	public void addListener(AdUnit listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(AdUnit listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	protected final boolean hasActiveUnit() {
		int i, count;
		count = units.getSize();
		for (i = 0; i < count; i++) {
			// With the base AdUnit, status 2 is both the initial and the closed status, so this is
			// true once any unit has loaded or shown without closing; no units gives false.
			if (((AdUnit) units.elementAt(i)).getStatus() != 2) {
				return true;
			}
		}
		return false;
	}

	protected void notifyState(AdUnit unit, boolean isShown) {
		if (owner != null) {
			owner.onSlotChanged(this, unit, isShown);
		}
	}

	protected void updateUnits(AppScreen screen, PairSet queue) {
		int count = units.getSize();
		for (int i = 0; i < count; i++) {
			((AdUnit) units.elementAt(i)).onUpdate(screen, queue);
		}
	}

	@Override
	public final void visit(ResourceBank bank, AppScreen owner) {
		// A fresh queue is made for each visit and handed to the host's bindBank; the owner
		// parameter here shadows the owner field.
		PairSet queue = new PairSet(16, 16);
		host.bindBank(bank, queue);
		ResourceUtil.notifyEach(bank, units, owner);
	}

	@Override
	public void onBankChanged(ResourceBank bank) {
		host.onBankChanged(bank);
		ResourceUtil.runEach(bank, units);
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public final int getPriority() {
		return priority;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public final int getTag() {
		return tag;
	}

	@Override
	public void transformFromIndex(int index) {
	}

	public String formatName(int kind) {
		// describe in AdDescriptor puts this name first, e.g. format 1612 with a 320 by 50 region
		// and no screen name gives "INTERSTITIAL 320:50".
		switch (kind) {
		case 1613:
			return "BANNER";
		case 1612:
			return "INTERSTITIAL";
		case 1611:
			return "INTERSTITIAL_VIDEO";
		case 1610:
			return "REWARDED_VIDEO";
		case -1:
			return "INVALID";
		default:
			return "UNKNOWN";
		}
	}

	public void onStart() {
	}

	public void onStop() {
	}

	protected void onRelease() {
	}

	public void onReset() {
	}

	public boolean isDone() {
		return false;
	}
}
