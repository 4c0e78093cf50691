/*
 * Saved game state for one game mode and difficulty. It persists itself through the resource bank
 * under names from buildSaveName, mirrors into a cloud snapshot slot when canSave allows, and
 * notices remote updates by comparing change counts. It also holds the optional LivesManager and
 * the current GameSession run: startRun creates it, beginRun prepares it through the subclass's
 * setupRun, and stopRun disposes it. The serialized data is a version-0 block holding only the
 * difficulty.
 */
package com.nornetor.d.game;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.log.Logger;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.d.node.Node;
import com.nornetor.engine.persist.Persistable;
import com.nornetor.core.persist.SaveIO;
import com.nornetor.core.persist.Keyed;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.gameservices.CloudIds;
import com.nornetor.gameservices.ServiceManager;
import com.nornetor.engine.analytics.AppTracker;
import com.nornetor.d.listeners.Comparable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class SaveGame extends Node implements Persistable, Keyed, Comparable
{
	static CellComparator store;
	/**
	 * Used as the tag in every ResourceUtil record call.
	 */
	private static final String noTag = null;
	private final CandidateScorer[] parts;
	private final NamedLabel[] slots;
	private String[] saveNames;
	private final PropertySet options;
	private int            gameMode = 0;
	private boolean dirty;
	private final PurchaseManager settings;
	private final ServiceManager layout;
	private GameSession    run;
	private boolean runReady;
	private LivesManager lives;
	private int difficulty = 0;

	private AppTracker listener;
	/**
	 * Bank slot of the cloud copy, or -1 when loadGame registered none; saveGame and syncWithSave
	 * skip cloud work at -1.
	 */
	private int savedIndex = -1;
	/**
	 * Change count of the cloud copy last seen, -1 before any sync; syncWithSave compares against
	 * it.
	 */
	private int loadedVersion = -1;
	/**
	 * Incremented by onChanged, so another instance can tell this one was updated.
	 */
	private int changeCount;
	public SaveGame(BaseScene app, PropertySet options, ServiceManager a, CandidateScorer[] children, NamedLabel[] slots, PurchaseManager settings)
	{
		super(app, 2000, 0);
		this.options = options;
		layout = a;
		this.parts = children;
		this.slots = slots;
		// Flag 16 is set only when the service reports snapshots; canSave also requires it.
		if(layout.getSnapshotCount() > 0) addFlags(16);
		this.settings = settings;
	}

	public SaveGame(SaveGame from)
	{
		// Shares options, services, parts, slots, settings, listener and lives with the source,
		// but the copy never carries the run.
		super(from);
		options = from.options;
		layout = from.layout;
		this.parts = from.parts;
		this.slots = from.slots;
		settings = from.settings;
		gameMode = from.gameMode;
		difficulty = from.difficulty;
		listener = from.listener;
		lives = from.lives;
		run = null;
		runReady = false;
		dirty = from.dirty;
	}

	@Override
	protected void onRelease()
	{
		super.onRelease();
		if (run != null) stopRun();
	}

	public static void setStore(CellComparator store)
	{
		SaveGame.store = store;
	}

	public static CellComparator getStore()
	{
		return store;
	}

	public final BaseScene getOwner()
	{
		return (BaseScene) getModel();
	}

	public final PropertySet getOptions()
	{
		return options;
	}

	/** may be 0-height */
	public final CandidateScorer[] getParts()
	{
		return parts;
	}

	/** @return can be 0-height */
	protected final Tickable[] getTickables()
	{
		return layout.toAchievementArray();
	}

	/** @return can be 0-height */
	protected final EntryListener[] getEntryListeners()
	{
		return layout.toLeaderboardArray();
	}

	protected NamedLabel findSlot(String name)
	{
		return(NamedLabel) NameSearch.findName(slots, name, 0);
	}

	public void refresh()
	{
		syncWithSave();
	}

	@Override
	protected void onKindSet(int val)
	{
		super.onKindSet(val);
		LivesManager livesManager = lives;
		// Lets the lives manager award any lives that have come due on each kind change.
		if(livesManager != null) livesManager.transformFromIndex(val);
	}

	protected final void loadNames()
	{
		ObjectArray out = new ObjectArray(16, 16);
		fillNames(out);
		int len = out.getSize();
		// saveNames is left unchanged when fillNames adds nothing.
		if(len > 0)
		{
			String[] names = new String[len];
			out.copyInto(names);
			setSaveNames(names);
		}
	}

	protected void setSaveNames(String[] val)
	{
		saveNames = val;
	}

	public final String[] getSaveNames()
	{
		return saveNames;
	}

	public final LivesManager getLives()
	{
		return lives;
	}

	public void setListener(AppTracker val)
	{
		listener = val;
	}

	public final int getGameMode()
	{
		return gameMode;
	}

	public final int getDifficulty()
	{
		return difficulty;
	}

	protected final int getPlatformFlag(GameEngine app)
	{
		return(!app.isTablet() && !app.isTelevision()) ? 0 : 1;
	}

	public final LevelHandler createSaveEntry(GameEngine app, Level won)
	{
		// Levels carrying flag 8 record difficulty 0 instead of the current one.
		int difficulty = won.hasAllFlags(8) ? 0 : getDifficulty();
		return newEntry(app, won, difficulty);
	}

	protected LevelHandler newEntry(GameEngine app, Level won, int difficulty)
	{
		return new LevelHandler(difficulty, getPlatformFlag(app), -1);
	}

	public final boolean loadGame(String name)
	{
		ResourceBank bank = getOwner().getRenderState();
		boolean gameLoaded = ResourceUtil.loadRecord(this, bank, buildSaveName(name, gameMode, difficulty), 11, 0, noTag);
		// Profile "0" falls back to the name with no profile and no difficulty, such as saved_game
		// or saved_game_GM2 before path resolution.
		if(!gameLoaded && name.equals("0")) gameLoaded = ResourceUtil.loadRecord(this, bank, buildSaveName(null, gameMode, -1), 11, 0, noTag);
		// Remembers the bank slot for this profile's cloud id for later saves and syncs.
		if(canSave()) savedIndex = bank.load(CloudIds.toCloudId(name), 17, 129);
		return gameLoaded;
	}

	public final boolean saveGame(String name)
	{
		ResourceBank bank = getOwner().getRenderState();
		boolean success = ResourceUtil.saveRecord(this, bank, buildSaveName(name, gameMode, difficulty), 11, 0, noTag);
		if(savedIndex != -1)
		{
			SaveGame copy = (SaveGame) bank.getObjectAt(savedIndex);
			// An empty cloud slot receives a copy of this save. Otherwise this instance is stored
			// there, and the last seen version catches up to the old copy's count unless no
			// version was ever seen.
			if(copy == null) bank.setObjectWithFlags(savedIndex, copy(), 2);
			else
			{
				bank.setObjectWithFlags(savedIndex, this, 2);
				if(loadedVersion >= 0) loadedVersion = copy.getChangeCount();
			}
		}
		// Only a successful local save clears the dirty flag.
		if(success) setDirty(false);
		return success;
	}

	final boolean restoreBytes(byte[] bytes)
	{
		return ResourceUtil.readRecord(this, 0, noTag, bytes);
	}

	final byte[] toBytes()
	{
		return ResourceUtil.serializeRecord(this, 0, noTag);
	}

	public static final String modeTag(int mode)
	{
		return "GM" + mode;
	}

	private static String buildSaveName(String profileId, int gameMode, int difficulty)
	{
		// Example: profile "3", mode 2, difficulty 1 gives saved_game_3_GM2_1. A null profile,
		// mode 0 or -1 and difficulty -1 leave plain saved_game.
		String out = "saved_game";
		if(profileId != null) out += "_" + profileId;
		if(gameMode != 0 && gameMode != -1) out += '_' + modeTag(gameMode);
		if(difficulty != -1) out += "_" + difficulty;
		return PathUtil.resolvePath("dpsf", out, null);
	}

	protected void syncWithSave()
	{
		// When the cloud copy's change count differs from the last one seen, onChanged is applied,
		// the count is recorded and the save is marked dirty. Exceptions are caught and ignored.
		if(savedIndex != -1) try
		{
			SaveGame saved = (SaveGame) getOwner().getRenderState().getObjectAt(savedIndex);
			if(saved != null)
			{
				int i = saved.getChangeCount();
				if(loadedVersion != i)
				{
					onChanged(saved);
					loadedVersion = i;
					setDirty(true);
				}
			}
		}
		catch(Exception e)
		{}
	}

	protected boolean canSave()
	{
		// The count check runs first, so getSnapshotAt(0) is never reached when there are no
		// snapshots.
		return layout.getSnapshotCount() > 0 && hasFlag(16) && layout.getSnapshotAt(0).isOpen();
	}

	public void startRun(int flags)
	{
		run = createSession(flags);
		// The new run is not ready until beginRun has run setupRun.
		runReady = false;
		if((flags & 1) != 0) run.addFlagsAt(3, 16);
		AppTracker listener = this.listener;
		if(listener != null) run.setLogger(listener);
	}

	protected GameSession createSession(int flags)
	{
		return(GameSession) getOwner().newObjectWithData(2001, this);
	}

	public void stopRun()
	{
		// Requires an active run, since run is disposed without a null check.
		run.dispose();
		run = null;
		runReady = false;
	}

	public final GameSession getRun()
	{
		return run;
	}

	public final void beginRun()
	{
		setupRun();
		runReady = true;
	}

	protected final boolean isSettingSet(String id)
	{
		PurchaseManager settings = this.settings;
		if(settings != null)
		{
			Product product = settings.getProductTable().findProduct(id);
			if(product != null && product.isOwned()) return true;
		}
		return false;
	}

	protected void setDirty(boolean val){dirty = val;}

	public final boolean isDirty(){return dirty;}

	@Override
	public void writeState(DataOutput out) throws IOException
	{
		SaveIO.writeElement(this, out);
	}

	@Override
	public void readState(DataInput in) throws IOException
	{
		SaveIO.readElement(this, in);
	}
	
	@Override
	public void writeData(DataOutput out) throws IOException
	{
		// Layout version 0 is a single difficulty int, read back in readData.
		SaveIO.writeTag(out, 0);
		out.writeInt(difficulty);
	}
	
	@Override
	public void readData(DataInput in, int version) throws IOException
	{
		// Other versions are ignored, leaving difficulty as it was.
		if(version == 0)
		{
			int newDifficulty = in.readInt();
			// Accepts 0 to getMaxDifficulty(); with the base maximum of 0, only 0 is valid. Any
			// other value goes to Logger.throwIllegalState without changing difficulty.
			if(newDifficulty >= 0 && newDifficulty <= getMaxDifficulty()) difficulty = newDifficulty;
			else
			{
				Logger.throwIllegalState("GameManager", "readData", "Invalid difficulty: " + newDifficulty);
			}
		}
	}

	@Override
	public boolean compareTo(Comparable to)
	{
		// Any SaveGame counts as a change: onChanged bumps changeCount and true is returned. Other
		// types return false.
		if(to instanceof SaveGame)
		{
			onChanged((SaveGame) to);
			return true;
		}
		return false;
	}

	public void onChanged(SaveGame val)
	{
		changeCount++;
	}

	public final int getChangeCount()
	{
		return changeCount;
	}

	public PairSet getSaveInfo()
	{
		GameSession run = this.run;
		// Null without an active run; otherwise the run's title level computes highlights over the
		// owner's container and the run config.
		if(run == null) return null;
		else return run.getTitle().computeHighlight(getOwner().getContainer(), run.getConfig());
	}

	protected void fillNames(ObjectArray out){}

	public abstract LevelHandler buildEntry(GameEngine app);

	public abstract AbstractValue createPart(int i);

	/** used for difficulty selection */
	public int getMaxDifficulty(){return 0;}
	
	public int getMaxSlots(){return 0;}
	
	public abstract AbstractValue createMainPart();

	/** Called by {@link #beginRun} */
	protected abstract void setupRun();
}
