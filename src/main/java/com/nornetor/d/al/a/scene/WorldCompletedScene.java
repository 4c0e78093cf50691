/*
 * Shown when a world is completed. The constructor takes the current level's save data, adds one
 * to NumLevelsCompleted in the load state and registers buttons 51, 52 and 53. On the first layout
 * it begins a new run and saves if anything changed, and releasing the scene quits the level.
 * canHandle turns buttons 51 and 52 into dialogs, which showDialog may wrap in a rating prompt.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.game.StepValue;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;

public class WorldCompletedScene extends SceneTitle {
	private SaveGame levelState;
	/**
	 * 508 with 51 and 52 matches the buttons from createLevelOneButton and createLevelTwoButton;
	 * 53 is the id canHandle leaves unhandled.
	 */
	private static final PairSet pairs = new PairSet(new int[]{508, 51, 508, 52, 508, 53});

	public WorldCompletedScene(SocialScene main, int numButtons, int numListers, ViewConfig base) {
		super(main, numButtons, numListers, base);
		
		GameplayState gameplay = (GameplayState) getGameManager().getController();
		levelState = gameplay.getCurrentLevel();
		// The count goes up each time this scene is constructed.
		gameplay.getLoadState().incrementInt("NumLevelsCompleted");
		setRegion(0, pairs);
		setSlot(2, 0);
		setSlot(3, 0);
		
		setDisplayTitle("SceneGameWorldCompleted");
	}

	@Override
	public void onRelease() {
		super.onRelease();
		((BaseGameScreen) getGameManager()).quitLevel();
	}

	@Override
	public void onPostLayout() {
		SaveGame ws = getLevelState();
		// This runs only while the open counter is 0, so a later layout does not begin a second
		// run or save again.
		if (getOpenCounter() == 0) {
			ws.beginRun();
			getGameManager().getController().saveIfChanged();
		}
		super.onPostLayout();
	}
	
	@Override
	public void onDeactivate() {
		super.onDeactivate();
	}
	
	protected final SaveGame getLevelState() {
		return levelState;
	}
	
	protected final GameSession getWorldState() {
		return levelState.getRun();
	}
	
	protected final StepValue getWorldEntity() {
		return (StepValue) levelState.getRun().getTitle();
	}
	
	protected StateNode createLevelOneButton() {
		return addEntityWith(51, getApp().newRefAt(1919251316), null);
	}
	
	protected StateNode createLevelTwoButton() {
		StateNode button = addEntityWith(52, getApp().newRefAt(2020041069), null);
		// The button's component gets mode 65541.
		button.peekComponent().setMode(65541);
		return button;
	}

	@Override
	protected boolean canHandle(SceneNode newChild) {
		boolean handled = super.canHandle(newChild);
		if (!handled) {
			// Only children with X 508 are handled here; id 53 and unknown ids stay unhandled.
			if (newChild.getX() == 508) {
				int id = newChild.getY();
				if (id != 53) {
					if (id == 51) {
						handled = showDialog(new Sprite(1, new ScreenParams(556)), true);
					} else if (id == 52) {
						handled = showDialog(new Sprite(4, new ScreenParams(543)), true);
					}
				}
			}
		}
		return handled;
	}
	
	protected boolean showDialog(Sprite sprite, boolean continueRipple) {
		AppScreen ap = getSceneManager();
		// With a request pending, nothing is attached and false is returned.
		if (ap.hasPendingRequest()) {
			return false;
		}
		if (continueRipple) {
	        BaseGameScreen main = (BaseGameScreen) getGameManager();
	        if (main.isLevelPassed()) {
	        	// When the level is passed and a prompt is due, a mobile device records the prompt
	        	// time and shows the dialog as is; elsewhere the dialog becomes the config of
	        	// rating prompt sprite 529.
	        	if (main.isPromptDue()) {
        			if (getGame().isMobileDevice()) {
        				main.recordRatePromptTime();
		        	} else {
			        	// wrap the requested dialog in the rating prompt
			        	sprite = new Sprite(1, new ScreenParams(529,
			        			0, new ViewConfig()
			        				.setConfig(sprite)));
        			}
	        	}
	        }
		}
		ap.attach(sprite);
		return true;
	}

}
