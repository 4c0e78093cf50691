/*
 * Label selector that can offer a Kinematic entry and a list of type labels. Picking the type list
 * selects the chosen index. Picking Kinematic arms a one-shot flag, which rewrites the next
 * SpriteState passed to notifyChanged before the superclass sees it. addKinematicOption and
 * addTypeOptions must run before canHandle can match their entries, since the fields stay null
 * until then.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.d.aj.text.LiteralList;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.actor.SpriteState;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.ab.control.LabelSelectorView;
import com.nornetor.engine.scene.entity.BoundsNode;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;

public class KinematicPanel extends LabelSelectorView
{
	private StateNode kinematicItem, typeChoice;
	/**
	 * Set by canHandle and cleared by the very next notifyChanged, whether or not that value was a
	 * SpriteState.
	 */
	private boolean resetPending;

	public KinematicPanel(EntityFactory scene, int scale, int style, ItemState itemState)
	{
		super(scene, scale, style, itemState);
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		ListScene scene = getApp();
		Dispatcher overlay = getOverlay();
		TextNode textNode = scene.createTextNode();
		// Object type 24 is cast to BoundsNode and padded (0, 10, 1, 10). It fills the overlay's
		// primary slot, and the empty text node fills the secondary slot.
		BoundsNode spacing = (BoundsNode)getApp().newObjectOfType(24);
		spacing.setPadding(0, 10, 1, 10);
		spacing.setFlag(32, true);
		overlay.setPrimaryChild(spacing);

		textNode.setFormat(ElementCounter.EMPTY, getPrimaryStyle());
		textNode.onResize(0, highlightColor);
		overlay.setSecondaryChild(textNode);
		return overlay;
	}

	public void addKinematicOption()
	{
		ListScene listScene = getApp();
		Dispatcher item = createOverlay();
		StateNode kinematicItem = addEntity(1, new Binding(listScene
			.newNamedRef("Kinematic")));
		item.attachAuto(kinematicItem);
		this.kinematicItem = kinematicItem;
	}

	public void addTypeOptions()
	{
		Dispatcher item = createOverlay();
		String[] labels = getLabels();
		StateNode typeOption = addEntity(1, new Binding(new LiteralList(labels)));
		item.attachAuto(typeOption);
		this.typeChoice = typeOption;
	}

	@Override
	protected boolean canHandle(SceneNode f)
	{
		boolean added = super.canHandle(f);
		if (!added)
		{
			if (f == kinematicItem)
			{
				resetPending = true;
				added = true;
			}
			else if (f == typeChoice)
			{
				// The list's current size is the picked label index and goes straight to
				// setSelected.
				setSelected(typeChoice.getSize());
				added = true;
			}
		}
		return added;
	}

	@Override
	protected void notifyChanged(int keyHash, int keyIndex, Object value)
	{
		// after the Kinematic option was picked, the next sprite state gets index 2
		if (resetPending)
		{
			if (value instanceof SpriteState)
			{
				((SpriteState)value).index = 2;
			}
			resetPending = false;
		}
		super.notifyChanged(keyHash, keyIndex, value);
	}
}
