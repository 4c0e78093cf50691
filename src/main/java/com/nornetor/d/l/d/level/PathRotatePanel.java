/*
 * Adds path-following and rotation controls to TargetPanel's controls, only for targets whose
 * controller has timing index 2. When filling the controls, behaviors are looked up without
 * creating them, so opening the panel adds none. When a control changes, they are created if
 * absent. A path is chosen through a pick request whose answer arrives in onItemSelected, which
 * accepts only nodes of kind 2007.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.d.aj.text.NameListElement;
import com.nornetor.d.aj.text.IntRangeElement;
import com.nornetor.d.aj.text.FloatRangeElement;
import com.nornetor.d.aj.text.PrefixedNameListElement;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.actor.PathFollow;
import com.nornetor.actor.RotateBehavior;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.l.a.techtree.TechTreeView;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemSelectionListener;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.al.animation.StateNode;

public class PathRotatePanel extends TargetPanel implements ItemSelectionListener
{
	private StateNode pickPathButton, loopToggle, speedSlider, offsetSlider, labelChoice, rotationSlider;

	/**
	 * Two string-table codes for the direction choice. The rotate direction is the index into this
	 * list.
	 */
	private final int[] labelData =
	{
		1667460207, 1668050787,
	};

	public PathRotatePanel(EntityFactory scene, int scale, int style, ItemState itemState)
	{
		super(scene, scale, style, itemState);
	}

	protected final PathFollow getPathFollow(boolean create)
	{
		return (PathFollow)getLabels().findOrCreateBehavior("PATH_FOLLOW", create);
	}

	protected final RotateBehavior getRotate(boolean create)
	{
		return (RotateBehavior)getLabels().findOrCreateBehavior("ROTATE", create);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		StringTable strings = getApp().getStringTable();
		pickPathButton = onRecycle(ElementCounter.EMPTY);
		loopToggle = onRecycle(new PrefixedNameListElement(strings, new LiteralElement(strings
			.getDescription(1819242352) + " : %0"), codes));
		// Speed runs 1..50 over 50 values, one per whole unit, and is shown divided by the scale.
		speedSlider = onRecycle(new FloatRangeElement("Speed : %0", 1, 50, 50));
		offsetSlider = onRecycle(new FloatRangeElement("Offset : %0", 0, 1, 101));
		labelChoice = onRecycle(new NameListElement(strings, labelData));
		rotationSlider = onRecycle(new IntRangeElement("Rotation (degrees/sec) : %0", 0, 720, 721));

		TargetActor target = getLabels();
		if (target != null)
		{
			Controller2 controller = target.getFilter();
			if (controller != null)
			{
				// The path and rotation controls appear only when the target has a controller
				// whose timing index is 2.
				if (controller.getTiming().index == 2)
				{
					PathFollow pathFollow = getPathFollow(false);
					String pathId = null;
					float speed = 0;
					int loop = 0;
					float offset = 0;
					// Without a PathFollow the controls show defaults: no path id, loop off, speed
					// 0 and offset 0.
					if (pathFollow != null)
					{
						pathId = pathFollow.getPathId();
						loop = pathFollow.isLoop() ? 1 : 0;
						speed = pathFollow.getSpeed() / getScale();
						offset = pathFollow.getStartOffset();
					}
					
					pickPathButton.setFormatter(new LiteralElement(pickLabel("Path", pathId)));
					loopToggle.setSize(loop);
					speedSlider.setValue(speed);
					offsetSlider.setValue(offset);

					addStyleNodeIfNeeded();
					add(pickPathButton);
					add(loopToggle);
					add(speedSlider);
					add(offsetSlider);
					
					RotateBehavior rotate = getRotate(false);
					float angleStep = 0;
					int direction = 0;
					if (rotate != null)
					{
						direction = rotate.getDirection();
						angleStep = rotate.getAngleStep();
					}

					// radians to degrees
					int angleDegrees = (int)MathUtil.round(angleStep * 57.295776F);
					
					labelChoice.setSize(direction);
					rotationSlider.setSize(MathUtil.clampInt(angleDegrees, 0, 720));
					
					addStyleNodeIfNeeded();
					add(labelChoice);
					add(rotationSlider);
				}
			}
		}
	}

	@Override
	protected boolean canHandle(SceneNode lowNode)
	{
		boolean flag = super.canHandle(lowNode);
		if (!flag)
		{
			if (lowNode == pickPathButton)
			{
				TechTreeView owner = getOwner();
				// Starts a pick, and the result comes back through onItemSelected.
				setSlotIndex(0);
				owner.requestCallback(this);
				flag = true;
			}
			else if (lowNode == loopToggle)
			{
				getPathFollow(true).setLoop(loopToggle.getSize() != 0);
				flag = true;
			}
			else if (lowNode == speedSlider)
			{
				getPathFollow(true).setSpeed(speedSlider.getValue() * getScale());
				flag = true;
			}
			else if (lowNode == offsetSlider)
			{
				PathFollow pathFollow = getPathFollow(true);
				pathFollow.setStartOffset(offsetSlider.getValue());
				// placeAtStart runs after the new offset is stored, so the follower is
				// repositioned using it.
				pathFollow.placeAtStart();
				flag = true;
			}
			else if (lowNode == labelChoice)
			{
				getRotate(true).setDirection(labelChoice.getSize());
				flag = true;
			}
			else if (lowNode == rotationSlider)
			{
				// degrees to radians
				getRotate(true).setAngleStep(rotationSlider.getIntValue() * 0.017453292F);
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onItemSelected(SceneNode node)
	{
		if (node.getKind() == 2007)
		{
			PathFollow follow = getPathFollow(true);
			// The picked node's name, generated if it has none, becomes the path id. The
			// PathFollow is created if absent.
			follow.setPathId(node.getOrGenerateName());
		}
	}
}
