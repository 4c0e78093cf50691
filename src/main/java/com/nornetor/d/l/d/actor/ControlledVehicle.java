/*
 * A scene node that holds a launchable target in child slot 1 and lets the player aim and fire it
 * with pointer gestures or keys. setNode sorts incoming events: a pointer event stores aimVector,
 * and either fires at once (index 32) or sets turning so the next onKindSet aims there; key events
 * start, check and clear the timer that decides between toggling the mount and firing. onKindSet
 * runs with elapsed time, advances the timer, steers heading and throttle from held keys and
 * re-aims. Every aim ends in applyMotion, which either launches through the parent TimedLauncher
 * or previews the target's position, trail and launch info.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.audio.ChannelTracker;
import com.nornetor.d.pool.Poolable;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.InputManager;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.al.b.events.DelayedEvent;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.actor.BaseBody;
import com.nornetor.actor.SceneNode;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;

public class ControlledVehicle extends SceneNode {

	/** The base bounding box. */
	private BoundingBox2	bounds	= new BoundingBox2(), hitBox = new BoundingBox2();
	/** Used to record most recent touch point. */
	private Vector3				aimVector = new Vector3();
	/** Elapsed time; Integer.MIN_VALUE while the timer is off. */
	private int						timer;
	/** Whether the mounted target is being aimed. */
	private boolean				mounted;
	/** Aim strength applied by the last update. */
	private float					lastSpeed;

	/**
	 * Aim angle in radians, passed to cos/sin in computeTargetAt; it is cleared to 0 together with
	 * throttle after each launch.
	 */
	private float					heading;
	/**
	 * Aim strength, kept in 0..1 by the clamps in onKindSet.
	 */
	private float					throttle;
	/**
	 * Set when a pointer moved aimVector without firing; onKindSet consumes it once and clears it.
	 */
	private boolean				turning;
	/**
	 * Tracks the channel of the aiming sound; tick() is called whenever the mount changes or a
	 * shot is taken.
	 */
	private final ChannelTracker soundTimer = new ChannelTracker();

	/*********************************************************************/
	public ControlledVehicle(ControlledVehicle source) {
		super(source);
		mounted = source.mounted;
		// A copy starts with the timer off, so a pending key hold does not carry over.
		resetTimer();
	}

	public ControlledVehicle(SpriteLayerBase context, SpriteState material) {
		super(context, 20021, 0, material);

		addFlagsAt(2, 256);
		addFlagsAt(2, 260);

		initChildrenWithFlag(getMountSlot(), false);

		BaseBody body = getBody();
		// Half-side of a square entry box centered on the node, 35 units across; with unit size 2,
		// size is 35 and the box spans -35..35.
		float size = (body.getUnitSize() * 35 / 2);

		setEntry(new BoundingBox2(-size, -size, size, size));
		boolean simpleHelpers = context.getContext().getInputManager().hasAnyFlag(1);
		getDefaultComponent().setLayer(simpleHelpers ? 7152 : 7167);

		resetTimer();
	}

	@Override
	public Object copy() {
		return new ControlledVehicle(this);
	}

	/**
	 * Every aiming path does nothing, or returns early, while this slot is empty.
	 */
	protected final TargetActor getLabels() {
		return (TargetActor)getChild(1);
	}

	/**
	 * @param target the new child.
	 * @return the old child.
	 */
	TargetActor mountTarget(TargetActor target) {
		// Swapping the child also drops the previous aim strength and sound state, so a new target
		// starts unaimed.
		TargetActor oldChild = (TargetActor)setChild(1, target);

		lastSpeed = 0;
		soundTimer.tick();

		BaseBody body = getBody();

		if (target != null) {
			Transform localXform = getTransform().obtain(1);

			target.refreshBounds();
			target.getValidTransform().setScaleComponent(2, 0);

			BoundingBox bounds = target.getBounds();
			Vector3 v1 = Vector3.obtain();

			transferTo(body, localXform);

			v1.setZero();
			localXform.addVector(v1, 1);

			// The transform slot must be released with the same index it was obtained with, before
			// the hit query.
			localXform.release(1);

			// The query radius is 85% of the target's larger side; a 40 by 20 target gives 34.
			float size = Math.max(bounds.getWidth(), bounds.getHeight()) * 0.85f;
			body.findHit(v1, size, 20008, null);

			Vector3.release();
		}
		else {
			// Float.MAX_VALUE as the scale tells updateTrail to clear the trail without redrawing
			// it.
			updateTrail(Vector3.ZERO, Vector3.origin, Float.MAX_VALUE);
			getDriveState().getLaunchInfo().configure(target, body, Vector3.ZERO, Vector3.origin,  0, 0);
		}

		return oldChild;
	}

	/********************************************************************************/
	private TimedLauncher getDriveState() {
		// The node must sit directly under a TimedLauncher; the cast fails otherwise.
		return (TimedLauncher)parent;
	}
	@Override
	public void setNode(Poolable event) {
		BattleScene scene = (BattleScene)getBody();

		// Events already pooled, and all events while the scene has observers, are ignored.
		if (!event.pooled && !scene.hasObservers()) {
			if (event instanceof GestureEvent) {
				Pointer pointer = ((GestureEvent)event).getPointer();

				if (mounted) {
					if (getLabels() == null)
						return;
					pointer.applyTo(aimVector);
					aimVector.z = (scene.getDepth());

					// Index 32 fires toward the pointer at once; other gesture indices only
					// preview on the next update.
					if (event.index == 32) {
						computeTarget(true, aimVector);
						turning = false;
					}
					else {
						// applied on the next update
						turning = true;
					}

					event.setData(this);
				} else if (event.index == 16) {
					pointer.markEnded();
					pointer.setLocked(true);
					event.setData(this);
				}
			} else if (event instanceof DelayedEvent) {
				DelayedEvent delayedEvent = (DelayedEvent)event;

				if (event.index == 1) {
					if (delayedEvent.keyCode == 65540) {
						if (!scene.getAmmoRack().hasMount()) {
							timer = 0;
							event.setData(this);
						}
					} else if (delayedEvent.keyCode == 65541 && mounted) {
						aimAhead();
						setMounted(false);
						event.setData(this);
					}
				} else if (event.index == 2 && delayedEvent.keyCode == 65540) {
					// MIN_VALUE means no hold was started. A hold shorter than getMaxEvents
					// toggles or fires, and a longer one releases with zero strength; for example,
					// with a maximum of 300, a timer of 120 mounts.
					if (timer != Integer.MIN_VALUE) {
						if (timer < delayedEvent.getManager().getMaxEvents()) {
							if (mounted)
								aimAtHeading();
							else {
								setMounted(true);
								computeTargetAt(false, heading, throttle);
							}
						} else if (mounted) {
							aimAhead();
							setMounted(false);
						}

						resetTimer();
					}

					event.setData(this);
				}

				// While mounted, any key that codeToIndex maps is recorded on the event as well.
				if (mounted && !event.pooled) {
					if (InputManager.codeToIndex(delayedEvent.keyCode) != -1) {
						event.setData(this);
					}
				}
			}
		}
	}

	/********************************************************************************/
	private TargetActor	computeTarget(boolean shoot, Vector3 vec3) {
		// Strength is the distance divided by ten body units, capped at 1; with unit size 4, a
		// distance of 20 gives 0.5. A zero distance leaves the direction at zero and the strength
		// at 0.
		Vector3 v3 = Vector3.obtain();
		Vector3 v2_0 = Vector3.obtain();
		getWorldTransform().getVector(v2_0);
		// direction
		v3.setDifference(v2_0, vec3);

		// vector from sprite to point or clicked location
		float length = v3.length();
		// magnitude.
		float scale = Math.min(1, length / (getBody().getUnitSize() * 10));

		if (length > 0)
			v3.scale(1/length);

		TargetActor target = applyMotion(shoot, v3, scale);

		// Releases both vectors obtained above; the count must match the obtains.
		Vector3.releaseAll(2);

		return target;
	}
	/**
	 * v2 is the node position moved against diff by five units times scale, and the speed is the
	 * launcher angle times scale times the target's filter factor.
	 */
	private TargetActor applyMotion(boolean shoot, Vector3 diff, float scale) {
		TargetActor target = null;
		BattleScene scene = (BattleScene)getBody();
		TargetActor aim = getLabels();

		if (aim != null) {
			Vector3 v2_0 = Vector3.obtain();
			Vector3 v2 = Vector3.obtain();
			Rider am;
			float ammoSpeed, finalScale;

			getWorldTransform().getVector(v2_0);
			TimedLauncher ds = getDriveState();
			// computing v2 as their offset
			ammoSpeed = ds.getAngle();
			finalScale = scene.getUnitSize() * 5 * scale;
			ammoSpeed = ammoSpeed * scale * aim.getFilter().getFactor();
			v2.set(v2_0);
			v2.add(-diff.x * finalScale, -diff.y * finalScale, 0);

			// offset is now the position
			Vector3 displacement = Vector3.obtain();
			RibbonEmitter launchInfo = ds.getLaunchInfo();

			displacement.set(v2);
			displacement.subtract(v2_0);

			if (shoot) {
				soundTimer.tick();

				if (scale >= 0.3f) {
					// The rack takes the shot only when the aim is a MovingUnit that can act, the
					// mode is 1 and the rack has no mount; otherwise am is null and the launcher
					// fires.
					if (!(aim instanceof MovingUnit) || !((MovingUnit)aim).canAct() || scene.getConfig().getMode() != 1
							|| (am = scene.getAmmoRack()).hasMount())
						am = null;

					if (am == null) {
						target = ds.launch(v2, diff, ammoSpeed);
						heading = throttle = 0;
					}
					else {
						am.mountOn(this, v2);
					}
				}
				else {
					// Below 0.3 strength nothing is launched and the loaded ammo is cleared.
					ds.clearAmmo();
				}
			} else {
				Transform transformer = aim.getValidTransform();
				SpeedLimitedBody def = (SpeedLimitedBody)aim.getDef();

				transformer.setPositionVector(displacement);

				// A limit of 1E06F means no fixed facing; otherwise the rotation follows the aim
				// angle minus the limit.
				if (def.hasLimit() && def.limit != 1E06F) {
					float h = MathUtil.atan2Degrees(diff.x, diff.y) - def.limit;

					transformer.setScaleComponent(2, h);
				}

				markDirty();	// always updated

				// The sound starts when strength rises while it is silent, and stops when strength
				// falls while it plays.
				if (!soundTimer.isActive()) {
					if (scale > lastSpeed)
						scene.getSoundManager().playSlotAt(2, -1, 2, false, null, soundTimer);
				} else if (soundTimer.isActive()) {
					if (scale < lastSpeed)
						soundTimer.tick();
				}

				updateTrail(displacement, diff, finalScale);

				launchInfo.configure(aim, scene, v2, diff, ammoSpeed, ds.getMode());
				lastSpeed = scale;
			}

			// Three vectors were obtained in this branch: v2_0, v2 and displacement.
			Vector3.releaseAll(3);
		}

		return target;
	}
	protected TargetActor chooseAim(boolean shoot) {
		return shoot ? aimAtHeading() : aimAhead();
	}
	/** Launches along the current heading with no strength. */
	private TargetActor	aimAhead() {
		// With strength 0 the scale is below 0.3, so this clears the ammo and returns null instead
		// of launching.
		return computeTargetAt(true, heading, 0);
	}

	/** Launches along the current heading and throttle; unmounts when something was launched. */
	private TargetActor	aimAtHeading() {
		TargetActor actor = computeTargetAt(true, heading, throttle);

		if (actor != null)
			setMounted(false);

		return actor;
	}

	private TargetActor computeTargetAt(boolean shoot, float angle, float strength) {
		Vector3 diff = Vector3.obtain();

		// Heading 0 gives direction (1, 0); heading pi/2 gives (0, 1).
		diff.x = (float)Math.cos(angle);
		diff.y = (float)Math.sin(angle);
		diff.z = 0;

		TargetActor target = applyMotion(shoot, diff, strength);

		Vector3.release();

		return target;
	}

	/********************************************************************************/
	@Override
	protected void onKindSet(int elapsedMillis) {
		super.onKindSet(elapsedMillis);

		if (mounted) {
			BattleScene scene = (BattleScene)getBody();

			// A hold reaching the scene's max score forces a zero-strength release and unmounts.
			if ( timer != Integer.MIN_VALUE && timer >= scene.getMaxScore() ) {
				aimAhead();
				setMounted(false);
			}
			else if (turning) {
				computeTarget(false, aimVector);
				turning = false;
			}
			else {
				if (!scene.getAmmoRack().hasMount()) {
					InputManager input = InputManager.getInstance();
					// Steps scale with 16 ms frames: 32 ms gives unit 2, so the throttle moves
					// 0.03.
					float unit = (float)elapsedMillis / 16;
					float dThrottle = 0.015f * unit;
					float dHeading = unit * 0.012566371f;

					if (input.isKeyDown(65538))
						throttle = Math.min(throttle + dThrottle, 1);
					else if (input.isKeyDown(65539))
						throttle = Math.max(throttle - dThrottle, 0);

					if (input.isKeyDown(65536))
						heading = heading - dHeading;
					else if (input.isKeyDown(65537))
						heading = heading + dHeading;
				}

				computeTargetAt(false, heading, throttle);
			}
		}

		// The timer counts only while it is running, never from MIN_VALUE.
		if (timer != Integer.MIN_VALUE)
			timer = timer + elapsedMillis;
	}

	protected void setActive(boolean state) {
		// The shot's node becomes the focused (active) node of its owner while mounted, so the
		// remote's keys reach it; unmounted, it gives the focus up.
		if (state) peekComponent().activateOwner(); else peekComponent().deactivateNow();

		if (!state) {
			TargetActor labels = getLabels();

			if (labels != null)
				labels.getValidTransform().push();
		}
	}
	@Override
	public int countAccepts(com.nornetor.d.scene.SceneNode source, int eventId) {
		if (eventId == 3)
			setMounted(true);
		else if (eventId == 4)
			setMounted(false);

		return 1;
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox previous, BoundingBox new1) {
		// With no target there are no bounds; otherwise the current hit box is used.
		TargetActor thang = getLabels();

		if (thang == null)
			return null;

		new1.setFromRect(hitBox);

		return new1;
	}
	protected void collectParts(ObjectArray partStack) {
	}
	protected void collectExtra(ObjectArray partStack) {
	}
	/**
	 * Acts only on a real change. Unmounting pushes the target's transform, and mounting plays a
	 * sound. Both the target, if it listens, and the scene are notified, then the strength,
	 * turning flag, timer and sound are reset.
	 */
	void setMounted(boolean state) {
		if (mounted != state) {
			mounted = state;

			TargetActor thang = getLabels();

			if (thang != null) {
				TimedLauncher parent = getDriveState();

				if (!state)
					thang.getValidTransform().push();
				else
					getBody().getSoundManager().playSoundDefault(25);

				if (thang instanceof LaunchListener)
					((LaunchListener)thang).onUnloaded(parent, thang, state);

				((BattleScene)getBody()).onUnloaded(parent, thang, state);
			}

			lastSpeed = 0;
			turning = false;

			resetTimer();

			soundTimer.tick();
		}
	}

	/**
	 * Sets the base bounds and resets the hit box to them.
	 */
	public void setEntry(BoundingBox2 rect) {
		this.bounds.setFromBox(rect);
		hitBox.setFromBox(this.bounds);
	}
	/**
	 * Resets the hit box to the base bounds scaled by the given factor.
	 */
	protected void setRadius(float max) {
		// Starts from the base bounds each call, so scales never compound: calling twice with 2
		// still gives twice the base size.
		hitBox.setFromBox(bounds);
		hitBox.scale(max,max);

		markDirty();
		refreshBounds();
	}
	@Override
	public boolean acceptsIndex(int _type) {
		return _type == 3 || _type == 4;
	}
	/**
	 * Hook for drawing a trail; a finalScale of Float.MAX_VALUE means only clear it.
	 */
	protected void updateTrail(Vector3 displacement, Vector3 diff, float finalScale) {
	}
	protected void attachTo(Launcher board) {
	}
	protected int getMountSlot() {
		return 2;
	}
	protected void resetTimer() {
		this.timer = Integer.MIN_VALUE;
	}
	public final int getTimer() {
		// Reads MIN_VALUE while mounted, so callers see no hold in progress.
		return mounted ? Integer.MIN_VALUE : timer;
	}
}
