/*
 * Base panel for choosing the main and attachment bodies of a connected entity. Pressing either
 * button records the slot being picked in pickedSlot and asks the owner for a callback.
 * onItemSelected then passes the chosen node to the subclass's assignPick, unless that slot
 * already holds it. pickedSlot is the only link between the two calls, so a selection arriving
 * before any button press goes to slot 0.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.actor.ConnectedEntity;
import com.nornetor.d.l.a.techtree.PickInfoItem;
import com.nornetor.d.l.a.techtree.TechTreeView;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemSelectionListener;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.al.animation.StateNode;

public abstract class PickSlotPanel extends PickInfoItem implements ItemSelectionListener
{
	private StateNode mainPickButton;
	private StateNode attachmentPickButton;
	private int pickedSlot;

	public PickSlotPanel(EntityFactory factory, int x, int y, ItemState itemState)
	{
		super(factory, x, y, itemState);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		// Buttons are created with unsuffixed labels even with no entity, so canHandle always has
		// nodes to compare against.
		mainPickButton = onRecycle(new LiteralElement(buildPickLabel((ConnectedEntity)null, 0)));
		attachmentPickButton = onRecycle(new LiteralElement(buildPickLabel((ConnectedEntity)null, 1)));

		ConnectedEntity entity = getLabels();
		if (entity != null)
		{
			addStyleNodeIfNeeded();

			mainPickButton.setFormatter(new LiteralElement(buildPickLabel(entity, 0)));
			attachmentPickButton.setFormatter(new LiteralElement(buildPickLabel(entity, 1)));
			add(mainPickButton);
			add(attachmentPickButton);
		}
	}

	protected final ConnectedEntity getLabels()
	{
		return (ConnectedEntity)getTarget();
	}

	@Override
	public boolean canHandle(SceneNode lowNode)
	{
		boolean flag = super.canHandle(lowNode);
		if (!flag && (lowNode == mainPickButton || lowNode == attachmentPickButton))
		{
			TechTreeView owner = getOwner();
			// The owner is always asked for slot index 0, and the main or attachment choice lives
			// only in pickedSlot.
			setSlotIndex(0);
			owner.requestCallback(this);
			pickedSlot = lowNode == mainPickButton ? 0 : 1;
			flag = true;
		}
		return flag;
	}

	@Override
	public void onItemSelected(SceneNode node)
	{
		ConnectedEntity entity = getLabels();
		SceneNode part = entity.getEntityBody(pickedSlot);
		if (part != node)
		{
			assignPick(node, pickedSlot);
		}
	}

	private String buildPickLabel(ConnectedEntity entity, int index)
	{
		return withSuffix(index == 0 ? "Pick Main" : "Pick Attachment", entity == null ? null : entity
			.getEntityId(index));
	}

	protected abstract void assignPick(SceneNode source, int index);
}
