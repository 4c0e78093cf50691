/*
 * Runs a level. The constructor takes the current level's save data from the gameplay controller
 * and creates the level panel. applyStyle makes sure a usable run exists, and onPostLayout
 * prepares that run, registers this scene as its listener and opens the panel. Play time is
 * started and stopped through onKindSet, accumulateTime and markStart, and the pause menu switches
 * the HUD and audio flags. On deactivation, handleLevelEnd completes the run and attaches a win or
 * lose transition, and the saved DEPTH_3D preference is restored.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.ab.control.AbstractSceneEditor;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.LivesManager;
import com.nornetor.d.game.SaveGame;
import com.nornetor.engine.game.ui.LevelPanel;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.PreferenceStore;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseManager;

public class GameScene extends SceneTitle {
	/**
	 * Region 0 pairs: 508 with 11 and 65 match the attachment and the blank entity added later,
	 * and 589 with 0 matches the level panel created in the constructor.
	 */
	private static final PairSet sceneLayout = new PairSet(new int[]{508, 11, 508, 65, 589, 0});
	
	/**
	 * Both ids come from the shared scene id counter, so each differs from other ids that counter
	 * gives out.
	 */
	protected static final int TAG_HUD = BaseScene.nextSceneId();
	protected static final int TAG_PAUSE = BaseScene.nextSceneId();
	/**
	 * The win and lose sprites are built once and reused; handleLevelEnd passes them through
	 * transformTransition, so a subclass can swap them.
	 */
	private Sprite winTransition = new Sprite(1, new ScreenParams(539));
	private Sprite loseTransition = new Sprite(1, new ScreenParams(540));
	private AbstractSceneEditor pauseMenu;
	/**
	 * -1 means no DEPTH_3D value is held; any other value is written back in onDeactivate.
	 */
	private int savedDepth3d;
	/**
	 * The HUD flag is captured in onPostLayout, and resume restores it.
	 */
	private boolean wasHudVisible;
	private boolean wasMusicOn;
	private final SaveGame gameWorld;
	
	public GameScene(SocialScene main, int numButtons, int numListers, ViewConfig base) {
		super(main, numButtons, numListers, base);
		savedDepth3d = -1;
		addFlagsAt(3, 0x1CC0);
		removeFlagsAt(3, 0x104000);
		resetDivider();
		clearBackground();
		setRegion(0, sceneLayout);
		resetOpenerType();
		clearRendering(2);
		clearRendering(3);
		
		LevelPanel gc;
		GameplayState kind = (GameplayState) getGameManager().getController();
		gameWorld = kind.getCurrentLevel();
        
        // The panel is stored at once, so getGameController works before onEnter binds it again.
        gc = (LevelPanel) createChild(589, 0, new ViewConfig());
        
        gameController = gc;
		
		setDisplayTitle("SceneGame");
	}

	@Override
	public void applyStyle(ResourceBank newStyle) {
    	if (!hasFlagWord(3, 0x8000))
            getApp().clearFocus();
        
        GameSession ws = gameWorld.getRun();
        // A run carrying flag 16 is stopped and dropped, so a fresh run is started at 0 below,
        // just as when no run exists.
        if (ws != null && ws.hasFlagWord(3, 16)) {
        	gameWorld.stopRun();
        	ws = null;
        }
        if (ws == null)
        	gameWorld.startRun(0);

		super.applyStyle(newStyle);
	}

	@Override
	public void onBankChanged(ResourceBank newStyle) {
		super.onBankChanged(newStyle);
	}
	
	@Override
	public final void onEnter() {
		super.onEnter();
		
		// The beforeEnter hook runs before the overlay is created and bound to the controller.
		beforeEnter();
		
		Dispatcher overlay = createOverlay();
        bindController(gameController, overlay, getOverlayMenu());
		addAttachment(overlay);
	}
	
	@Override
	protected SceneNode getDefaultChild() {
		ListScene ls = getApp();
        Dispatcher root = createRootGroup();
        root.setPrimaryChild(ls.createDefault(2));
		
        // Entity 65 is attached only when at least one matching service is counted.
        if (countMatchingServices() > 0) {
            root.attachAuto(addBlankEntity(65));
        }
        root.addFlags(0x400000);
        
		return root;
	}
	
	protected Dispatcher createRootGroup() {
		return getOverlay();
	}
	
	@Override
	public void onPostLayout() {
		GameSession ws = getWorldState();
		// A run still carrying flag 1 has its play stopped before layout; it is prepared again
		// after the superclass layout.
		if (ws.hasFlagWord(3, 1))
			ws.stopPlay();
		super.onPostLayout();
		ws.prepare();
		// This registration is undone by removeStateListener in onDeactivate.
		ws.onAction((LoadListener) this);
		
		LevelPanel gc = getGameController();
	    Dispatcher overlay = createOverlay();
	    updatePauseButton(false);
	    gc.openWith(overlay.getPrimaryChild(), 0);
	    releaseNode(overlay);
		gc.onLevelReady();
		
		// These flags are read after the panel is opened; resume uses the HUD flag and
		// applyAudioState uses the music flag.
		wasHudVisible = hasFlagWord(3, 0x200000);
		wasMusicOn = hasFlagWord(3, 0x800000);
		
		PreferenceStore prefs = getGameManager().getController().getListeners();
		
		GameEngine engine = getGame();
		if (engine.hasRenderer()) {
	        PurchaseManager purchases = engine.getPurchases();
	        if (purchases != null && purchases.isActive()) {
	        	Product stereo = purchases.getProductTable().findProduct("stereoscopic_3d");
	        	// The value is saved and removed only if the product exists, is not done and the
	        	// current level index exceeds its purchase id; purchase id 4 at level 5 removes
	        	// it, while level 4 stores -1.
	        	if (stereo != null && !stereo.isDone() &&
	        		((Campaign) getGameWorld()).getCurrentLevelIndex() > stereo.getPurchaseId()) {
	            savedDepth3d = prefs.getInt("DEPTH_3D");
	            //switch off 3D mode while the game is running
	            prefs.remove("DEPTH_3D");
	        	} else
	            savedDepth3d = -1;
	        }
		}
	}
	
	/**
	 * The level's play timer runs while the level is up, from its first frame on: the level's
	 * screen chooses its adverts as it opens, on a session not yet played (ScoreCondition).
	 */
	@Override
	protected void onKindSet(int delta) {
		super.onKindSet(delta);
		GameSession ws = getWorldState();
		// Play starts only for a positive delta on a run that does not carry flag 1.
		if (delta > 0 && ws != null && !ws.hasFlagWord(3, 1)) {
			ws.startPlay();
		}
	}
	
	@Override
	public void accumulateTime() {
		super.accumulateTime();
		getWorldState().startPlay();
	}
	
	@Override
	public void markStart() {
		super.markStart();
		getWorldState().stopPlay();
	}
	
	@Override
	public void onDeactivate() {
		if (getWorldState() != null) {
		    // An active pause menu is toggled first, so an open menu resumes and the HUD and audio
		    // flags are restored before the level ends.
		    if (pauseMenu != null && pauseMenu.isActive()) {
		        togglePause();
		    }
		}
		
		// A level that ends (not one left through a screen request) hands on to its result.
		if (getWorldState() != null) {
			handleLevelEnd();
		}
		super.onDeactivate();
		
		GameSession ws = getWorldState();
		if (ws != null) {
			// A run without flag 2 quits the level when it has flag 4; otherwise play restarts
			// unless flag 1 is set.
			if (!ws.hasFlagWord(3, 2)) {
				if (ws.hasFlagWord(3, 4)) {
					((BaseGameScreen) getGameManager()).quitLevel();
				} else if (!ws.hasFlagWord(3, 1)) {
					ws.startPlay();
				}
			}
			ws.removeStateListener((LoadListener) this);
		}
		
		if (savedDepth3d != -1)
			getGameManager().getController().getListeners().setInt("DEPTH_3D", savedDepth3d);
	}
	
	/**
	 * Nothing happens without a pause menu, or while the menu is neither closed nor open.
	 */
	public void togglePause() {
	    if (pauseMenu != null) {
	        if (pauseMenu.isClosed()) {
                pauseGame();
            } else if (pauseMenu.isOpen()) {
                resume();
            }
	    }
	}
	
	protected void pauseGame() {
        // The pause button is updated before the menu opens; the HUD flag 0x200000 is then set and
        // audio switches to its paused state.
        updatePauseButton(true);
        pauseMenu.openWith(createOverlay().getPrimaryChild(), 1);
        getGameController().onVisibilityChanged(true);
        addFlagsAt(3, 0x200000);
        applyAudioState(true);
	}
	
	protected void resume() {
        updatePauseButton(false);
        getGame().getInputManager().reset();
        pauseMenu.finishTransition();
        getGameController().onVisibilityChanged(false);
        // The HUD flag goes back to the value captured after layout rather than simply being
        // cleared.
        setFlagAt(3, 0x200000, wasHudVisible);
        applyAudioState(false);
	}
	
	protected void addAttachment(Dispatcher root) {
		createOptionalNode(root, 11, 1885435251);
		getGame().hasRenderer();
	}
	
	@Override
	protected StateNode createSplitNode(int id, ElementCounter label) {
		StateNode button = super.createSplitNode(id, label);
		Node node = button.peekComponent();
		// The node's current flags, ORed with 0x1bf0, are passed to addFlags.
		node.addFlags(node.getFlags() | 0x1bf0);
		return button;
	}

	protected final LevelPanel getGameController() {
		return gameController;
	}
	
	private LevelPanel gameController;
	
	/**
	 * Each call attaches a new dialog sprite with params 536 and reports that focus advanced.
	 */
	@Override
	protected boolean advanceFocus() {
		Sprite dialog = new Sprite(1, new ScreenParams(536));
		getSceneManager().attach(dialog);
		return true;
	}
	
	private void bindController(LevelPanel gc, Dispatcher menu, Dispatcher menu2) {
		gameController = gc;
		gc.onStateChanged(menu, menu2);
	}

	public final SaveGame getGameWorld() {
		return gameWorld;
	}
	
	protected final GameSession getWorldState() {
		return gameWorld.getRun();
	}
	
	protected void handleLevelEnd() {
		AppScreen ap = getSceneManager();
		// A pending screen request means the level was left through that request, so no result is
		// shown.
		if (ap.hasPendingRequest()) {
			return;
		}
		GameSession ws = getWorldState();
        // complete runs only until flag 8 is set, and the flag is tested again because complete
        // may set it.
        if (!ws.hasFlagWord(3, 8)) {
        	ws.complete();
        }
        if (ws.hasFlagWord(3, 8)) {
        	if (!ws.hasFlagWord(3, 2)) {
        		ws.endPlay();
            }
        	// Game state 5 takes the lives manager, begins a new run, takes a life if there is a
        	// manager and attaches the win transition; any other state attaches the lose
        	// transition.
        	if (ws.getGameState() == 5) {
            	SaveGame gameState = getGameWorld();
                LivesManager lives = gameState.getLives();
                gameState.beginRun();
        		if (lives != null) {
        			lives.loseLife();
        		}
            	ap.attach(transformTransition(ws, winTransition));
        	} else {
            	ap.attach(transformTransition(ws, loseTransition));
        	}
        }
	}
	
	protected Sprite transformTransition(GameSession ws, Sprite transition) {
		return transition;
	}
	
	@Override
	public boolean canChange(LoadContext source, int event, int state) {
		// Events from other sources go to the superclass; events from the run are refused while
		// this scene is closing.
		GameSession ws = getWorldState();
		if (source == ws) {
			boolean finishing = isClosing();
			boolean accepted = false;
			if (!finishing) {
				// state 5 is held back while the panel still has work pending
				if (state == 5) {
					LevelPanel gc = getGameController();
					// && binds tighter than ||: a panel whose reward offer is up holds the event
					// back alone; otherwise a launch made, counter 0 above 0 and the offer opened
					// (handleKey) must all hold.
					if (gc.getLabels() || gc.isAnimating() && ws.getCounter(0) > 0 && gc.handleKey(0)) {
						return accepted;
					}
				}
				accepted = true;
			}
			return accepted;
		}
		return super.canChange(source, event, state);
	}
	
	/**
	 * With a renderer, a button flagged 1024 is activated. Without one, that button is disabled
	 * when pausing, and a button without the flag is enabled when not pausing.
	 */
	protected void updatePauseButton(boolean pause) {
	    StateNode pauseButton = getOverlayChild();
	    if (pauseButton != null) {
            boolean mobile = getGame().hasRenderer();
	        if (pauseButton.hasFlag(1024)) {
        	    if (mobile)
	                pauseButton.activate();
        	    else if (pause)
	                pauseButton.setEnabled(false);
	        } else if (!mobile && !pause)
	                pauseButton.setEnabled(true);
	    }
	}
	
	@Override
	public void onStateChanged(BaseScene newScene) {
		super.onStateChanged(newScene);
		
		BaseScene dialog0 = getContentNode();
        if (dialog0 != null) {
        	int kind = newScene.getKind();
        	// Kinds 516 and 528 leave the content node untouched. The content node is shown once:
        	// showing it tells the listeners of it while it opens, already on the manager's stack.
        	if (kind == 516 || kind == 528)
        		;
        	else if (newScene == this) {
        		if (!dialog0.isClosing())
        			dialog0.finishTransition();
        	} else if (!isClosing() && dialog0.getParent() == null)
	        	getSceneManager().showView(dialog0);
        }
	}
	
	/**
	 * Attaching handles the style node before the panel; detaching reverses that order.
	 */
	protected void syncSceneNodes(LevelPanel gc, SceneNode style0, boolean attach) {
		if (attach) {
			if (style0 != null) {
				propagateComponentToChildren(style0.peekComponent(), attach);
			}
			propagateComponentToChildren(gc.peekComponent(), attach);
		} else {
			propagateComponentToChildren(gc.peekComponent(), attach);
			if (style0 != null) {
				propagateComponentToChildren(style0.peekComponent(), attach);
			}
		}
	}

	/**
	 * Attaching sets the owner's child mode to 1 only if it was 0, clears bit 64 << 20 and
	 * refreshes the owner. Detaching deactivates the node, sets that bit and resets the mode to 0.
	 */
	protected void propagateComponentToChildren(Node node, boolean attach) {
		Node itemNode = node.findOwner();
		if (attach) {
    		if (itemNode.getChildMode() == 0) {
	    		itemNode.setChildMode(1);
    		}
    		node.removeFlags(64 << 20);
			node.refreshOwner();
		} else {
			node.deactivateNow();
			node.addFlags(64 << 20);
    		itemNode.setChildMode(0);
		}
	}
	
	protected void applyAudioState(boolean paused) {
		GameEngine app = getGame();
		if (app.hasRenderer()) {
			// While paused the sound flag is set; otherwise it follows wasMusicOn. The volume
			// buffer choice gets the inverse of paused.
			boolean soundOn = paused || wasMusicOn;
			
			setFlagAt(3, 0x800000, soundOn);
			getSceneManager().getOverlay().setFlagAt(3, 0x800000, soundOn);
			
			app.getAudio().selectVolumeBuffer(!paused);
		}
	}
	
	protected void onPauseChanged(boolean pause) {
	}
	
	protected void beforeEnter() {
	}
}
