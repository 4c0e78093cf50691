/*
 * Draws a walking machine in five child slots: the tank at 0, left and right arm layers at 1 and
 * 2, a side layer at 3, and at 4 a node holding the arm joint and the tank bottom. Frame indices
 * scale with getY(). onKindSet rotates the arm layers from the owning ToolCarrier's tool joints
 * and sways node 4.
 */
package com.game.battle.machines;

import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.n.texture.Renderable;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.game.blocks.ActivatableElement;

public class WalkingMachine extends ActivatableElement {

	private SceneNode savedTool;

	public WalkingMachine(BaseScene bs, int tbx, int tby, ImageLayer model, ImageLayer side,
			ImageLayer bottom, Joint arm, ImageLayer armLeft, ImageLayer armRight) {
		super(bs, tbx, tby);
		initChildrenWithFlag(5, false);

		final ImageLayer cmd, tank, tankC, hand, left, right;
		tank = model;
		tankC = bottom;
		hand = arm.getPart();
		left = armLeft;
		right = armRight;
		cmd = side;
		SceneNode ed = bs.createDefault(2);
		ed.addFlagsAt(2, 0x80);
		// Both positions read ToolCarrier's static offsets once, at construction.
		ed.getValidTransform().setPosition(ToolCarrier.holdOffsetX, ToolCarrier.holdOffsetY, 0);
		arm.getValidTransform().setPosition(ToolCarrier.handleOffsetX, ToolCarrier.handleOffsetY, 0);
		ed.setChild(0, arm);
		ed.setChild(1, tankC);
		left.getValidTransform().setPosition(-ToolCarrier.armSpreadX, ToolCarrier.armSpreadY, 0);
		right.getValidTransform().setPosition(ToolCarrier.armSpreadX, ToolCarrier.armSpreadY, 0);

		// With getY() of 2, the side layer starts at frame 4, the bottom at 8, and the hand and
		// both arms at 2.
		cmd.setIndex(getLabels());
		tankC.setIndex(getOffsetB());
		hand.setIndex(getOffsetC());
		left.setIndex(getOffsetD());
		right.setIndex(getOffsetD());

		setChild(0, tank);
		setChild(3, cmd);
		setChild(4, ed);
		setChild(1, left);
		setChild(2, right);
	}

	public WalkingMachine(WalkingMachine m) {
		super(m);
		savedTool = (SceneNode) ObjectArrayUtil.copy(m.savedTool);
	}

	@Override
	public Object copy() {
		return new WalkingMachine(this);
	}

	@Override
	public void dispose() {
		// A tool parked by setHolding(false) is put back on node 4 before disposal.
		if (savedTool != null)
			setHolding(true);
		super.dispose();
	}

	private int getLabels() {
		return getY() * 2;
	}

	private int getOffsetB() {
		return getY() * 4;
	}

	private int getOffsetC() {
		return getY() * 1;
	}

	private int getOffsetD() {
		return getY() * 1;
	}

	// Takes the held tool off the tank node, or puts a taken one back.
	protected void setHolding(boolean on) {
		if (on) {
			if (savedTool != null) {
				savedTool = getChild(4).setChild(0, savedTool);
				savedTool = null;
			}
		} else {
			// Parks only when nothing is parked yet, so repeated false calls keep the first
			// removed tool.
			if (savedTool == null)
				savedTool = getChild(4).setChild(0, null);
		}
	}

	@Override
	public void setActive(boolean a) {
		Renderable mech = (Renderable) getChild(4).getChild(1);
		// For getY() of 1, the bottom shows frame 4 or 5 for inactive or active, and 6 or 7 below
		// threshold.
		int idx = getOffsetB() + (a ? 1 : 0);
		mech.setIndex(!isBelowThreshold() ? idx : idx + 2);
	}

	@Override
	public void update(float elapsed, float speedLS, float speedAxisY) {
		super.update(elapsed, speedLS, speedAxisY);
		if (isBelowThreshold()) {
			Renderable cmd = (Renderable) getChild(3);
			Renderable mech = (Renderable) getChild(4).getChild(1);
			// Below threshold the side layer is forced to its base frame plus 1 and the bottom to
			// its base plus 2, and setIndex is skipped when getRows already matches.
			int i0 = getLabels() + 1;
			int i1 = getOffsetB() + 2;
			if (cmd.getRows() != i0)
				cmd.setIndex(i0);
			if (mech.getRows() != i1)
				mech.setIndex(i1);
		}
	}

	@Override
	protected void onKindSet(int flg) {
		super.onKindSet(flg);

		// getOwnerActor() must be a ToolCarrier, or this cast throws ClassCastException.
		ToolCarrier g = ((ToolCarrier) getOwnerActor());

		// the tank sways in a cycle of 1000 elapsed units
		float flex = (float) (getElapsed() % 1000) / 1000.0f;
		// flex runs from 0 to 0.999, so angle swings between about -0.1178 and 0.1178. At elapsed
		// 250, flex is 0.25 and angle is near 0.
		float angle = (float) Math.cos(flex * 6.2831855f) * 0.117809735f;

		// Each arm layer follows its tool joint's position, shifted by 1.2217305 in opposite
		// directions. Without a joint the left layer gets -0.0 and the right gets 0.0.
		if (g.toolLeftJoint != null)
			getChild(1).getValidTransform().setScaleComponent(2,
					g.toolLeftJoint.getPosition() - 1.2217305f);
		else
			getChild(1).getValidTransform().setScaleComponent(2, -0.0f);

		if (g.toolRightJoint != null)
			getChild(2).getValidTransform().setScaleComponent(2,
					g.toolRightJoint.getPosition() + 1.2217305f);
		else
			getChild(2).getValidTransform().setScaleComponent(2, 0.0f);
		getChild(4).getValidTransform().setScaleComponent(2, angle);

	}
}
