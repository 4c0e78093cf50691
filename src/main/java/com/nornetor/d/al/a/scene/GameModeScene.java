/*
 * Lists one entry per game mode and stores the chosen mode in preferences. The number of modes
 * comes from the HUD buffer's NUM_GAME_MODES value. Each entry's Y holds its mode index, and
 * canHandle reads it back. Picking a different mode restarts the game in that mode, and any pick
 * then attaches the sprite taken from the view config.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.PreferenceStore;
import com.nornetor.engine.core.Sprite;
import com.nornetor.text.font.TextLayout;

public class GameModeScene extends MenuScene {
    private final Sprite gameModeState;

    public GameModeScene(SocialScene bank, int numButtons, int numListers, ViewConfig base) {
        super(bank, numButtons, numListers, base);

        setDisplayTitle("SceneGameMode");
        // This sprite comes from the view config passed at construction and is attached after
        // every selection.
        gameModeState = base.getConfig();
    }
     
    @Override
	protected SceneNode getDefaultChild() {
    	ListScene ls = getApp();
        Dispatcher dispatcher = getOverlay();
        BaseFrameNode menuLayout = ls.addDefaultListItem();
        TextLayout layout = ls.getNode(1);
        int numModes = ((BaseGameScreen) getGameManager()).getHudManager().getBuffer().getInt("NUM_GAME_MODES");
        dispatcher.setNode(ls.newRefAt(1734438255));
        
        onRecycle((ItemContainer) menuLayout);
		for (int i = 0; i < numModes; i++) {
			// The label reference packs the base code with i, so each mode gets its own label.
			StateNode entry = addEntityWith(1, ls.newRefAt(FourCc.packWithIndex(1196240944, i)), layout);
	    	// The Y coordinate stores the mode index that canHandle reads back.
	    	entry.setY(i);
	    	addMenuEntry(entry);
		}
		createOptionalNode(dispatcher, 7, 1650549611);
        dispatcher.setPrimaryChild(menuLayout);
        
        return dispatcher;
    }

    @Override
    protected boolean canHandle(SceneNode newChild) {
    	boolean handled = super.canHandle(newChild);
		if (!handled) {
            BaseGameScreen main = (BaseGameScreen) getGameManager();
            PreferenceStore prefs = main.getGameState().getListeners();
            int index = newChild.getY();
    		// Only a change restarts the game. With GAME_MODE at 2, choosing entry 2 changes
    		// nothing, while choosing entry 0 stores 0, closes the level and starts a new game.
    		if (index + 0 != prefs.getInt("GAME_MODE")) {
                prefs.setInt("GAME_MODE", index + 0);
                main.closeLevel();
                main.startGame();
    		}
        	// Any child the superclass did not handle is taken as a mode entry.
        	getSceneManager().attach(gameModeState);
            handled = true;
		}
		return handled;
    }

}
