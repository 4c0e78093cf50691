/*
 * Tracks campaign progress over an array of level sets, addressing each level through a single
 * static GridIndexer that maps a flat index to a set (y), a level within it (x) and a z
 * coordinate. refresh clears every set's state and then rebuilds unlocks from each set's first
 * level, following either each level's linked indices or the plain order within a set. setupRun
 * records an improved winning score and compares the progress list from before and after it to
 * publish newly opened sets. Then it notifies entry listeners. Progress is saved in tagged blocks:
 * tag 1 holds every set and tag 2 the current set index.
 */
package com.nornetor.d.game;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.c.scenes.StoreProducts;
import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.grid.PairSet;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.listeners.Subscriber;
import com.nornetor.math.MathUtil;
import com.nornetor.core.persist.SaveIO;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.gameservices.ServiceManager;
import com.nornetor.d.text.StringUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Campaign extends SaveGame {
	/**
	 * -1 means not computed yet; getEndIndex fills it on first use and nothing here resets it.
	 */
	private int cachedEndIndex = -1;
	private final ElementGroup[] levelSets;

	private int currentIndex = 0;
	private int currentLevelIndex = 0;

	static {
		// Every Campaign shares this one layout object, which getLayout casts back from the
		// inherited store.
		setStore(new GridIndexer());
	}

	public Campaign(BaseScene stage, PropertySet globals, ServiceManager services, CandidateScorer[] evaluators, NamedLabel[] labels,
			PurchaseManager purchases, ElementGroup[] levelSets) {
		super(stage, globals, services, evaluators, labels, purchases);
		this.levelSets = levelSets;
	}

	@SuppressWarnings("hiding")
	public Campaign(Campaign other) {
		super(other);

		ElementGroup[] levelSets = other.levelSets;
		// The copy gets its own array filled by ObjectArrayUtil.copyAll instead of sharing the
		// source's array reference.
		this.levelSets = (ElementGroup[]) ObjectArrayUtil.copyAll(levelSets, new ElementGroup[levelSets.length]);

		currentIndex = other.currentIndex;
		currentLevelIndex = other.currentLevelIndex;
	}

	public final int getLevelSetCount() {
		return levelSets.length;
	}

	/**
	 * The cached findIndex(1, 2, null) result is the exclusive upper bound on set indices used by
	 * getNextIndex, getLastIndex and getLastSolvedIndex.
	 */
	public final int getEndIndex() {
		if (cachedEndIndex == -1) {
			cachedEndIndex = findIndex(1, 2, null);
		}
		return cachedEndIndex;
	}

	public final ElementGroup getLevelSet(int index) {
		return levelSets[index];
	}

	public final ElementGroup getCurrentLevelSet() {
		return levelSets[currentIndex];
	}

	/**
	 * Delegates to FlagUtils.countFlagged over the whole set array, with include mask includeFlags
	 * and exclude mask excludeFlags.
	 */
	public final int findIndex(int includeFlags, int excludeFlags, ObjectArray output) {
		ElementGroup[] sets = this.levelSets;
		return FlagUtils.countFlagged(sets, includeFlags, excludeFlags, 0, sets.length, null);
	}

	public final Level getLevel(int setIndex, int levelIndex) {
		return levelSets[setIndex].getChild(levelIndex);
	}

	/**
	 * Decodes the flat index into set (yOf) and level (xOf); the z part plays no role here.
	 */
	public Level getLevelAt(int index) {
		GridIndexer indexer = getLayout();
		return getLevel(indexer.yOf(index), indexer.xOf(index));
	}

	public final Level getCurrentLevel() {
		return levelSets[currentIndex].getChild(currentLevelIndex);
	}

	/**
	 * The set's own selection wins when it is not -1; otherwise the stored currentLevelIndex
	 * decides.
	 */
	public Level getActiveLevel() {
		ElementGroup active = getCurrentLevelSet();
		int selection = active.getIndex();
		return selection != -1 ? active.getChild(selection) : getCurrentLevel();
	}

	/**
	 * Steps to the next level in the same set, or else to level 0 of the next set below the end
	 * index, keeping z; -1 past the end. Example: in a 3-level set, x=2 moves to (z, y+1, 0).
	 */
	public final int getNextIndex(int index) {
		GridIndexer indexer = getLayout();
		int z = indexer.zOf(index);
		int y = indexer.yOf(index);
		int x = indexer.xOf(index);
		if (x < getLevelSet(y).size() - 1) {
			return indexer.toIndex(z, y, x + 1);
		}
		if (y < getEndIndex() - 1) {
			return indexer.toIndex(z, y + 1, 0);
		}
		return -1;
	}

	/**
	 * Picks the first child of the last counted set that matches countFlagged(4, 1), falling back
	 * to its last child, and returns that level's id.
	 */
	public final int getLastIndex() {
		ElementGroup lastSet = getLevelSet(getEndIndex() - 1);
		ObjectArray results = new ObjectArray(1, 0);
		lastSet.countFlagged(4, 1, results);
		Level last = results.getSize() > 0 ? (Level) results.firstElement() : lastSet
				.getChild(lastSet.size() - 1);
		return last.getKind();
	}

	/**
	 * Scans backwards from the last level of the last counted set and returns the id of the latest
	 * level that has a result, or -1 when none has.
	 */
	public final int getLastSolvedIndex() {
		for (int i = getEndIndex() - 1; i >= 0; --i) {
			ElementGroup set = getLevelSet(i);
			for (int j = set.size() - 1; j >= 0; --j) {
				Level stats = set.getChild(j);
				if (stats.hasResult()) {
					return stats.getKind();
				}
			}
		}
		return -1;
	}

	@Override
	public AbstractValue createMainPart() {
		return resolveIndex(getLastSolvedIndex());
	}

	@Override
	public AbstractValue createPart(int n) {
		int index = getLayout().fromSlotIndex(n);
		return resolveIndex(index);
	}

	/**
	 * With flag 512, -1 becomes the layout origin. Any other index advances to its successor when
	 * that successor is completed. At the end of the campaign the index becomes getLastIndex.
	 * Example: index 4 with completed successor 5 yields 5, while an uncompleted 5 keeps 4.
	 */
	public AbstractValue resolveIndex(int index) {
		if (hasFlag(512)) {
			int value;
			if (index == -1) {
				value = getLayout().origin();
			} else {
				int next = getNextIndex(index);
				if (next == -1)
					value = getLastIndex();
				else
					value = getLevelAt(next).isCompleted() ? next : index;
			}
			index = value;
		}
		return new IntValue(index);
	}

	/**
	 * Only a real change of set marks the save dirty, but the level index is reset to 0 on every
	 * call.
	 */
	public final void setCurrentLevelSetIndex(int setIndex) {
		if (setIndex != currentIndex) {
			setDirty(true);
		}
		currentIndex = setIndex;
		setCurrentLevelIndex(0);
	}

	public final int getCurrentLevelSetIndex() {
		return currentIndex;
	}

	public final void setCurrentLevelIndex(int index) {
		currentLevelIndex = index;
	}

	public final int getCurrentLevelIndex() {
		return currentLevelIndex;
	}

	public static GridIndexer getLayout() {
		return (GridIndexer) store;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Clearing first lets applyUnlocks recompute every unlock flag from scratch.
		clearLevelSetStates();
		applyUnlocks();
	}

	/**
	 * Every set's level 0 starts an unlock chain; the chain counts as opened only for sets in the
	 * progress list. The skeleton_key_master setting turns on bonus bit 1. If the current set's
	 * first level ends up not completed, the selection falls back to set 0.
	 */
	protected final void applyUnlocks() {
		int setCount = getLevelSetCount();
		IntArray completedSets = new IntArray(setCount, 0);
		applyProgressFlags(completedSets);
		int bonusFlags = isSettingSet("skeleton_key_master") ? 1 : 0;
		for (int i = 0; i < setCount; ++i) {
			unlockLevel(i, 0, completedSets.contains(i), bonusFlags);
		}
		ElementGroup currentSet = getLevelSet(getCurrentLevelSetIndex());
		if (!currentSet.isFirstCompleted()) {
			setCurrentLevelSetIndex(0);
		}
	}

	/**
	 * Adds set indices in sorted order without duplicates: every set with flag 256, otherwise only
	 * set 0. setupRun compares the sizes of two such lists.
	 */
	protected void applyProgressFlags(IntArray output) {
		if (hasFlag(256)) {
			int setCount = getLevelSetCount();
			for (int i = 0; i < setCount; ++i) {
				if (!output.contains(i)) {
					output.insertSorted(i);
				}
			}
		} else {
			if (!output.contains(0)) {
				output.insertSorted(0);
			}
		}
	}

	/**
	 * Acts when the level lacks flag 1 or when it can now open a level not yet completed. Once a
	 * level is flagged and completed, or flagged and not being opened, it is skipped. Each level
	 * is therefore handled at most twice, which ends recursion even through cyclic links.
	 */
	private void unlockLevel(int categoryIndex, int levelIndex, boolean unlocked, int bonusFlags) {
		Level level = getLevel(categoryIndex, levelIndex);
		if (!level.hasAnyFlag(1) || (unlocked && !level.isCompleted())) {
			level.addFlags(1);
			level.setCompleted(unlocked);
			propagateToNeighbors(level, categoryIndex, levelIndex, unlocked, bonusFlags);
		}
	}

	protected void propagateToNeighbors(Level level, int categoryIndex, int levelIndex, boolean unlocked, int bonusFlags) {
		// A neighbour opens only if this level opened and either has a result or bonus bit 1 is
		// set.
		boolean childUnlocked = unlocked && (level.hasResult() || (bonusFlags & 1) != 0);
		// Flag 64 follows the level's linked flat indices. Otherwise the chain goes to the next
		// level in the set, and with flag 128 from a set's last level on to the next set's level
		// 0.
		if (hasFlag(64)) {
			int[] neighbors = level.linkedIndices;
			if (neighbors != null) {
				GridIndexer indexer = getLayout();
				for (int i = 0; i < neighbors.length; ++i) {
					int target = neighbors[i];
					unlockLevel(indexer.yOf(target), indexer.xOf(target), childUnlocked, bonusFlags);
				}
			}
		} else {
			if (levelIndex < levelSets[categoryIndex].size() - 1)
				unlockLevel(categoryIndex, levelIndex + 1, childUnlocked, bonusFlags);
			else if (hasFlag(128) && categoryIndex < levelSets.length - 1)
				unlockLevel(categoryIndex + 1, 0, childUnlocked, bonusFlags);
		}
	}

	protected void clearLevelSetStates() {
		int setCount = getLevelSetCount();
		for (int i = 0; i < setCount; ++i) {
			ElementGroup set = getLevelSet(i);
			set.resetLevels();
		}
	}

	/**
	 * Dispatches the subscriber to sets startIndex through startIndex + count - 1 in order.
	 */
	public final void collectStats(Subscriber subscriber, int startIndex, int count) {
		int end = startIndex + count;
		for (int i = startIndex; i < end; ++i) {
			levelSets[i].dispatch(subscriber);
		}
	}

	/**
	 * The running total counts the children of earlier sets that lack flag 1. Each set at index
	 * startIndex or later gets depth ceil(multiplier × total). Example: child counts 5 then 4,
	 * startIndex 1, multipliers[0] 0.5 gives set 1 depth ceil(2.5) = 3. multipliers needs at least
	 * endIndex - startIndex entries.
	 */
	protected static void scaleLevelSetOffsets(ElementGroup[] sets, int startIndex, int endIndex, float[] multipliers) {
		int accumulated = 0;
		for (int i = 0; i < endIndex; ++i) {
			ElementGroup set = sets[i];
			if (set.hasAnyFlag(1)) {
				continue;
			}
			if (i >= startIndex)
				set.setDepth((int) Math.ceil(multipliers[i - startIndex] * accumulated));
			accumulated += set.getChildCount();
		}
	}

	/**
	 * Spreads values evenly from startCount to endCount, both included; a zero range returns null,
	 * and a range of 1 yields only startCount. Example: start 2, end 5, counts 1 and 3 give t = 0,
	 * 0.5, 1, so the values are 1, 2, 3.
	 */
	protected static float[] interpolateSteps(int start, int end, float startCount, float endCount) {
		int range = end - start;
		if (range == 0)
			return null;
		float[] result = new float[range];
		for (int i = 0; i < range; ++i) {
			result[i] = MathUtil.lerp(startCount, endCount, range > 1 ? (float) i / (range - 1) : 0f);
		}
		return result;
	}

	/**
	 * Casts the current level to StepValue; a result of -1 counts as unplayed.
	 */
	public boolean isCurrentUnplayed() {
		StepValue step = (StepValue) getCurrentLevel();
		return step.getResult() == -1;
	}

	/**
	 * The save is marked dirty only when advanceIfUnset reports a change.
	 */
	public boolean tryComplete() {
		StepValue step = (StepValue) getCurrentLevel();
		if (step.advanceIfUnset()) {
			setDirty(true);
			return true;
		}
		return false;
	}

	@Override
	public void writeData(DataOutput out) throws IOException {
		super.writeData(out);
		SaveIO.writeTag(out, 1);
		for (int i = 0; i < levelSets.length; ++i) {
			out.writeInt(i);
			SaveIO.writeElement(levelSets[i], out);
		}
		// end-of-sets marker
		out.writeInt(589505315);
		SaveIO.writeTag(out, 2);
		out.writeInt(currentIndex);
	}

	@Override
	public void readData(DataInput in, int tag) throws IOException {
		// Reads (index, set) pairs until the marker value, so the saved set count may differ from
		// the current one.
		if (tag == 1) {
			while (true) {
				int subTag = in.readInt();
				if (subTag == 589505315)
					break;
				if (subTag < 0 || subTag >= levelSets.length)
					// unknown set index: read into a throwaway copy to skip its data
					SaveIO.readElement((ElementGroup) levelSets[0].copy(), in);
				else
					SaveIO.readElement(levelSets[subTag], in);
			}
		} else if (tag == 2) {
			int value = in.readInt();
			// An out-of-range saved index falls back to 0, so getCurrentLevelSet cannot index past
			// the array.
			currentIndex = (value < 0 || value >= levelSets.length) ? 0 : value;
		} else {
			super.readData(in, tag);
		}
	}

	@Override
	protected GameSession createSession(int modeFlags) {
		// Mode bit 0 selects option -2 instead of -1 when the owner builds the session object.
		int option = (modeFlags & 0x1) != 0 ? -2 : -1;
		return (GameSession) getOwner().newObjectWithSubtype(2001, option, this);
	}

	@Override
	protected void setupRun() {
		// Effects and progress diffs run only for a passed run whose score beats the stored value;
		// the score tracker is told in every case.
		GameSession session = getRun();
		StatsCollector stats0 = null;
		StatsCollector stats1 = null;
		boolean passed = isPassed(session);
		if (passed) {
			StepValue value = (StepValue) session.getTitle();
			int newValue = session.getScore();
			int oldValue = value.getValue();
			if (newValue > oldValue) {
				int setCount = getLevelSetCount();
				IntArray pre = new IntArray(setCount, 0);
				applyProgressFlags(pre);
				// stats0 and stats1 stay null unless this branch runs, and finishLevel receives
				// them either way.
				ElementGroup set = getLevelSet(getLayout().yOf(value.getKind()));
				stats0 = new StatsCollector(set.getType());
				// stats0 gathers the set before the value is written, and stats1 after it, before level effects
				// apply.
				set.dispatch(stats0);
				value.setValue(newValue);
				setDirty(true);
				stats1 = new StatsCollector(set.getType());
				set.dispatch(stats1);
				applyLevelEffects(value, oldValue, newValue, stats1);
				IntArray post = new IntArray(setCount, 0);
				applyProgressFlags(post);
				// Only a longer progress list can contain new sets; addUnique collects them from
				// pre and post, and they are published as a comma-joined string.
				if (post.getSize() > pre.getSize()) {
					IntArray added = new IntArray(setCount, 0);
					added.addUnique(pre, post);
					if (added.getSize() > 0) {
						PropertySet globals = getOptions();
						String s = StringUtils.join(added, ",");
						if (s != null)
							globals.set("LevelSetsUnlockedNew", (Object) s);
					}
				}
			}
		}
		LevelScores playTracker = session.getSettings();
		if (playTracker != null) {
			playTracker.finishLevel(session, stats0, stats1, getParts(), getTickables());
		}
	}

	protected boolean isPassed(GameSession session) {
		// A run settled as won (result state 6) counts as a pass.
		return session.getGameState() == 6;
	}

	/**
	 * Entries with flag 32 are skipped. Each listener may receive three values: the level's
	 * display-name label with the new score, the set's text A label with stats.totalQuantity, and
	 * the text B label with the id's slot index. Each label is looked up only for a non-null
	 * string.
	 */
	protected void applyLevelEffects(StepValue entry, int oldValue, int newValue, StatsCollector stats) {
		if (entry.hasAnyFlag(32)) {
			return;
		}
		EntryListener[] listeners = getEntryListeners();
		if (listeners != null) {
			int id = entry.getKind();
			GridIndexer indexer = getLayout();
			ElementGroup levelSet = getLevelSet(indexer.yOf(id));
			String n2 = entry.getDisplayName();
			String txa = levelSet.getTextA();
			String txb = levelSet.getTextB();
			NamedLabel labelA = n2 == null ? null : findSlot(n2);
			NamedLabel labelB = txa == null ? null : findSlot(txa);
			NamedLabel labelC = null;
			// Integer.MIN_VALUE is only a placeholder; labelC is non-null only in the branch that
			// overwrites it.
			int totalQuantity = Integer.MIN_VALUE;
			if (txb != null) {
				labelC = findSlot(txb);
				int x = indexer.toSlotIndex(id);
				totalQuantity = x;
			}
			for (int i = 0; i < listeners.length; ++i) {
				EntryListener listener = listeners[i];
				if (labelA != null)
					listener.onEntry(labelA, newValue);
				if (labelB != null)
					listener.onEntry(labelB, stats.totalQuantity);
				if (labelC != null)
					listener.onEntry(labelC, totalQuantity);
			}
		}
	}

	@Override
	public void onChanged(SaveGame src) {
		super.onChanged(src);
		Campaign other = (Campaign) src;
		int n = Math.min(levelSets.length, other.levelSets.length);
		for (int i = 0; i < n; ++i) {
			levelSets[i].mergeChildren(other.levelSets[i]);
		}
	}

	/**
	 * Delegates to moveChild on the chosen set, moving child levelIndex by value.
	 */
	public void setLevelValue(int slot, int categoryIndex, int levelIndex, int value) {
		ElementGroup set = levelSets[categoryIndex];
		set.moveChild(levelIndex, value);
	}

	/**
	 * Levels index through index + count - 1 receive the id toIndex(setIndex, targetIndex, i),
	 * with setIndex as z, targetIndex as y and the array position as x.
	 */
	public static void assignIndices(int setIndex, int targetIndex, Level[] levels, int index, int count) {
		GridIndexer indexer = getLayout();
		int end = index + count;
		for (int i = index; i < end; ++i) {
			int origin = indexer.toIndex(setIndex, targetIndex, i);
			Level level = levels[i];
			level.distanceAt(origin);
		}
	}

	/**
	 * Passing ignoreSaveState drops the globals, so the filter keeps every found object with flag
	 * 1 and skips acceptsHighlight.
	 */
	public PairSet getHighlightPath(GameEngine engine, Level target, boolean ignoreSaveState) {
		PairSet raw = target.computeHighlight(getOwner().getContainer(), createSaveEntry(engine, target));
		return target.filterHighlight(raw, getOwner().getContainer(), ignoreSaveState ? null : getOptions());
	}

	/**
	 * The master or levelset skeleton key opens every set; otherwise a set opens through its own
	 * indexed levelset_key_open setting.
	 */
	protected void initHighlights(IntArray setIndices) {
		boolean grantAll = isSettingSet("skeleton_key_master") || isSettingSet("skeleton_key_levelset");
		int setCount = getLevelSetCount();
		for (int i = 0; i < setCount; ++i) {
			if (grantAll || isSettingSet(StoreProducts.indexedId("levelset_key_open", i))) {
				if (!setIndices.contains(i)) {
					setIndices.insertSorted(i);
				}
			}
		}
	}

	/**
	 * Adds sets in order while the total span over all sets reaches each set's depth, and stops at
	 * the first set that exceeds it. Later sets stay out even when their depth is lower.
	 */
	protected void updateAvailability(IntArray availableSets) {
		StatsCollector stats = new StatsCollector(null);
		int setCount = getLevelSetCount();
		collectStats(stats, 0, setCount);
		for (int i = 0; i < setCount; ++i) {
			ElementGroup set = getLevelSet(i);
			if (stats.totalSpan < set.getDepth()) {
				break;
			}
			if (!availableSets.contains(i)) {
				availableSets.insertSorted(i);
			}
		}
	}

	/**
	 * Example: the level at set 0, level 2 with offset 1 gives "LevelSet:1 Level:3".
	 */
	public String describeLevel(Level level, int offset) {
		GridIndexer indexer = getLayout();
		int id = level.getKind();
		int levelSet = indexer.yOf(id);
		int levelIndex = indexer.xOf(id);
		return "LevelSet:" + (levelSet + offset) + " Level:" + (levelIndex + offset);
	}

	/**
	 * Looks only at set 0. It returns 0 if level index has no result, index + 1 if only that level
	 * has one, and index + 2 if the next level has one too. When index has a result, index + 1
	 * must exist.
	 */
	protected int skipHiddenLevels(int index) {
		ElementGroup firstSet = getLevelSet(0);
		int skip = 0;
		Level first = firstSet.getChild(index);
		if (first.hasResult()) {
			Level second = firstSet.getChild(index + 1);
			if (second.hasResult()) {
				skip = index + 2;
			} else {
				skip = index + 1;
			}
		}
		return skip;
	}

	@Override
	public LevelHandler buildEntry(GameEngine engine) {
		GameSession session = getRun();
		return session != null ? session.getConfig() : createSaveEntry(engine, getCurrentLevel());
	}
}
