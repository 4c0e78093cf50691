/*
 * Named, flag-carrying component attached to an owner SceneNode. isReady reports the active flag.
 * transformFromIndex adds delta to counter, counts timer down and, when it runs out, sets active
 * to the visible flag. onTick runs only while active.
 */
package com.nornetor.d.scene;

import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.listeners.Readiness;

public abstract class NamedComponent extends FlagHolder implements Readiness,
		Copyable, IntListener {

	private final String name;

	private SceneNode owner;

	private boolean active = true;
	private int timer;
	private int counter;
	private boolean visible;

	public NamedComponent(String name) {
		this.name = name;
	}

	public NamedComponent() {
		this((String) null);
	}

	/**
	 * Copies only name and active; owner, timer, counter and visible start at their defaults.
	 */
	public NamedComponent(NamedComponent other) {
		super(other);
		this.name = other.name;
		this.active = other.active;
	}
	public final String getName() {
		return name;
	}

	public void setOwner(final SceneNode value) {
		owner = value;
	}

	public final SceneNode getOwner() {
		return owner;
	}
	public void setActive(final boolean value) {
		// counter is reset only when the flag actually flips, but timer is cleared on every call.
		if (active != value)
			counter = 0;
		active = value;
		timer = 0;
	}
	@Override
	public final boolean isReady() {
		return active;
	}
	@Override
	public void transformFromIndex(int delta) {
		counter += delta;
		// A timer of 0 means no countdown. Example: timer 5 with delta 3 leaves 2; a second delta
		// of 3 gives -1, so setActive(visible) runs and clears the timer.
		if (timer != 0) {
			timer -= delta;
			if (timer <= 0) {
				setActive(visible);
			}
		}
		if (active) onTick(delta);
	}
	protected void onTick(int delta) {}
}
