/*
 * Edits a target actor's tangent velocity, target flag, strength and score, and PathRotatePanel
 * builds on it. onEnter recreates the controls and always shows tangent velocity. The other three
 * appear only when the actor's definition carries the matching flag. canHandle writes the edited
 * value back, and subclasses can change how the target toggle is stored by overriding
 * setCollisionFlag.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.d.aj.text.IntRangeElement;
import com.nornetor.d.aj.text.FloatRangeElement;
import com.nornetor.d.aj.text.PrefixedNameListElement;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.actor.ScaledEntity;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.l.a.techtree.PickInfoItem;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.al.animation.StateNode;

public class TargetPanel extends PickInfoItem
{

	private StateNode collisionToggle, strengthSlider, scoreSlider, tangentVelocitySlider;

	public TargetPanel(EntityFactory scene, int scale, int style, ItemState itemState)
	{
		super(scene, scale, style, itemState);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		StringTable strings = getApp().getStringTable();
		collisionToggle = onRecycle(new PrefixedNameListElement(strings, new LiteralElement("Target: %0"), codes));
		// 1..100 over 100 values gives whole numbers. Score's 0..10000 over 1001 values moves in
		// steps of 10, and tangent velocity's -10..10 over 41 values moves in steps of 0.5.
		strengthSlider = onRecycle(new IntRangeElement("Strength: %0", 1, 100, 100));
		scoreSlider = onRecycle(new IntRangeElement("Score: %0", 0, 10000, 1001));
		tangentVelocitySlider = onRecycle(new FloatRangeElement("Contact Tangent Velocity: %0", -10f, 10f, 41));

		TargetActor target = getLabels();
		if (target != null)
		{
			ScaledEntity def = target.getDef();

			addStyleNodeIfNeeded();

			tangentVelocitySlider.setValue(target.getTangentVelocity());
			add(tangentVelocitySlider);
			
			// controls below are only shown when the entity definition has the matching flags
			if (def.hasFlag(1792))
			{
				addStyleNodeIfNeeded();
			}
			
			if (def.hasFlag(1024))
			{
				// The toggle mirrors bit 33554432 of the actor's own flags, and setCollisionFlag
				// writes the same bit back.
				collisionToggle.setSize(target.hasFlag(33554432) ? 1 : 0);
				add(collisionToggle);
			}

			if (def.hasFlag(512))
			{
				// The float strength is truncated for display, so 7.9 shows as 7, and it is stored
				// back as a whole number.
				strengthSlider.setIntValue((int)target.getStrength());
				add(strengthSlider);
			}

			if (def.hasFlag(256))
			{
				scoreSlider.setIntValue(target.getLastScore());
				add(scoreSlider);
			}
		}
	}

	@Override
	protected boolean canHandle(SceneNode f)
	{
		boolean added = super.canHandle(f);
		if (!added)
		{
			TargetActor target = getLabels();
			if (f == collisionToggle)
			{
				setCollisionFlag(target, collisionToggle.isChecked());
				added = true;
			}
			else if (f == strengthSlider)
			{
				target.setStrength((float)strengthSlider.getIntValue());
				added = true;
			}
			else if (f == scoreSlider)
			{
				target.setScore(scoreSlider.getIntValue());
				added = true;
			}
			else if (f == tangentVelocitySlider)
			{
				target.setTangentVelocity(tangentVelocitySlider.getValue());
				added = true;
			}
		}
		return added;
	}

	protected final TargetActor getLabels()
	{
		return (TargetActor)getTarget();
	}

	protected final StateNode getCollisionToggle()
	{
		return collisionToggle;
	}

	protected void setCollisionFlag(TargetActor target, boolean checked)
	{
		target.setFlag(33554432, checked);
	}
}
