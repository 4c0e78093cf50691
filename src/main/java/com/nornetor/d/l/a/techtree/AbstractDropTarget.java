package com.nornetor.d.l.a.techtree;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.EntityDef;
import com.nornetor.d.grid.Listener;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.PairSetHolder;
import com.nornetor.d.al.a.scene.ItemSelectorView;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.ab.control.LabelSelectorView;

/**
 * Base for selectors that receive drops; subclasses decide which cells accept one.
 */
public abstract class AbstractDropTarget extends LabelSelectorView implements Listener {

	private PairSetHolder pendingSource;

	public AbstractDropTarget(SocialScene aScene, int pos, int aY, ItemState aT) {
		super(aScene, pos, aY, aT);

		addFlagsAt(3, 16777216);

		// Casting to TechTreeView means the owner view must be a TechTreeView.
		setScale(((TechTreeView) getEditor()).getTechScale());
	}

	@Override
	public void onEnter() {

		super.onEnter();

		PairSetHolder holder = this.pendingSource;

		// Labels are filled only when both a holder and its set are present.
		if (holder != null) {

			PairSet src = holder.getPairs();

			if (src != null) {

				ObjectArray pLabels = getApp().getLevelGame().createSprites(src);

				((TechTreeView) getEditor()).populateSection(
						this, pLabels);
			}
		}

	}

	@Override
	protected void selectItem(ItemSelectorView aItem) {

		remove(aItem);
	}

	@Override
	protected void onDeactivate() {

		PairSet vals = getItemPositions();

		// When a holder is present, the selection is written to it before the superclass commits.
		if (this.pendingSource != null) {
			this.pendingSource.setPairs(vals);
		}

		super.onDeactivate();
	}

	/**
	 * Adds an entry for the dropped data if the cell has none yet and is
	 * acceptable.
	 */
	@Override
	public void onEntry(Object anOrigin, int aX, int aY, Object aData) {

		// -1 means no item sits at this cell yet; occupied cells ignore the drop.
		int availName = indexOfItemAt(aX, aY);

		if (availName == -1
				&& isAcceptable(aX, aY)) {

			SceneNode n = getApp().getLevelGame()
					.createSprite(aX, aY, (EntityDef) aData);
			// The new node is wrapped in an entry and registered like any other option.
			add(((TechTreeView) getEditor()).placeNode(n, getScale()));
		}

	}

	/**
	 * @return whether the cell at the given position accepts a drop
	 */
	abstract protected boolean isAcceptable(int aX, int aY);

}
