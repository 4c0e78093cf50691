/*
 * Launcher whose ammo is mounted on a ControlledVehicle platform kept as child 3, with optional
 * display nodes as children 2 and 4. State 100 waits until the elapsed time reaches the timer and
 * no scene slots are active, then moves to 101, which activates the platform and, through the base
 * class, mounts ammo again. While in 101, each tick sets the platform radius from where the root
 * node lies along the scene's track segment. Entering state 0 or 100 clears the launch info
 * segments, and an empty segment count is what isReady reports as not ready.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.scene.SceneNode;

public class TimedLauncher extends Launcher {
	/**
	 * Delay that state 100 waits for: 0 for a first load and 2000 for a reload after a launch.
	 */
	private int timer;

	public TimedLauncher(SpriteLayerBase model, SpriteState handle) {
		super(model, 20020, 0, handle);
		initChildrenWithFlag(5, false);
		// The platform is looked up by 20021 and stored as child 3, then starts with nothing
		// mounted (its ammo slot, child 1, holds the loaded ammo, never the launcher itself).
		ControlledVehicle vehicle = (ControlledVehicle)model.createSpriteForMode(20021);
		setChild(3, vehicle);
		vehicle.mountTarget(null);
	}
		
	public TimedLauncher(SpriteLayerBase model, SpriteState handle, SceneNode node1, SceneNode node2) {
		this(model, handle);
		// This constructor changes flags in word 2 and adds the two display nodes. onAttach
		// resolves child 2 and onDetach resolves child 4.
		removeFlagsAt(2, 512);
		addFlagsAt(2, 256);
		addFlagsAt(2, 128);
		setChild(2, node1);
		setChild(4, node2);
	}
	
	public TimedLauncher(TimedLauncher source) {
		super(source);
		timer = source.timer;
	}

	@Override
	public Object copy() {
		return new TimedLauncher(this);
	}

	protected final ControlledVehicle getPlatform() {
		return (ControlledVehicle)getChild(3);
	}
	
	public void setAimPoint(float x, float y) {
		getPlatform().getValidTransform().setPosition(x, y, 0);
	}
	
	@Override
	public void scheduleLoad() {
		super.scheduleLoad();
		// The timer is set after super.scheduleLoad has changed the state. onKindSet reads it only
		// on later ticks, so a first load proceeds as soon as no slots are active.
		timer = 0;
	}
	
	@Override
	protected void scheduleReload() {
		super.scheduleReload();
		// After a launch, state 100 holds until getElapsed reaches 2000.
		timer = 2000;
	}
	
	@Override
	protected TargetActor attachAmmo(TargetActor ammo) {
		return getPlatform().mountTarget(ammo);
	}

	@Override
	public final TargetActor getCurrentAmmo() {
		return getPlatform().getLabels();
	}
	
	@Override
	public boolean isReady() {
		// Ready means the launch info has at least one segment. Entering state 0 or 100 sets this
		// count back to 0.
		return getLaunchInfo().getSegmentCount() > 0;
	}

	@Override
	public void clearAmmo() {
		super.clearAmmo();
		getPlatform().setMounted(false);
	}
	
	@Override
	public void clearIfLoaded() {
		if (isReady() == false) {
			// A launcher that is not ready has its platform timer reset. The base clearIfLoaded
			// then clears ammo only when the launcher is ready.
			getPlatform().resetTimer();
		}
		super.clearIfLoaded();
	}

	@Override
	public final int getAmmoState() {
		return getPlatform().getTimer();
	}
	
	@Override
	protected void onStateChanged(int oldState, int newState) {
		super.onStateChanged(oldState, newState);
		switch (newState) {
		case 0:
		case 100:
			getLaunchInfo().setSegmentCount(0);
			getPlatform().setActive(false);
			break;
		case 101:
			getPlatform().setActive(true);
			break;
		}
	}
	
	@Override
	protected void onKindSet(int state) {
		super.onKindSet(state);
		BattleScene game = (BattleScene)getBody();
		switch (this.state) {
		case 100:
			// Both conditions must hold at once: the delay has passed and the scene has no active
			// slots.
			if (getElapsed() >= timer)
				if (game.countActiveSlots() == 0)
					setState(101);
			break;
		case 101:
			TrackSegment segment = (TrackSegment)game.getBodyConfig();
			// The root's z component is offset by the segment start to give a track position. A
			// ratio of 3 with a start vector of length 6 sets the radius to 0.5.
			float x = game.getRootNode().getTransform().getComponent(2) - segment.getOffsetX();
			float ratio = segment.ratioAt(x);
			getPlatform().setRadius(ratio / segment.getStart().length());
			break;
		}
	}
	
	@Override
	public void setActive(boolean enable) {
		getPlatform().setActive(enable);
	}
	
	@Override
	protected void onAttach(ObjectArray host) {
		super.onAttach(host);
		ControlledVehicle platform = getPlatform();
		SceneNode display = this.getChild(2);
		// Attaching collects the platform's parts and resolves display child 2, while detaching
		// collects its extras and resolves child 4. Either node may be absent.
		if (platform != null)
			platform.collectParts(host);
		if (display != null)
			LayoutUtil.resolveFrom(display, host);
	}
	
	@Override
	protected void onDetach(ObjectArray host) {
		super.onDetach(host);
		ControlledVehicle platform = getPlatform();
		SceneNode display = this.getChild(4);
		if (platform != null)
			platform.collectExtra(host);
		if (display != null)
			LayoutUtil.resolveFrom(display, host);
	}
	
}
