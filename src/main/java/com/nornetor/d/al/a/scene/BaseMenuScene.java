/*
 * A confirm and cancel menu that subclasses fill in. The constructor reads the list direction from
 * the main scene's buffer, and getDefaultChild builds a list in that direction holding a button
 * with id 3 and one with id 8, keeping both. canHandle first defers to the superclass, then sends
 * the first button to the subclass's onConfirmPressed and the second to a back request or to
 * closing this scene. Subclasses supply the labels and the confirm action.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.scene.SceneNode;

public abstract class BaseMenuScene extends SceneTitle {
	/**
	 * Region 0 pairs (508, 3) and (508, 8), matching the ids given to the two buttons in
	 * getDefaultChild.
	 */
	private static final PairSet listLayout = new PairSet(new int[]{508, 3, 508, 8}); //  508, 3 = confirm | 508, 8 = cancel
	private int listDirection;
	private SceneNode firstButton;
	private SceneNode secondButton;
	
	public BaseMenuScene(SocialScene main, int numButtons, int numListers, ViewConfig base) {
		super(main, numButtons, numListers, base);
		setListDirection(main.getBuffer().getInt("listDirectionDefault"));
		showMediumBBox();
		setRegion(0, listLayout);
	}
	
	public void setListDirection(int value) {
		listDirection = value;
	}
	
	protected abstract ElementCounter getLabels();

	@Override
	protected SceneNode getDefaultChild() {
		Dispatcher result = getOverlay();
		
		// The direction is read when the child is built, so setListDirection only has an effect if
		// it is called before this.
		BaseFrameNode listLayout = getApp().addListItemDefault(listDirection);
		accepts(getLabels());
		firstButton = addBlankEntity(3);
		listLayout.add(firstButton);
		secondButton = addBlankEntity(8);
		listLayout.add(secondButton);
		addChildNode(result);
		result.setPrimaryChild(listLayout);
		
		return result;
	}

	@Override
	protected boolean canHandle(SceneNode newChild) {
		boolean handled = super.canHandle(newChild);
		if (!handled) {
			if (newChild == firstButton) {
				onConfirmPressed();
				handled = true;
			} else if (newChild == secondButton) {
				// When this scene is the manager's current view, cancel makes a back request;
				// otherwise the scene closes itself directly.
				if (getSceneManager().getCurrentView() == this)
					getSceneManager().requestBack();
				else
					finishTransition();
				handled = true;
			}
		}
		return handled;
	}
	
	protected abstract void onConfirmPressed();
	
	protected ElementCounter createLabel(String message) {
		SaveGame gameState = ((BaseGameScreen) getGameManager()).getCurrentLevel();
		// The extra line is added only when the current level's run is active and the level has a
		// lives manager.
		if (gameState.getRun().isActive() && gameState.getLives() != null)
			message = appendLine(message, getResources().getName(1818846063));
		return getApp().newNamedRef(message);
	}
	
	/**
	 * A null addition returns base unchanged; base "A" with addition "B" gives "A\nB".
	 */
	protected static String appendLine(String base, String addition) {	
		if (addition != null)
			base += "\n" + addition;
		return base;
	}
}
