/*
 * Carries a hat and two tools as separate actors on a WalkingMachine frame, and updates that frame
 * whenever it is itself updated. Parts live in fields and are attached to the body's physics layer
 * only while a physics scene is present, and applyScene attaches stored parts once a scene
 * arrives. Setting a tool also builds a motion joint between this actor and the tool. Parts are
 * saved and loaded under the hat, toolL and toolR keys.
 */
package com.game.battle.machines;

import com.nornetor.actor.BaseBody;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.actor.PlainTarget;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.scene2.MotionDriver;
import com.nornetor.d.q.scene2.Scene;

public class ToolCarrier extends PlainTarget {

	/**
	 * In each two-name declaration only the second variable is initialised, so hatOffsetX,
	 * holdOffsetX and handleOffsetX are 0.
	 */
	protected static float hatOffsetX, hatOffsetY = 2.0f;
	protected static float holdOffsetX, holdOffsetY = 1.05f;
	protected static float handleOffsetX, handleOffsetY = 0.725f;
	/**
	 * WalkingMachine also reads these to place its arm layers, so changing them moves the drawn
	 * arms too.
	 */
	protected static float armSpreadX = 0.5f;
	protected static float armSpreadY = 0.45f;
	protected static float armSwing = 0.8f;
	protected static float armAngle = 0.0f;

	MotionDriver toolLeftJoint, toolRightJoint;
	private TargetActor hat;
	private TargetActor toolLeft, toolRight;

	public ToolCarrier(GameEntityFactory g, int tbx, int tby, SpriteState model,
			WalkingMachine body_) {
		super(g, tbx, tby, model, body_);
	}

	public ToolCarrier(ToolCarrier t) {
		super(t);
		hat = (TargetActor) ObjectArrayUtil.copy(t.hat);
		toolLeft = (TargetActor) ObjectArrayUtil.copy(t.toolLeft);
		toolRight = (TargetActor) ObjectArrayUtil.copy(t.toolRight);
	}

	@Override
	public Object copy() {
		return new ToolCarrier(this);
	}

	private WalkingMachine getRobot() {
		return (WalkingMachine) getCurrentFrame();
	}

	// The body is only updated while a physics scene is attached.
	private TargetActor swapPart(TargetActor o, TargetActor n) {
		// With no physics scene the new part is only stored. applyScene attaches it later.
		final BaseBody b = getBody();
		final SceneNode ed = b.getPhysicsLayer();
		Scene bs = getFilter().getTarget();
		// Returns n either way, so the caller's field always takes the new part even when nothing
		// is attached.
		if (o != null && bs != null)
			b.reattachChild(ed, o);
		if (n != null && bs != null)
			b.attach(ed, n);
		return n;
	}

	public void setHat(TargetActor a) {
		hat = swapPart(hat, a);
	}

	public TargetActor getHat() {
		return hat;
	}

	/**
	 * Index 0 sets the left tool and any other index sets the right one. The right joint mirrors
	 * the left: spread and swing are negated, limits run from -0.5235988 to 0 instead of 0 to
	 * 0.5235988, and the final motion argument is 0 instead of 1. A null tool leaves the old joint
	 * field as it was.
	 */
	public void setTool(int idx, TargetActor a) {
		if (idx == 0) {
			toolLeft = swapPart(toolLeft, a);
			if (a != null) {
				toolLeftJoint = getWorld().createLinear(getFilter(), a.getFilter(),
						-armSpreadX, armSpreadY,
						armSwing, armAngle);
				toolLeftJoint.enableLimits(-0.0f, 0.5235988f);
				toolLeftJoint.startMotionDirected(0.7853982f, 3.0f, 1);
				toolLeftJoint.setActive(true);
			}
		} else {
			toolRight = swapPart(toolRight, a);
			if (a != null) {
				toolRightJoint = getWorld().createLinear(getFilter(), a.getFilter(),
						armSpreadX, armSpreadY,
						-armSwing, armAngle);
				toolRightJoint.enableLimits(-0.5235988f, 0.0f);
				toolRightJoint.startMotionDirected(0.7853982f, 3.0f, 0);
				toolRightJoint.setActive(true);
			}
		}
	}

	public TargetActor getTool(int idx) {
		return idx == 0 ? toolLeft : toolRight;
	}

	@Override
	protected void applyScene(Scene s) {
		super.applyScene(s);
		if (s != null) {
			final BaseBody b = getBody();
			final SceneNode ed = b.getPhysicsLayer();
			if (hat != null) {
				// The hat's transform is combined with this actor's and shifted by hatOffsetX and
				// hatOffsetY (0 and 2.0). The walking machine then takes off its held tool.
				final Transform t = hat.getTransform();
				t.concat(getTransform());
				t.translateVector(0, hatOffsetX, hatOffsetY, 0);
				b.attach(ed, hat);
				getRobot().setHolding(false);
			}
			if (toolLeft != null)
				b.attach(ed, toolLeft);
			if (toolRight != null)
				b.attach(ed, toolRight);
		}
	}

	@Override
	public void update(float elapsed, float speedLS, float speedAxisY) {
		super.update(elapsed, speedLS, speedAxisY);
		getRobot().update(elapsed, speedLS, speedAxisY);
	}

	@Override
	public void writeProperties(PropertyAccessor w) {
		super.writeProperties(w);
		final GameEntityFactory g = getTitle();
		if (hat != null)
			g.saveEntity(w, "hat", hat);
		if (toolLeft != null)
			g.saveEntity(w, "toolL", toolLeft);
		if (toolRight != null)
			g.saveEntity(w, "toolR", toolRight);
	}

	@Override
	public void readProperties(PropertyReader r) {
		super.readProperties(r);
		final GameEntityFactory g = getTitle();
		// Loading goes through setHat and setTool, so tool joints are rebuilt, and parts attach at
		// once only if a scene is already present.
		setHat((TargetActor) g.loadEntity(r, "hat", 1));
		setTool(0, (TargetActor) g.loadEntity(r, "toolL", 1));
		setTool(1, (TargetActor) g.loadEntity(r, "toolR", 1));
	}

	@Override
	protected void onKindSet(int flg) {
		super.onKindSet(flg);
		if (toolLeftJoint != null)
			toolLeftJoint.clampVelocity();
		if (toolRightJoint != null)
			toolRightJoint.clampVelocity();
	}
}
