/*
 * Pick panel for connected entities that accepts only TargetActors with a controller and keeps the
 * same body out of both slots.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.actor.ConnectedEntity;
import com.nornetor.actor.TargetActor;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Driver;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemSelectionListener;
import com.nornetor.d.ab.control.ItemState;

public abstract class PickAttachmentPanel extends PickSlotPanel implements ItemSelectionListener
{
	public PickAttachmentPanel(EntityFactory factory, int x, int y, ItemState itemState)
	{
		super(factory, x, y, itemState);
	}

	@Override
	protected void assignPick(SceneNode source, int index)
	{
		if (source instanceof TargetActor && source.getFilter() != null)
		{
			ConnectedEntity entity = getLabels();
			// clear the other slot if it already holds this entity
			int other = Driver.oppositeIndex(index);
			if (entity.getEntityBody(other) == source)
			{
				entity.setEntityBodyAndNotify(other, (TargetActor)null);
			}

			entity.setEntityBodyAndNotify(index, (TargetActor)source);
		}
	}
}
