package com.nornetor.d.l.d.actor;

import com.nornetor.actor.ProjectedNode;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.Pointer;

/**
 * Root sprite of the battle (type 106): the camera view that runs along the battle's track, which
 * the player drags and flings. Its states are 100 at rest for the player, 101 following the flung
 * ammo, 102 moving to the far end of the track, 103 held (CameraView drops queued moves), 104
 * returning to the launcher, 105 following a drag, 106 gliding after a fling and 107 flying to the
 * point given to beginFlingTo. The player holds the view in 100, 105 and 106.
 */
public class DragFlingSprite extends ProjectedNode implements LoadListener, LaunchListener {
	/**
	 * Share of the distance to the goal covered per second in 101, 102, 104 and 107.
	 */
	private static final float APPROACH_RATE = 4.0f;
	/**
	 * Share of the glide speed lost per second in 106.
	 */
	private static final float GLIDE_FRICTION = 3.0f;
	/**
	 * World distance at which the goal counts as reached, and glide speed per second at which a
	 * glide ends.
	 */
	private static final float ARRIVED = 0.5f;

	private final float[] pointerDelta = new float[2];
	private final Vector3 goal = new Vector3();
	private TargetActor followed;
	private float glideSpeed;
	private float range;

	public DragFlingSprite(SpriteLayerBase model, int typeId, int variant) {
		super(model, typeId, variant);
	}

	/**
	 * Sets the farthest a fling glides, in world units.
	 */
	public void setRange(float range) {
		this.range = range;
	}

	/**
	 * Lets the pointer gestures reach the sprite: press 16, release 32 and drag 128 among them.
	 */
	public void initDrag() {
		Node n = getDefaultComponent();
		n.setFlagFromBool(true);
		n.setLayer(944);
	}

	/**
	 * Flies the view to target unless the player is dragging it.
	 *
	 * @return true when the flight began
	 */
	public boolean beginFlingTo(Vector3 target) {
		if (getState() == 105)
			return false;
		setGoal(target.x);
		return setState(107);
	}

	private TrackSegment getTrack() {
		return (TrackSegment)getTitle();
	}

	private boolean isPlayerHeld() {
		int state = getState();
		return state == 100 || state == 105 || state == 106;
	}

	/**
	 * The goal is x on the track, clamped as the view itself is.
	 */
	private void setGoal(float x) {
		getTransform().getVector(goal);
		goal.x = x;
		onDraw(goal);
	}

	/**
	 * Moves toward the goal; true once it is reached.
	 */
	private boolean approach(float secs) {
		float dx = goal.x - getTransform().getComponent(0);
		if (Math.abs(dx) <= ARRIVED)
			return true;
		translate(dx * Math.min(1, APPROACH_RATE * secs), 0, 0);
		return false;
	}

	/**
	 * Brings the launcher into view, unless the player is dragging.
	 */
	private void showLauncher() {
		int state = getState();
		if (state == 100 || state == 106)
			setState(104);
	}

	@Override
	protected void onDraw(Vector3 position) {
		// The view stays on the track between its end points, at the track's height and depth.
		getTrack().clampTo(position, true, false, true, false);
	}

	@Override
	public void setNode(Poolable event) {
		// Only gestures, and only while the player holds the view.
		if (event.pooled || !(event instanceof GestureEvent) || !isPlayerHeld())
			return;
		Pointer pointer = ((GestureEvent)event).getPointer();
		switch (event.index) {
		case 16:
			setState(105);
			event.setData(this);
			break;
		case 128:
			// The world follows the pointer, so the view moves against it.
			if (getState() == 105 && pointer.getDisplacement(pointerDelta)) {
				pointer.toScreen(pointerDelta);
				translateBy(-getCamera().widthFactor(pointerDelta[0], getRange()), 0, 0);
				event.setData(this);
			}
			break;
		case 32:
			if (getState() == 105) {
				pointerDelta[0] = pointer.getVelocity(0);
				pointerDelta[1] = pointer.getVelocity(1);
				pointer.toScreen(pointerDelta);
				// A glide covers speed / GLIDE_FRICTION, so the speed is capped to glide at most
				// range.
				float maxSpeed = range * GLIDE_FRICTION;
				glideSpeed = Math.max(-maxSpeed, Math.min(maxSpeed,
						-getCamera().widthFactor(pointerDelta[0], getRange())));
				setState(106);
				event.setData(this);
			}
			break;
		}
	}

	@Override
	protected void onStateChanged(int oldState, int newState) {
		super.onStateChanged(oldState, newState);
		BattleScene scene = (BattleScene)getScene();
		switch (newState) {
		case 102: {
			// The end of the track farther from the launcher.
			float x = scene.getFirstLauncher().getTransform().getComponent(0);
			TrackSegment track = getTrack();
			float start = track.getStart().x, end = track.getEnd().x;
			setGoal(Math.abs(start - x) > Math.abs(end - x) ? start : end);
			break;
		}
		case 104:
			setGoal(scene.getFirstLauncher().getTransform().getComponent(0));
			break;
		case 105:
			glideSpeed = 0;
			break;
		}
	}

	@Override
	protected void onKindSet(int elapsed) {
		super.onKindSet(elapsed);
		float secs = elapsed / 1000f;
		switch (getState()) {
		case 101:
			// The view leads with the ammo while the battle holds it as a flung slot, and then
			// holds.
			if (followed != null && ((BattleScene)getScene()).hasSlot(followed)) {
				Vector3 at = Vector3.obtain();
				followed.getWorldTransform().getVector(at);
				setGoal(at.x);
				Vector3.release();
				approach(secs);
			}
			break;
		case 102:
		case 107:
			if (approach(secs))
				setState(103);
			break;
		case 104:
			if (approach(secs))
				setState(100);
			break;
		case 106:
			translate(glideSpeed * secs, 0, 0);
			glideSpeed -= glideSpeed * Math.min(1, GLIDE_FRICTION * secs);
			if (Math.abs(glideSpeed) <= ARRIVED)
				setState(100);
			break;
		}
	}

	@Override
	public boolean canChange(LoadContext context, int oldState, int newState) {
		return true;
	}

	/**
	 * The battle's result phases, 102 and 105, take the view from the player.
	 */
	@Override
	public void onChanged(LoadContext context, int oldState, int newState) {
		if ((newState == 102 || newState == 105) && isPlayerHeld())
			setState(103);
	}

	@Override
	public void onBuilt(Launcher launcher) {
		// The launch is over: back to the launcher.
		followed = null;
		setState(104);
	}

	@Override
	public void onAmmoSelected(Launcher launcher, TargetActor actor) {
		showLauncher();
	}

	@Override
	public void onLaunched(Launcher launcher, TargetActor actor, Vector3 dir, float magnitude) {
		followed = actor;
		setState(101);
	}

	@Override
	public void onLoaded(Launcher launcher, TargetActor actor, boolean automatic) {
		showLauncher();
	}

	@Override
	public void onUnloaded(Launcher launcher, TargetActor actor, boolean automatic) {
		showLauncher();
	}
}
