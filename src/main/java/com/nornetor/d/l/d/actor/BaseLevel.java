/*
 * Level behaviour built on a set of static tables that subclasses fill before any instance is
 * built: slot count, stride, names, values, scales, sizes, items and bands. These tables are
 * shared by every level. The constructor hands the current bands and items straight to Campaign,
 * so setBands and setItems must run first. Instance overrides add the spawn grid to save data and
 * turn filter pairs into spawn cells when a session is created. They also make sure the first
 * stride indices are always present in progress lists.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.CandidateScorer;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.GridIndexer;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.game.LevelObject;
import com.nornetor.d.game.NamedLabel;
import com.nornetor.d.grid.CellIndex;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.gameservices.ServiceManager;

public abstract class BaseLevel extends Campaign {
	private static int slotCount;
	private static int stride;
	private static String[] names;
	private static int[] values;
	private static float[] scales;
	private static NamedLabel[] items;
	private static CandidateScorer[] bands;
	private static PairSet filterSet;
	private static int primaryWidth, primaryHeight;
	private static int altWidth, altHeight;
	/**
	 * getLayerOrder returns this array itself, so a caller writing into it changes the order for
	 * every level.
	 */
	static final int[] layerOrder = {1, 2, 3};
	
	public BaseLevel(LevelGame labels, PropertySet properties,
			ServiceManager serviceManager, PurchaseManager purchaseManager, 
			ElementGroup[] constraints) {
		// bands and items are read at this moment, so they are null unless set beforehand.
		super(labels, properties, serviceManager, bands, items,
				purchaseManager, constraints);
		addFlags(512);
		removeFlags(16);
		loadNames();
	}

	public BaseLevel(BaseLevel other) {
		super(other);
	}
	
	protected static void configure(int slotCount, int stride,
			String[] names, int[] values) {
		BaseLevel.slotCount = slotCount;
		BaseLevel.stride = stride;
		BaseLevel.names = names;
		BaseLevel.values = values;
	}

	public static int getSlotCount() {
		return slotCount;
	}

	public static int getStride() {
		return stride;
	}

	public static int getSlotLimit() {
		return slotCount;
	}
	
	protected static void setScales(float[] scales) {
		BaseLevel.scales = scales;
	}
	
	protected static void configureRange(float scale1, float scale2) {
		// The scales are interpolated across stride and slot count, so configure must run before
		// this call for both values to be set.
		float scales[] = interpolateSteps(
				getStride(), getSlotCount(), scale1, scale2);
		setScales(scales);
	}

	protected static ElementGroup[] createUnits(LevelGame labels) {
		// The entries from index count to the end get flag 1. Offsets are then scaled with the
		// current scales, which stay null until setScales or configureRange has run.
		ElementGroup[] labelSet = labels.getLevelsCopy(0);
		int count = getSlotCount();
		FlagUtils.setFlags(labelSet, count, labelSet.length - count, 1);
		scaleLevelSetOffsets(labelSet, getStride(), count, scales);
		return labelSet;
	}
	
	public static void reset() {
	}
	
	@Override
	protected void applyProgressFlags(IntArray indices) {
		super.applyProgressFlags(indices);
		pruneIndices(indices, getStride());
	}
	
	public static String getName(int levelIndex) {
		return names[levelIndex];
	}
	
	public static int getValue(int levelIndex) {
		// An index past the end of values gives 0 instead of throwing.
		return levelIndex < values.length ? values[levelIndex] : 0; 
	}
	
	protected static void setSizes(int width1, int height1,
			int width2, int height2) {
		primaryWidth = width1;
		primaryHeight = height1;
		altWidth = width2;
		altHeight = height2;
	}
	
	protected static void setSize(int width, int height) {
		setSizes(width, height, width, height);
	}

	public static int getWidth(int type) {
		// Only type 0 picks the alternate size; any other type gets the primary one.
		return type == 0 ? altWidth : primaryWidth;
	}

	public static int getHeight(int type) {
		return type == 0 ? altHeight : primaryHeight;
	}
	
	protected static void setItems(NamedLabel[] labels) {
		items = labels;
	}

	public static String getItemName(int wave) {
		String text = null;
		int count = getSlotCount();
		// The result is null when items is unset, wave is not below the slot count, or there are
		// fewer items than slots.
		if (items != null && (wave < count) && (items.length >= count)) {
			text = items[wave].getLabel();
		}
		return text;
	}
	
	public static String getLastItemName() {
		if (items == null) {
			return null;
		} else {
			return items[items.length - 1].getLabel();
		}
	}
	
	protected static void setBands(CandidateScorer[] bands) {
		BaseLevel.bands = bands;
	}
	
	protected static CandidateScorer[] getBands() {
		return bands;
	}
	
	public static int[] getLayerOrder() {
		return layerOrder;
	}

	public static PairSet getFilterSet() {
		return filterSet;
	}
	
	@Override
	public PairSet getSaveInfo() {
		PairSet set = super.getSaveInfo();
		if (set != null) {
			PairSet spawnSet = ((BattleScene)getRun()).getSpawnGrid();
			if (spawnSet != null) {
				// addAllUnique keeps the spawn pairs from repeating entries already in the save
				// set.
				set.addAllUnique(spawnSet);
			}
		}
		return set;
	}

	@Override
	protected GameSession createSession(int seed) {
		GameSession session = super.createSession(seed);
		PairSet filterSet = getFilterSet();
		if (filterSet != null) {
			applyFilterSet(session, filterSet);
		}
		return session;
	}
	
	protected void pruneIndices(IntArray indices, int count) {
		// Any missing index below count is inserted in sorted position. For example, {2,5} with
		// count 4 becomes {0,1,2,3,5}, and highlights and availability then see the completed
		// list.
		for (int i = 0; i < count; i++) {
			if (!indices.contains(i)) {
				indices.insertSorted(i);
			}
		}
		initHighlights(indices);
		updateAvailability(indices);
	}

	protected void applyFilterSet(GameSession session, PairSet filterSet) {
		int size = filterSet.getCount();
		PropertySet properties = getOptions();
		CellIndex index = getOwner().getContainer();
		BattleScene scene = (BattleScene)session;
		LaunchWeaponBase launcher = (LaunchWeaponBase)session.getTitle();
		for (int i = 0; i < size; i++) {
			int x = filterSet.firstOf(i);
			int y = filterSet.secondOf(i);
			LevelObject object = (LevelObject)index.find(x, y);
			// A cell becomes a spawn cell unless it holds an object with flag 1 that is allowed.
			// An object is allowed when there are no options or the launcher accepts its
			// highlight.
			if (!((object != null) && object.hasFlag(1)
				&& ((properties == null)
					|| launcher.acceptsHighlight(object, properties, false)))) {
				scene.addSpawnCell(x, y);
			}
		}
	}

	@Override
	public int getMaxSlots() {
		// skipHiddenLevels adjusts the ceiling of 9 before it is returned.
		return skipHiddenLevels(9);
	}

	@Override
	protected void fillNames(ObjectArray list) {
		super.fillNames(list);
		list.add("ammoMultiple");
		list.add("controlsZoom");
		list.add("controlsScroll");
		list.add("controlsSlingshot");
	}
	
	static {
		//-- Static init --//
		setStore(new GridIndexer(1000, 1000, 100, 101));
	}
}
