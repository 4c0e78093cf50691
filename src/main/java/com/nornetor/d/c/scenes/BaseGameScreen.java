/*
 * Base scene that ties level play to the engine. The constructor builds the HUD manager through
 * the subclass hook createRenderer, registers two localization keys and, when the service manager
 * reports snapshots, adds a ByteArraySerializer loader. The current level lives in the
 * GameplayState controller. startLevel and startGame create a level through the abstract
 * createGame and install it, closeLevel disposes it, and exitLevel, showMainMenu and showGameOver
 * stop its run, save, and queue the next screen message. attachScene and detachScene bind the
 * level's run and the HUD to resource banks as views change, and the rate-prompt helpers combine
 * the saved level result with option bits.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.PersistentState;
import com.nornetor.engine.core.PreferenceStore;
import com.nornetor.engine.core.ScreenManager;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.game.ByteArraySerializer;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.GameFactory;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.IntValue;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.game.LevelScores;
import com.nornetor.d.game.LivesManager;
import com.nornetor.d.game.SaveGame;
import com.nornetor.gameservices.PlayerProfile;
import com.nornetor.gameservices.ServiceManager;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.resource.store.LocalizedStrings;
import com.nornetor.d.listeners.BaseFactory;
import com.nornetor.engine.analytics.AppTracker;
import com.nornetor.d.al.a.scene.SocialScene;

public abstract class BaseGameScreen extends BaseScene implements GameFactory {

    // Screen id shown by showGameOver
    private int screenId = 521;
    /**
     * Set once in the constructor from createRenderer; updateController, attachScene and
     * detachScene check it for null before use.
     */
    private final BaseFactory hudManager;

    public BaseGameScreen(GameEngine app) {
        super(app);
        // Runs while the subclass is still being constructed, so an override of createRenderer
        // cannot rely on the subclass's own field initialisers, which have not run yet.
        this.hudManager = createRenderer(app);
        LocalizedStrings table = app.getLocalization();
        
        table.addKey(PathUtil.resolvePath("assets", "SkeletonAppCore", null));
        table.addKey(PathUtil.resolvePath("assets", "Publisher", null));
        // The loader is registered only when at least one snapshot exists, and it gets this screen
        // as its GameFactory.
        if (app.getServices().getSnapshotCount() > 0) {
            ResourceBank resources = app.getResources();
            resources.addLoader(new ByteArraySerializer(resources, this)); 
        }
    }
    
    @Override
    protected void updateController() {
        super.updateController();
        // The level is closed before the HUD is disposed, because closeLevel passes the HUD the
        // resource bank through onBankChanged.
        closeLevel();
        if (hudManager != null) {
            hudManager.dispose();
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    public final BaseFactory getHudManager() {
        return hudManager;
    }
    
    @Override
    protected ScreenManager createSceneFactory() {
        return new ScreenStateFactory(this);
    }
    
    @Override
    protected void initOptions(PropertySet values) {
        super.initOptions(values);
        // Defaults read elsewhere: DEMO_WORLD_ENABLED by attachScene, OPTIONS_SCREEN_ENABLED and
        // AUDIO_CONTROL_SINGLE by OptionsMenuBuilder, and the RATE_APP_* keys by
        // shouldShowRatePrompt.
        values.setInt("NUM_DIFFICULTIES", 1);
        values.setBoolean("SHOW_DIFFICULTY_IN_OPTIONS", false);
        values.setBoolean("TUTORIAL_ENABLED", false);
        values.setBoolean("AUDIO_CONTROL_SINGLE", false);
        values.setBoolean("OPTIONS_SCREEN_ENABLED", true);
        values.setBoolean("SETTINGS_SCREEN_ENABLED", false);
        values.setInt("MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS", 0);
        values.setInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS", 197);
        values.setBoolean("SUPPORT_SCREEN_ENABLED", true);
        values.setBoolean("DEMO_WORLD_ENABLED", false);
        // shouldShowRatePrompt passes this key and RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED by
        // name to MoreGamesPromptRules.
        values.setLong("RATE_APP_PROMPT_LATER_DURATION", 108000000L);
        values.setInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
        values.setLong("MORE_GAMES_PROMPT_LATER_DURATION", 108000000L);
        values.setLong("MORE_GAMES_PROMPT_DONE_DURATION", 2592000000L);
        values.setInt("MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
        values.set("SCREEN_FIRST", new Sprite(1, 
            new ScreenParams(565)));
        
        // Reference height used by GameDefaults.set: a player height of 1.5 gives a camera scale
        // of 1.65 / 1.5 = 1.1.
        values.setFloat("AVATAR_BSTAT_HEIGHT", 1.65f);
    }
    
    @Override
    protected PersistentState createController(String namespace) {
        // Every cast of getController() to GameplayState in this class depends on this override.
        return new GameplayState(getEngine(), namespace, createControllerListener());
    }
    
    public final GameplayState getGameState() {
        return (GameplayState)getController();
    }
    
    @Override
    protected PreferenceStore createControllerListener() {
        return new GameDefaults(this);
    }
    
    /** Begins a new level. */
    protected SaveGame startLevel(int mode) {
        // The tracker is attached before the first refresh. setCurrentLevel then loads the level's
        // save under the controller's name and refreshes it again.
        SaveGame game = createGame(mode);
        AppTracker listener = getEngine().getAppTracker();
        if (listener != null) {
            game.setListener(listener);
        }
        game.refresh();
        GameplayState state = (GameplayState)getController();
        state.setCurrentLevel(game);
        ((SocialScene)getEngine().getListScene()).setHost(game);
        // For Campaign levels the HUD must be a LevelGame, or the cast below throws.
        if (game instanceof Campaign) {
            ((LevelGame)getHudManager()).setParent((Campaign)game);
        }
        return game;
    }
    
    /** Returns the current level being played */
    public final SaveGame getCurrentLevel() {
        GameplayState state = (GameplayState)getController();
        return (state == null)
            ? null
            : state.getCurrentLevel();
    }
    
    /** Starts a level in the saved game mode unless one is already running. */
    public void startGame() {
        GameplayState state = (GameplayState)getController();
        SaveGame game = state.getCurrentLevel();
        
        if (game == null) {
            // Work happens only when no level is running, so calling startGame during play leaves
            // the current level in place.
            getEngine().getListScene().clearFocus();
            // Start a game based on the current mode
            PreferenceStore options = state.getListeners();
            int mode = options.getInt("GAME_MODE");
            int modeCount = getHudManager().getBuffer().getInt("NUM_GAME_MODES");
            // A stored mode outside the range is reset. For example, a saved GAME_MODE of 2 with
            // NUM_GAME_MODES of 2 starts mode 0.
            if (mode >= modeCount) {
                mode = 0;
            }
            startLevel(mode);
        }
    }

    /** Ends the current level */
    public void closeLevel() {
        GameplayState state = (GameplayState)getController();
        SaveGame game = state.getCurrentLevel();
        if (game != null) {
            // The level is disposed before the controller drops it. With no current level the
            // method does nothing, so calling it again has no effect.
            game.dispose();
            state.setCurrentLevel(null);
            
            ResourceBank bank = getEngine().getResources();
            getHudManager().onBankChanged(bank);
        }
    }
    
    /**
     * The current level must be non-null. A life is taken only when lifeLost is set, the level has
     * a LivesManager and its run is active. The run is then stopped, state is saved if it
     * changed, and the level and screen root are refreshed.
     */
    public void exitLevel(boolean lifeLost) {
        GameplayState state = (GameplayState)getController();
        SaveGame game = state.getCurrentLevel();
        if (lifeLost) {
            LivesManager lives = game.getLives();
            if ((lives != null)
            && (game.getRun().isActive())) {
                lives.loseLife();
                // After a life is taken, the lives award is unpaused.
                lives.setAwardPaused(false);
            }
        }
        // The run is stopped whether or not a life was lost, and the save that follows happens
        // after the stop.
        game.stopRun();

        state.saveIfChanged();
        game.refresh();
        
        getEngine().getListScene().clearFocus();
    }
    
    /** Leaves the level without losing a life. */
    public final void quitLevel() {
        exitLevel(false);    
    }
    
    public void showMainMenu() {
        // The result is reset to 0 first, so isLevelPassed, which needs a result of 2, returns
        // false after returning to the menu.
        getController().getProperties().setInt(LevelScores.resultKey, 0);
        exitLevel(true);
        setPendingMessage(new Sprite(1, new ScreenParams(556)));
    }    
    
    public void showGameOver() {
        exitLevel(true);
        // Uses screenId, which defaults to 521; ScreenStateFactory gives holders for screen 521
        // mode 566 and starts them suspended.
        setPendingMessage(new Sprite(4, new ScreenParams(getScreenId())));
    }
    
    /**
     * Attaches the current level's session and the HUD to the screen.
     */
    @Override
    protected final void attachScene(ResourceBank bank, AppScreen view) {
        // The level is refreshed before the base attach. It is fetched again after
        // super.attachScene instead of reusing this reference.
        SaveGame level = getCurrentLevel();
        if (level != null) {
            level.refresh();
        }
        
        super.attachScene(bank, view);
        
        level = getCurrentLevel();
        PairSet src = null;
        if (level != null) {
            GameSession run = level.getRun();
            boolean attachSession = false;
            if (run == null) {
                // With the demo world enabled, a level with no run gets one at difficulty 1, and
                // that run is always bound to the bank.
                boolean alwaysRun = getOptions().getBoolean("DEMO_WORLD_ENABLED");
                if (alwaysRun) {
                    int difficulty = 1;
                    level.startRun(difficulty);
                    run = level.getRun();
                    attachSession = true;
                }
            }
            if (run != null) {
                src = level.getSaveInfo();
                // An existing run is also bound when the view matches (556, -2), the same screen
                // id that showMainMenu requests.
                if (GridUtil.matches(view.getCurrentView(), 556, -2)) {
                    attachSession = true;
                }
                if (attachSession) {
                    // When no binding is wanted, src still holds the level's save info for the
                    // HUD.
                    run.onBankLoaded(bank, getEngine().getAudio(), src);
                }
            }
        }

        // The HUD always gets a non-null set, PairSet.EMPTY when there is no level or no run.
        if (src == null) {
            src = PairSet.EMPTY;
        }

        if (hudManager != null) {
            // The HUD is bound only for views whose flag word 3 has bit 1 set; detachScene uses
            // the same test.
            if (view.hasFlagWord(3, 1)) {
                hudManager.bindBank(bank, src);
            }
        }
    }

    /** Detaches the HUD first, then the current level's session. */
    @Override
    protected final void detachScene(ResourceBank bank, AppScreen view) {
        // The base detach runs before either the HUD or the session is released.
        super.detachScene(bank, view);
        
        if (hudManager != null) {
            if (view.hasFlagWord(3, 1)) {
                hudManager.onBankChanged(bank);
                // After a LevelGame HUD is released, it is asked to ensure its levels.
                if (hudManager instanceof LevelGame) {
                    ((LevelGame)hudManager).ensureLevels();
                }
            }
        }
        
        SaveGame level = getCurrentLevel();
        if (level != null) {
            GameSession session = level.getRun();
            if (session != null) {
                // The session is released only for views that are not full screen and only when
                // the session's flag word 3 has bit 32 set. Play is ended only if the session's
                // state is then 0.
                if (!view.isFullScreen()
                && session.hasFlagWord(3, 32)) {
                    session.onBankChanged(bank);
                    if (session.getState() == 0) {
                        session.endPlay();
                    }
                }
            }
        }
    }
    
    
    /**
     * Changes the screen showGameOver requests; ScreenStateFactory gives special handling only to
     * 521.
     */
    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }
    
    public final int getScreenId() {
        return screenId;
    }

    
    /**
     * Builds the profile list from the service manager.
     * Local profiles are taken out and only one of them is added back
     * at the end; with no local profile and addNew set, a dummy profile
     * is added instead.
     */
    public ObjectArray buildLevelList(boolean addNew) {
        ServiceManager saveGames = getEngine().getServices();
        // Receives every item the service manager fills for the campaign layout's origin.
        ObjectArray list = new ObjectArray(32, 64);
        saveGames.fillItems(new IntValue(Campaign.getLayout().origin()), 3, list);
        int tableSize = saveGames.getItemCount();
        // Sized to the service manager's item count, which bounds how many local profiles can be
        // collected.
        ObjectArray profiles = new ObjectArray(tableSize, tableSize);
        PropertyHelper.collectMatching(list, "LOCAL", Boolean.TRUE, profiles);
        int saveCount = profiles.getSize();
        PlayerProfile previewCandidate = null;
        if (saveCount == 0) {
            if (addNew) { //create
                String owner = saveGames.getAppId();
                PlayerProfile dummy = new PlayerProfile(null, "DUMMY");
                // The dummy's data comes from the current level, so this branch needs a running
                // level.
                dummy.setCachedData(getCurrentLevel().createMainPart());
                if (owner != null) {
                    dummy.getProperties().set("NAME_FIRST", (Object)owner);
                }
                list.add(dummy);
            }
        } else {
            for (int i = 0; i < saveCount; i++) {
                PlayerProfile nextProfile = (PlayerProfile)profiles.elementAt(i);
                if (previewCandidate == null) {
                    // The chosen profile is the first local one with an image or picture, or else
                    // the last local one. With three local profiles where only the second has a
                    // picture, the second is chosen; if none has one, the third is chosen.
                    boolean addOption = (nextProfile.getImage() != null
                    || nextProfile.hasPicture())
                    || (i == (saveCount - 1));
                    if (addOption) {
                        previewCandidate = nextProfile; 
                    }
                }
                // Every local profile is removed, whether or not it was chosen.
                list.remove(nextProfile);
            } //for (profiles)
            // The chosen local profile goes back at the end of the list.
            list.add(previewCandidate);
        } //else

        return list;
    }

    public boolean isLevelPassed() {
        boolean completed = false;
        GameplayState state = (GameplayState)getController();
        PropertySet values = state.getProperties();
        int gameResult = values.getIntOr(LevelScores.resultKey, 0);
        int levelId = values.getIntOr(LevelScores.lookupPrefixed("LEVEL", "INTID"), -1);
        // A level counts as passed only with a result of 2 and a stored LEVEL INTID. The current
        // level must then be a Campaign whose entry at that id has flag 16. For example, a result
        // of 2 with INTID 4 is true only if level 4 has flag 16.
        if ((gameResult == 2) && (levelId != -1)) {
            Campaign campaign = (Campaign)state.getCurrentLevel();
            if ((campaign != null) && campaign.getLevelAt(levelId).hasAllFlags(16)) {
                completed = true;
            }
        }
        return completed;
    }
    
    protected boolean shouldShowRatePrompt() {
        // A prompt needs bit 16 of EXTERNAL_LINKS_ENABLED and a non-null store lookup value. The
        // decision then goes to MoreGamesPromptRules with the state keys and option keys, and null
        // where a done-duration key could go.
        if (getOptions().hasBit("EXTERNAL_LINKS_ENABLED", 16)) {
            GameEngine app = getEngine();
            if (app.getStoreLookup().getValue() != null) {
                return MoreGamesPromptRules.shouldShowPrompt(
                    app, "RateAppStatus", "RateAppPromptTimeLast", "RATE_APP_PROMPT_LATER_DURATION", null, "RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED");
            }
        }
        return false;
    }
    
    public boolean isPromptDue() {
        return isLevelPassed() && shouldShowRatePrompt();
    }

    public void recordRatePromptTime() {
        // Replaces the Long.MIN_VALUE seeded by GameplayState.initSaveState with the current
        // wall-clock time in milliseconds.
        getController().getProperties().setLong("RateAppPromptTimeLast", System.currentTimeMillis());
    }

    @Override
    public boolean isReady() {
        boolean ready = super.isReady();
        if (ready) {
            SaveGame game = getCurrentLevel();
            if (game != null) {
                GameSession run = game.getRun();
                if (run != null) {
                    // When a run exists, readiness also needs bit 16 in the run's flag word 3.
                    // With no level or no run, the base answer stands.
                    ready = run.hasFlagWord(3, 16);
                }
            }
        }
        return ready;
    }
    
    /**
     * Returns the appropriate HUD manager for level play
     */
    public abstract BaseFactory createRenderer(GameEngine app);
    
    /**
     * Creates a new level with the specified level mode.
     */
    @Override
    public abstract SaveGame createGame(int gameMode);
}
