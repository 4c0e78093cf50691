/*
 * Base scene for one game run. The engine state from the base class (setState/getState) is kept
 * apart from a result state that only trySetState stores, alongside a per-step score array, one
 * counter, a play count and a play-point task built from the parent's audio cache. Construction
 * derives ms per tick from the frame rate, sizes the steps from getStepCount and ends in state 0;
 * prepare then calls restart, which counts the world, resets the tree and moves to
 * getInitialState. clearTarget returns steps, score, result state and play count to their starting
 * values. Tracker events go out only when a logger is set and the matching testFlags(4, n) check
 * passes.
 */
package com.nornetor.d.game;

import com.nornetor.engine.analytics.AppTracker;
import com.nornetor.audio.AudioMixer;
import com.nornetor.d.listeners.BaseFactory;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;

public abstract class GameSession extends EntityScene {
	public static final String SAVE_KEY = PathUtil.resolvePath("dpsf",
			"saved_game", null);
	protected String stateLabel = "Initial";
	private int score;
	private int playCount;
	/**
	 * -1 means no result state; isStateSet and clearTarget rely on it.
	 */
	private int state = -1;
	/**
	 * Stays null when getStepCount returns 0 or less; getStep and addStep then throw
	 * NullPointerException, while recomputeScore and clearTarget check for it.
	 */
	private int[] steps;
	/**
	 * One slot, so only index 0 is valid for the counter methods.
	 */
	private int[] counters = new int[1];
	private final int ticksPerSecond;
	private final int msPerTick;
	private Level rootNode;
	private LevelHandler config;
	private final LevelScores settings;
	protected AppTracker logger;
	private LevelTask playPoint;
	private RequestGate playPointHelper;

	public GameSession(BaseScene parent, int sceneType, Level root,
			LevelHandler config, String stateLabel, LevelScores settings) {
		super(parent, 2001, sceneType);
		ticksPerSecond = parent.getContext().getFrameRate();
		// Integer division: 60 frames per second gives 16 ms, and a frame rate of 0 throws
		// ArithmeticException.
		this.msPerTick = 1000 / ticksPerSecond;
		this.rootNode = root;
		this.config = config;
		this.settings = settings;
		if (stateLabel != null) {
			setStateLabel(stateLabel);
		}
		// getStepCount can be overridden and runs from this constructor, before any subclass
		// fields are initialised.
		int stepCount = getStepCount();
		if (stepCount > 0) {
			steps = new int[stepCount];
		}
		AudioMixer mixer = parent.getCache();
		// Without a mixer, playPoint and playPointHelper stay null; refreshPlayPoint checks for
		// this but startPlayPoint and setPlayPointSlot do not.
		if (mixer != null) {
			playPoint = createTask(mixer);
			playPoint.enable();
			playPointHelper = new RequestGate(this);
		}
		// State 0 is the idle state that prepare looks for before restarting.
		setState(0);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		if (logger != null && testFlags(4, 2)) {
			logger.trackEventWithValue("Game",
					stateName(getState()) + "-DESTROYED", stateLabel, getElapsed());
		}
		BaseFactory root = getStage();
		// Clears the stage flag that transformFromIndex sets.
		root.removeFlagsAt(1, 2);
	}

	public final int getMsPerTick() {
		return msPerTick;
	}

	public final Level getTitle() {
		return rootNode;
	}

	public final LevelHandler getConfig() {
		return config;
	}

	public final LevelScores getSettings() {
		return settings;
	}

	protected void setStateLabel(String stateLabel) {
		this.stateLabel = stateLabel;
	}

	public void onBankLoaded(ResourceBank bank, AudioMixer mixer,
			PairSet grounds) {
		// Starts the play point only when flag 16 of word 3 is clear, the mixer has active
		// channels and none is playing; flag 32 is then set whatever happened, and onBankChanged
		// clears it.
		if (!hasFlagWord(3, 16) && mixer.getActiveCount() > 0
				&& !mixer.hasPlayingChannel()) {
			startPlayPoint(playPoint, grounds);
		}
		addFlagsAt(3, 32);
	}

