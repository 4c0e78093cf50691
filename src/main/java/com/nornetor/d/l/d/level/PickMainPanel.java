package com.nornetor.d.l.d.level;

import com.nornetor.actor.TargetActor;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;

public class PickMainPanel extends PickSlotPanel
{

	public PickMainPanel(EntityFactory factory, int x, int y, ItemState itemState)
	{
		super(factory, x, y, itemState);
	}

	@Override
	protected void assignPick(SceneNode source, int index)
	{
		if (source instanceof TargetActor)
		{
			boolean isBodyNode = source instanceof TargetActor;
			// Slot 0 takes only a TargetActor with a controller; slot 1 takes only an entity
			// that is not a TargetActor. && binds before ||.
			if (index == 0 && isBodyNode && source.getFilter() != null || index == 1
				&& !isBodyNode)
			{
				getLabels().setEntityBodyAndNotify(index, (TargetActor)source);
			}
		}
	}
}
