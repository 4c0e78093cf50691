package com.nornetor.d.l.d.level;

import com.nornetor.core.content.text.LabeledSlider;
import com.nornetor.core.content.text.LabeledToggle;
import com.nornetor.core.content.text.TextLabel;
import com.nornetor.actor.BaseBody;
import com.nornetor.actor.RevoluteJointEntity;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.al.animation.StateNode;

/**
 * Edits a RevoluteJointEntity. The target must be one, and the scene a BaseBody, or the casts
 * throw ClassCastException. Angles and motor speed are stored in radians and shown in degrees.
 */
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
		StringTable strings = getListScene().getStrings();
		constrainedToggle = createControl(new LabeledToggle(strings, new TextLabel("Angle Constrained : %0"),
			codes));
		// 361 positions over -180..180 give 1-degree steps.
		minAngleSlider = createControl(new LabeledSlider("Angle Min : %0", -180, 180, 361));
		maxAngleSlider = createControl(new LabeledSlider("Angle Max : %0", -180, 180, 361));

		motorToggle = createControl(new LabeledToggle(strings, new TextLabel("Motor enabled : %0"), codes));
		// 289 positions over -720..720 give steps of 5 deg/s.
		motorSpeedSlider = createControl(new LabeledSlider("Motor Speed (deg/s) : %0", -720, 720, 289));
		// The torque range grows with body width: a width of 2 gives 0..1000 in steps of 2. The
		// stored torque is shown as is, not divided by the width.
		float sizeFactor = ((BaseBody)getScene()).getBodyWidth();
		motorTorqueSlider = createControl(new LabeledSlider("Motor Torque Max : %0", 0 * sizeFactor, 500
			* sizeFactor, 501));
		RevoluteJointEntity entity = (RevoluteJointEntity)getLabels();
		if (entity != null)
		{
			constrainedToggle.setIndex(entity.isAngleConstrained() ? 1 : 0);
			setAngleDegrees(minAngleSlider, entity.getAngleMin());
			setAngleDegrees(maxAngleSlider, entity.getAngleMax());
			addControl(constrainedToggle);
			addControl(minAngleSlider);
			addControl(maxAngleSlider);

			motorToggle.setIndex(entity.isMotorEnabled() ? 1 : 0);
			setAngleDegrees(motorSpeedSlider, entity.getMotorSpeed());
			motorTorqueSlider.setValue(entity.getMotorTorque());
			addControl(motorToggle);
			addControl(motorSpeedSlider);
			addControl(motorTorqueSlider);
		}
	}

	@Override
	public boolean canHandle(SceneNode lowNode)
	{
		boolean flag = super.canHandle(lowNode);
		if (!flag)
		{
			RevoluteJointEntity entity = (RevoluteJointEntity)getLabels();
			if (lowNode == constrainedToggle)
			{
				entity.setAngleConstrained(constrainedToggle.getIndex() != 0);
				flag = true;
			}
			else if (lowNode == minAngleSlider)
			{
				entity.setAngleMin(readAngleRadians(minAngleSlider));
				flag = true;
			}
			else if (lowNode == maxAngleSlider)
			{
				entity.setAngleMax(readAngleRadians(maxAngleSlider));
				flag = true;
			}
			else if (lowNode == motorToggle)
			{
				entity.setMotorEnabled(motorToggle.getIndex() != 0);
				flag = true;
			}
			else if (lowNode == motorSpeedSlider)
			{
				entity.setMotorSpeed(readAngleRadians(motorSpeedSlider));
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