	protected void startPlayPoint(LevelTask task, PairSet grounds) {
		task.applyTo(grounds, getTitle());
		playPointHelper.reset();
	}

	public void onBankChanged(ResourceBank bank) {
		removeFlagsAt(3, 32);
		// A world that was never started (the menu's demo world) is started once the bank
		// holds what it asked for.
		prepare();
	}

	/**
	 * Starts a run that has not begun (state 0); a run in progress goes on as it is.
	 */
	public void prepare() {
		if (getState() == 0) {
			restart();
		}
	}

	protected void onStepsChanged(int[] steps) {
	}

	protected abstract LevelTask createTask(AudioMixer cache);

	public void restart() {
		// Counts the world before the tree reset and the state change.
		checkWorldsPlayed();
		resetTree();
		setState(getInitialState());
	}

	protected void checkWorldsPlayed() {
		// The played-worlds statistic is raised only while flag 16 of word 3 is clear.
		if (!hasFlagWord(3, 16)) {
			settings.getStore().incrementInt("NUM_GAME_WORLDS_PLAYED");
		}
	}

	public final void startPlay() {
		// Flag 1 of word 3 marks play in progress until stopPlay clears it.
		addFlagsAt(3, 1);
		playCount++;
		onPlayStarted();
	}

	public final void stopPlay() {
		removeFlagsAt(3, 1);
		onPlayStopped();
	}

	public final int getPlayCount() {
		return playCount;
	}

	protected final boolean trySetState(int state) {
		// The state is stored only if setState accepts it. Flag 8 marks it as set, and clearTarget
		// clears it.
		boolean can = setState(state);
		if (can) {
			addFlagsAt(3, 8);
			this.state = state;
			onStateSet(state);
		}
		return can;
	}

	public final int getGameState() {
		return state;
	}

	/**
	 * Settles the result state of the run (see trySetState); true when the state was taken.
	 */
	public abstract boolean complete();

	public final boolean isStateSet() {
		return state != -1;
	}

	protected void onStateSet(int state) {
		// The score is recomputed before it is logged, so the event carries the new value.
		recomputeScore();
		if (logger != null && testFlags(4, 4) && !isRootFlagged()) {
			logScore(state, getScore());
		}
	}

	public boolean isActive() {
		// True for every state except 6, including -1 before any result is set.
		return getGameState() != 6;
	}

	protected void logScore(int state, int score) {
		logger.trackEventWithValue("Game", "Score",
				stateLabel + " " + stateName(state), score);
	}

	public final void endPlay() {
		// Flag 2 of word 3 marks the play as ended; clearTarget clears it along with flag 8.
		addFlagsAt(3, 2);
		onStateEntered(getState());
	}

	protected void onStateEntered(int state) {
	}

	protected String stateName(int state) {
		switch (state) {
		case 0:
			return "STATE_IDLE";
		case 2:
			return "STATE_ACTIVE";
		case 5:
			return "STATE_FAILED";
		case 6:
			return "STATE_COMPLETED";
		}
		return "Unknown";
	}

	@Override
	protected int defaultWordCount() {
		// This scene uses six flag words.
		return 6;
	}

	protected void onPlayStarted() {
	}

	protected void onPlayStopped() {
	}

	@Override
	public void clearTarget() {
		super.clearTarget();
		BaseFactory root = getStage();
		root.removeFlagsAt(1, 2);
		if (steps != null) {
			// Zeroes every step before the score is reset.
			ArrayUtils.fill(steps, 0, 0, steps.length);
		}
		score = 0;
		if (settings != null) {
			settings.flushCache();
		}
		state = -1;
		playCount = 0;
		removeFlagsAt(3, 8 | 2);
	}

	@Override
	public void transformFromIndex(int bank) {
		BaseFactory root = getStage();
		// Sets the stage flag only for a bank above 0, before the base transform runs.
		if (bank > 0 && !root.hasFlagWord(1, 2)) {
			root.addFlagsAt(1, 2);
		}
		super.transformFromIndex(bank);
	}

