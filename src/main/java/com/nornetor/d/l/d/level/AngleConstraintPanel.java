/*
 * Edits a revolute joint's angle limits and motor, adding six controls after the controls the
 * superclass creates. onEnter recreates every control and fills it from the joint. canHandle
 * writes a control's current value back to the joint when the superclass has not already taken the
 * node. Angles and motor speed pass through setRadians on the way in and resolveParentLayer on the
 * way out, while torque is copied unchanged.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.d.aj.text.FloatRangeElement;
import com.nornetor.d.aj.text.PrefixedNameListElement;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.actor.BaseBody;
import com.nornetor.actor.RevoluteJointEntity;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.al.animation.StateNode;

public class AngleConstraintPanel extends PickAttachmentPanel
{
	private StateNode constrainedToggle;

	private StateNode minAngleSlider;
	private StateNode maxAngleSlider;
	private StateNode motorToggle;
	private StateNode motorSpeedSlider;
	private StateNode motorTorqueSlider;

	public AngleConstraintPanel(EntityFactory scene, int scale, int style, ItemState itemState)
	{
		super(scene, scale, style, itemState);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		StringTable strings = getApp().getStringTable();
		constrainedToggle = onRecycle(new PrefixedNameListElement(strings, new LiteralElement("Angle Constrained : %0"),
			codes));
		// With 361 values spread from -180 to 180, neighbouring values sit one unit apart.
		minAngleSlider = onRecycle(new FloatRangeElement("Angle Min : %0", -180, 180, 361));
		maxAngleSlider = onRecycle(new FloatRangeElement("Angle Max : %0", -180, 180, 361));

		motorToggle = onRecycle(new PrefixedNameListElement(strings, new LiteralElement("Motor enabled : %0"), codes));
		// 289 values over -720..720 gives steps of 5 (1440 / 288).
		motorSpeedSlider = onRecycle(new FloatRangeElement("Motor Speed (deg/s) : %0", -720, 720, 289));
		// The torque range grows with the scene's unit size: with a unit size of 2 it runs 0 to
		// 1000 over 501 values. The scene must be a BaseBody or the cast throws.
		float sizeFactor = ((BaseBody)getScene()).getUnitSize();
		motorTorqueSlider = onRecycle(new FloatRangeElement("Motor Torque Max : %0", 0 * sizeFactor, 500
			* sizeFactor, 501));
		RevoluteJointEntity entity = (RevoluteJointEntity)getLabels();
		// Controls are created even with no joint, so canHandle has nodes to compare against. They
		// are added to the panel only when a joint is present.
		if (entity != null)
		{
			// Toggles hold their state as size 1 or 0, and canHandle reads it back as getSize() !=
			// 0.
			constrainedToggle.setSize(entity.isAngleConstrained() ? 1 : 0);
			setRadians(minAngleSlider, entity.getAngleMin());
			setRadians(maxAngleSlider, entity.getAngleMax());
			add(constrainedToggle);
			add(minAngleSlider);
			add(maxAngleSlider);

			motorToggle.setSize(entity.isMotorEnabled() ? 1 : 0);
			setRadians(motorSpeedSlider, entity.getMotorSpeed());
			motorTorqueSlider.setValue(entity.getMotorTorque());
			add(motorToggle);
			add(motorSpeedSlider);
			add(motorTorqueSlider);
		}
	}

	@Override
	public boolean canHandle(SceneNode lowNode)
	{
		// The superclass handles its pick buttons first. Only nodes it declines are matched here,
		// by identity, against this panel's controls. The result tells the caller whether the node
		// was consumed.
		boolean flag = super.canHandle(lowNode);
		if (!flag)
		{
			RevoluteJointEntity entity = (RevoluteJointEntity)getLabels();
			if (lowNode == constrainedToggle)
			{
				entity.setAngleConstrained(constrainedToggle.getSize() != 0);
				flag = true;
			}
			else if (lowNode == minAngleSlider)
			{
				entity.setAngleMin(resolveParentLayer(minAngleSlider));
				flag = true;
			}
			else if (lowNode == maxAngleSlider)
			{
				entity.setAngleMax(resolveParentLayer(maxAngleSlider));
				flag = true;
			}
			else if (lowNode == motorToggle)
			{
				entity.setMotorEnabled(motorToggle.getSize() != 0);
				flag = true;
			}
			else if (lowNode == motorSpeedSlider)
			{
				entity.setMotorSpeed(resolveParentLayer(motorSpeedSlider));
				flag = true;
			}
			else if (lowNode == motorTorqueSlider)
			{
				entity.setMotorTorque(motorTorqueSlider.getValue());
				flag = true;
			}
		}
		return flag;
	}
}
