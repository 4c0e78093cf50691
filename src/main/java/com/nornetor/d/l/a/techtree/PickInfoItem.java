package com.nornetor.d.l.a.techtree;

import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.WidgetUtil;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.q.scene2.FloatSource;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemBaseView;
import com.nornetor.d.ab.control.ItemSelectionListener;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.shape.NameProvider;
import com.nornetor.d.aj.text.LiteralElement;

/**
 * Lists facts about the picked node: a heading with its tile name and caption, then its shape
 * name, layer caption and rotation in degrees.
 */
public class PickInfoItem extends ItemBaseView implements ItemSelectionListener {

	protected static final int[] codes = {

		1852796783,
		2036691827

	};

	private SceneNode pickedNode;
	private int mode = 2;

	public PickInfoItem(SocialScene host, int row, int state, ItemState aT) {
		super(host, row, state, aT);
		// The mode starts as the owner's pick mode; it chooses which transform delta the rotation
		// row reads.
		setMode(getEditor().getViewMode());
	}

	protected final TechTreeView getOwner() {
		return (TechTreeView) getEditor();
	}

	protected final LevelGame getLevel() {
		return getOwner().getLevel();
	}

	protected final GameSession getScene() {
		return getOwner().getTreeView();
	}

	protected final float getScale() {
		GameSession aS = getScene();

		// Scenes that are not a FloatSource count as scale 1.
		return aS instanceof FloatSource ? ((FloatSource) aS).getUnitSize() : 1;

	}

	public void setTarget(SceneNode aTarget) {
		this.pickedNode = aTarget;
		// Sets the same panel flag that TutorialGradeEditor sets when its record changes.
		addFlags(2097152);
	}

	public void setMode(int aV) {
		this.mode = aV;
	}

	@Override
	public void onEnter() {

		super.onEnter();

		final SceneNode target = getTarget();

		ListScene list = getApp();

		final SceneNode trg = this.pickedNode;
		if (trg != null) {
			accepts(new LiteralElement(describeTarget(trg)));
		}

		// Only targets that provide a name get a Shape row.
		if (target instanceof NameProvider) {
			add(setNode(list
					.newNamedRef("Shape: " + ((NameProvider) target).getName())));
		}

		SceneNode parent = target.getParent();

		if (parent != null) {

			add(setNode(list.newNamedRef("Layer: " + parent.getName())));

		}

		// Rotation taken from the target's transform
		final Transform tx = target.getTransform();
		if (tx != null) {

			// The delta for the current mode is shown in degrees, so a delta of pi/2 appears as
			// 90.
			add(setNode(list.newNamedRef("Rotation: "
					+ WidgetUtil.radToDeg(tx.getDelta(this.mode)))));
		}

	}

	protected final SceneNode getTarget() {
		return pickedNode;
	}

	/**
	 * @return the name of the given tile
	 */
	protected String cellName(int aTileX, int aTileY) {
		// The cast on null picks the formatName overload that takes a String default.
		return getLevel().getNodeCache().formatName(aTileX, aTileY, (String) null);
	}

	/**
	 * @return the tile name of the node, followed by its caption if it has one
	 */
	protected String describeTarget(SceneNode aTrg) {
		return withSuffix(cellName(aTrg.getX(), aTrg.getY()), aTrg.getName());
	}

	protected String withSuffix(String aName, String aSuffix) {
		// ("Forest", "north") gives "Forest (north)"; a null suffix returns the name unchanged.
		return aSuffix != null ? aName + " (" + aSuffix + ")" : aName;
	}

	/**
	 * Keeps the given node if it already sits on the tile, otherwise creates a
	 * new one there.
	 */
	protected SceneNode resolveTarget(int aTileX, int aTileY,
			SceneNode targetHolder, int aRole) {
		// When the tile matches the holder's tile, the holder itself is returned. Any other tile
		// gets a new sprite with the given role.
		SceneNode retValue = targetHolder;

		// Code 2006 clears the target
		if (aTileX == 2006) {
			retValue = null;
		}

		else {
			if (targetHolder == null || aTileX != targetHolder.getX()
					|| aTileY != targetHolder.getY()) {
				retValue = getLevel().createLayerSprite(aTileX, aTileY, null,
						aRole);
			}

		}

		return retValue;
	}

	protected String pickLabel(String aPickName, String aName) {

		// A null pick name gives plain "Pick", so ("A", "x") gives "Pick A (x)" and (null, null)
		// gives "Pick".
		return withSuffix(aPickName != null ? "Pick " + aPickName : "Pick",
				aName);
	}

	/**
	 * @return the pick label, named after the object's caption or its tile
	 */
	protected String labelFor(String aPickName, SceneNode aObject) {

		// The caption wins, and the tile name is used only when the caption is null. A null object
		// yields the bare pick label.
		String name = null;

		if (aObject != null) {
			name = aObject.getName();

			if (name == null) {
				name = getLevel().getNodeCache().formatName(aObject.getX(),
						aObject.getY(), (String) null);
			}

		}

		return pickLabel(aPickName, name);

	}

	@Override
	public void onItemSelected(SceneNode aNode) {
		// Selection needs no handling here.
	}

}