	void setLogger(AppTracker logger) {
		this.logger = logger;
	}

	@Override
	protected void onStateChanged(int state, int old) {
		super.onStateChanged(state, old);
		// Leaving the idle state 0 is not logged.
		if (old != 0 && logger != null && testFlags(4, 1)) {
			logger.trackEventWithValue("Game", stateName(old), stateLabel,
					getElapsed());
		}
	}

	public int getStepCount() {
		return 1;
	}

	public final LevelTask getPlayPoint() {
		return playPoint;
	}

	public final RequestGate getPlayPointHelper() {
		return playPointHelper;
	}

	public void refreshPlayPoint() {
		// A request goes out only when a slot has been set and the helper is not busy.
		if (this.playPoint != null && playPoint.slotIndex != -1
				&& !playPointHelper.isBusy()) {
			playPointHelper.requestAtLevel(3,
					playPoint.slotIndex, 2, true, null);
		}
	}

	public final void setPlayPointSlot(int index) {
		playPoint.slotIndex = index;
	}

	public void attach(SceneNode parent, SceneNode child) {
		parent.addChild(child);
		child.setRoot(this);
	}

	public final void attachTo(int index, SceneNode child) {
		SceneNode existing = getChild(index);
		attach(existing, child);
	}

	public void moveChildToStage(SceneNode target, int index, boolean matrix) {
		SceneNode child = target.removeChildAt(index, matrix);
		// The node's root is cleared before the stage takes it into its batch.
		child.setRoot((EntityScene) null);
		getStage().addToBatch(child);
	}

	public final void attachAtIndex(SceneNode stage, int index) {
		// The stage's flag 16 decides the matrix argument of the removal.
		moveChildToStage(stage, index, stage.hasFlag(16));
	}

	public final void reattachChild(SceneNode added, SceneNode insert) {
		int index = added.indexOfChild(insert);
		attachAtIndex(added, index);
	}

	public int collectMatchesAt(int index, PairSet grounds, ObjectArray sorted) {
		SceneNode plantatings = getChild(index);
		return GridUtil.collectMatchesIn(plantatings.getChildList(),
				plantatings.hasFlag(16), grounds, sorted);
	}

	public final int getStep(int index) {
		return steps[index];
	}

	public final void addStep(int index, int n) {
		steps[index] += n;
	}

	protected void recomputeScore() {
		if (steps != null) {
			// Zeroes the step range given by 1 and steps.length - 1, keeping step 0, then lets
			// subclasses refill steps before summing them all into the score.
			ArrayUtils.fill(steps, 0, 1, steps.length - 1);
			onStepsChanged(steps);
			score = ArrayUtils.sum(steps, 0, steps.length);
		}
	}

	public final int getScore() {
		return score;
	}

	/**
	 * Gets the score segment reached on the title level, or -1.
	 */
	public int getLevelIndex() {
		if (rootNode instanceof StepValue) {
			// With thresholds 100, 200 and 300 and a score of 250, this gives segment 1.
			return ((StepValue) rootNode).segmentOf(getScore());
		}
		return -1;
	}

	protected boolean isMaxStarsReached() {
		int starMax;
		// Max is reached when the root has no stars, or when the segment is the last one, for
		// example segment 2 of 3 stars.
		if (rootNode != null
				&& ((starMax = rootNode.getStars()) == 0 || getLevelIndex() == starMax - 1)) {
			return true;
		}
		return false;
	}

	public boolean isCleared() {
		return false;
	}

	public boolean isRootFlagged() {
		return rootNode == null ? false : rootNode.hasAllFlags(8);
	}

	public void setCounter(int index, int count) {
		counters[index] = count;
	}

	public final int getCounter(int index) {
		return counters[index];
	}

	public final void decrementCounter(int index) {
		int counter = getCounter(index);
		// The counter never goes below zero.
		if (counter > 0) {
			counter--;
			setCounter(index, counter);
		}
	}

	protected int getInitialState() {
		return 2;
	}

	@Override
	public void save() {
		// Saving hands this session to the title level's onEnter.
		getTitle().onEnter(this);
	}
}
