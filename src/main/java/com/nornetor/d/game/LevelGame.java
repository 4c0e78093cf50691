/*
 * Scene renderer that owns the level catalogue for each game mode. It turns flat level indices
 * into asset names, loads level data through the resource bank, and spawns sprites from EntityDef
 * specs. ensureLevels builds the catalogue once through initModes, createModeLevels and loadTiles.
 * Each tile comes from the createTileAt hook and is filled from its level file's header. The other
 * hooks (getModeSlotCount, getSpriteCount, createModeSlot, newSpec) do nothing useful in the base,
 * so subclasses supply the real levels. The constructor also records itself as the static instance
 * and registers with the game view.
 */
package com.nornetor.d.game;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.map.hooks.LevelDataXml;
import com.nornetor.map.hooks.LevelXmlHandler;
import com.nornetor.d.grid.Cell;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.ValueTable;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.gfx.Drawable;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.d.listeners.DisposeUtil;
import com.nornetor.d.listeners.ObjectArrayUtil;

public abstract class LevelGame extends SceneRenderer
{
	/**
	 * Assigned by every constructor, so it holds the most recently constructed game.
	 */
	private static LevelGame     instance;
	private Campaign parent;
	private GameSession    session;
	/**
	 * Added to both the level number and the sub index when names are built, so index 0 appears as
	 * 1.
	 */
	private int          displayOffset = 1;
	/**
	 * Null until ensureLevels first runs initModes, which sizes the first dimension from
	 * NUM_GAME_MODES.
	 */
	private ElementGroup[][] modeSlots; // [mode][slot]
	/**
	 * Shared option set carrying LOAD_HEADER_ONLY=true, passed to takeLoaded when only a level
	 * header is wanted.
	 */
	private final PropertySet loadOptions;
	private final PurchaseManager settings;

	public LevelGame(GameEngine app, LayoutNode view)
	{
		super(app, app.getRoot().getParent(), view);
		instance = this;
		settings = app.getPurchases();
		loadOptions = new PropertySet(1);
		loadOptions.setBoolean("LOAD_HEADER_ONLY", true);
		// informs the game view about this game
		LevelXmlHandler pain = getGameView();
		if(pain != null) pain.setGame(this);
	}

	static LevelGame getInstance()
	{
		return instance;
	}

	@Override
	protected void onDispose()
	{
		super.onDispose();
		// Clears the campaign link on dispose so the game stops referring to it.
		if (getParent() != null) setParent((Campaign) null);
	}

	protected final PurchaseManager getSettings()
	{
		return settings;
	}

	public void setParent(Campaign val)
	{
		parent = val;
	}

	public final Campaign getParent()
	{
		return parent;
	}

	public void setContext(EntityScene l)
	{
		session = (GameSession) l;
	}

	public final GameSession getSession()
	{
		return session;
	}

	/**
	 * Prefers the active session's title level. Without a session it falls back to the campaign's
	 * current level, and it returns null when neither is set.
	 */
	protected final Level resolveRoot()
	{
		GameSession executor = getSession();
		if (executor != null) return executor.getTitle();
		else
		{
			Campaign parent = getParent();
			if (parent != null) return(ShapeGroup)parent.getCurrentLevel();
			else
			{
				return null;
			}
		}
	}

	@Override
	protected void initProperties(PropertySet out)
	{
		super.initProperties(out);
		// initModes reads this value to size modeSlots on its first run.
		out.setInt("NUM_GAME_MODES", 1);
	}

	@Override
	protected void registerFactories(ValueTable layout)
	{
		super.registerFactories(layout);
		layout.addAll(2000, LevelLabels.NAMES);
	}

	@Override
	public void bindBank(ResourceBank gos, PairSet bounds)
	{
		super.bindBank(gos, bounds);
	}

	@Override
	public void onBankChanged(ResourceBank oldGos)
	{
		super.onBankChanged(oldGos);
	}

	public void ensureLevels()
	{
		// Runs createDefaults and initModes only on the first call. Later calls do nothing while
		// modeSlots is set.
		if (modeSlots == null)
		{
			createDefaults();
			initModes();
		}
	}

	/** Hook for subclasses that define the default entities; the base defines none. */
	protected void createDefaults()
	{
	}

	protected final ResourceLoader getMainLayer()
	{
		return getRenderState().requireLoader(16, true);
	}

	protected final LevelXmlHandler getGameView()
	{
		ResourceLoader pain = getMainLayer();
		// Null when the main loader is not a LevelXmlHandler, so callers such as the constructor
		// and getLevelView check for null.
		return(pain instanceof LevelXmlHandler) ? (LevelXmlHandler) pain : null;
	}

	/** @param levelIndex layout dependent */
	public final String getLevelName(int levelIndex, boolean ext)
	{
		GridIndexer indexer = Campaign.getLayout();
		int levelMode = indexer.zOf(levelIndex);
		int number = indexer.yOf(levelIndex);
		int subIndex = indexer.xOf(levelIndex);
		return buildLevelName(levelMode, number, subIndex, ext);
	}

	/** @param modeNumber will be 0 if there is only one mode
	 * @return asset name */
	private String buildLevelName(int modeNumber, int number, int subIndex, boolean ext)
	{
		// Example with displayOffset 1: mode 0, number 2, sub index 4 gives rawIndex 5, the digits
		// "05" and the name Level_3_05. Mode 2 gives Level_GM2_3_05. The result is then resolved
		// under dpsf, or prefixed with Level/ when ext is false.
		int rawIndex = subIndex + displayOffset;
		// two-digit sub index
		String path = (char) (rawIndex/10+'0') + "" + (char) (rawIndex%10+'0');
		path = (modeNumber > 0 ? "Level_" + SaveGame.modeTag(modeNumber) + "_" : "Level_") + Integer.toString(number + displayOffset) + "_" + path;
		return ext ? PathUtil.resolvePath("dpsf", path, null) : "Level/" + path;
	}

	/** @return null if there is no game view */
	public LevelDataXml getLevelView(ObjectArray pieces, ObjectArray title, PropertySet ext)
	{
		LevelXmlHandler pain = getGameView();
		return pain != null ? pain.buildLevel(pieces, title, ext) : null;
	}
	
	public final LevelDataXml getDefaultLevelView()
	{
		return getLevelView(null, null, null);
	}
	
	protected final LevelDataXml loadSavedLevel(String name, boolean headerOnly)
	{
		// Passing loadOptions asks only for the header; null means a full load.
		Object o = getRenderState().takeLoaded(name, 16, headerOnly ? loadOptions : null);
		return(LevelDataXml) o;
	}
	
	/** @param set layout-dependent */
	private final LevelDataXml loadLevelFile(int set, boolean headerOnly)
	{
		// Tries the resolved dpsf path first, then the plain Level/ name if nothing loaded.
		LevelDataXml level = loadSavedLevel(getLevelName(set, true), headerOnly);
		if(level == null) level = loadSavedLevel(getLevelName(set, false), headerOnly);
		return level;
	}

	public final LevelDataXml loadLevel(int set, Level indexer, boolean headerOnly)
	{
		LevelDataXml g = loadLevelFile(set, headerOnly);
		// The Level is filled only when both data and a target exist. The data itself is returned
		// either way, and it is null when neither name loaded.
		if(g != null && indexer != null)
		{
			((ShapeGroup) indexer).loadFrom(g, this);
		}
		return g;
	}

	public void storeLevel(String name, LevelDataXml g)
	{
		ResourceBank bank = getRenderState();
		// Gets a bank slot for the name and puts the level data into it.
		int holds = bank.load(name, 16, 2);
		bank.setObjectWithFlags(holds, g, 10);
	}
	
	protected void prepareLevelNames(int mode, int slot, int lowestSubIndex, int length)
	{
		GridIndexer indexer = Campaign.getLayout();
		// Orders the two bounds so the loop runs from the smaller to the larger. For example,
		// lowestSubIndex 5 and length 2 give indices 2..5 and a four-entry array.
		int firstSubIndex = Math.min(lowestSubIndex, length);
		int lastSubIndex = Math.max(lowestSubIndex, length);
		String[] levelNames = new String[lastSubIndex-firstSubIndex+1];
		for(int subIndex = firstSubIndex; subIndex <= lastSubIndex; subIndex++)
		{
			int set = indexer.toIndex(mode, slot, subIndex);
			LevelDataXml be = loadLevelFile(set, false);
			// A missing file is replaced by the default view, which is itself null when there is
			// no game view.
			if(be == null) be = getDefaultLevelView();
			String s2 = buildLevelName(mode, slot, subIndex, true);
			storeLevel(s2, be);
			levelNames[subIndex - firstSubIndex] = s2;
		}
		// Both positions are rebased to the start of the name array; with 5 and 2 they become 3
		// and 0.
		getRenderState().moveRange(levelNames, 16, lowestSubIndex-firstSubIndex, length-firstSubIndex);
	}
	
	public void setLevelRange(int mode, int index, int lowestSubIndex, int length)
	{
		prepareLevelNames(mode, index, lowestSubIndex, length);
		// modeSlots must already be built by ensureLevels. Stored names and data for the range are
		// refreshed before the slot group moves its child.
		modeSlots[mode][index].moveChild(lowestSubIndex, length);
	}

	public final int getLevelCount(int mode, int slot)
	{
		return getSpriteCount(mode, slot, false);
	}
	
	/**
	 * Builds one Level per sprite count entry and fills each from its file header only. With the
	 * base createTileAt returning null, loadLevel just loads the data without filling anything.
	 */
	protected Level[] loadTiles(int mode, int slot)
	{
		int count = getLevelCount(mode, slot);
		Level[] out = new  Level[count];
		GridIndexer indexer = Campaign.getLayout();
		for(int i=0; i<count; i++)
		{
			int set = indexer.toIndex(mode, slot, i);
			Level level = createTileAt(set);
			loadLevel(set, level, true);
			out[i] = level;
		}
		return out;
	}
	
	/**
	 * On a rebuild the existing groups are disposed and the array length is kept. On the first
	 * call the array is sized from NUM_GAME_MODES. Either way, every mode row is then rebuilt by
	 * createModeLevels.
	 */
	protected void initModes()
	{
		int i, len, len2;
		if(modeSlots != null)
		{
			len = modeSlots.length;
			for(i=0; i<len; i++)
			{
				DisposeUtil.disposeAll(modeSlots[i], true);
			}
		}
		else
		{
			len = getBuffer().getInt("NUM_GAME_MODES");
			modeSlots = new ElementGroup[len][];
		}
		len2 = modeSlots.length;
		for(i=0; i<len2; i++)
		{
			modeSlots[i] = createModeLevels(i);
		}
	}
	
	protected final ElementGroup[] createModeLevels(int mode)
	{
		// Builds one ElementGroup per slot from getModeSlotCount, each made from the levels loaded
		// for that mode and slot.
		int len = getModeSlotCount(mode);
		ElementGroup[] out = new ElementGroup[len];
		for(int slot=0; slot<len; slot++)
		{
			Level[] levels = loadTiles(mode, slot);
			ElementGroup pack = createModeSlot(mode, slot, levels);
			out[slot] = pack;
		}
		return out;
	}

	public final ElementGroup[] getLevelsCopy(int gameMode)
	{
		int mode = gameMode+0;
		ElementGroup[] coords = modeSlots[mode];
		// Hands back a new array filled through ObjectArrayUtil.copyAll, so callers never hold the
		// modeSlots row itself.
		return (ElementGroup[]) ObjectArrayUtil.copyAll(coords, new ElementGroup[coords.length]);
	}
	
	public final LevelObject getLevelObject(int column, int row)
	{
		Cell ch = getContainer().find(column, row);
		// Null when the container has no cell at that column and row, or the cell there is not a
		// LevelObject.
		return ch instanceof LevelObject ? (LevelObject) ch : null;
	}

	/** Creates a sprite and applies the spec's transform, properties and shape to it */
	public SceneNode createLayerSprite(int layerIndex, int modeIndex, EntityDef value, int flags)
	{
		EntityDef be = resolveSpec(layerIndex, modeIndex, value);
		SceneNode val = (SceneNode) newObjectWithSubtype(layerIndex, modeIndex, be);
		if(be != null)
		{
			// The spec's transform is concatenated onto the node's existing transform, not
			// substituted for it.
			if (be.kind != null) val.getValidTransform().concat(be.kind);
			PropertyReader map = be.getLayer();
			if (map != null) val.readProperties(map);

			final BoundingVolume shape = be.getShape();
			if (shape != null && shape.isEmpty())
			{
				if (shape instanceof BoundingBox) // 3D
				{
					// Bounds are refreshed before setBounds and compared afterwards. A mismatch
					// triggers the Drawable frame scaling below.
					val.refreshBounds();
					BoundingBox q = (BoundingBox) shape;
					val.setBounds(q);
					if (!val.getBounds().isSame(q))
					{
						// scale the current frame so that its bounds match the requested ones
						if (val instanceof Drawable)
						{
							Drawable hm = (Drawable) val;
							SceneNode r = hm.getCurrentFrame();
							BoundingBox fo = r.getBounds();
							// Each axis factor is the requested size divided by the frame's
							// current size. For example, a requested height of 6 against a frame
							// height of 3 scales that axis by 2.
							r.getValidTransform().scaleVector(
									1,
									q.getWidth() / fo.getWidth(),
									q.getHeight() / fo.getHeight(),
									q.getDepth() / fo.getDepth());
							r.markDirty();
						}
						// Recomputes the node bounds so they reflect the scaled frame.
						val.refreshBounds();
					}
				}
				else RenderHelper.addBounds(val, (BoundingBox2) shape);
			}
			// Only bit 0 of flags is examined here.
			if ((flags & 1) != 0) val.addFlags(196608);
		}
		return val;
	}

	/** @see #createLayerSprite */
	public final SceneNode createSprite(int layerIndex, int modeIndex, EntityDef value)
	{
		return createLayerSprite(layerIndex, modeIndex, value, 0);
	}
	
	public final SceneNode createDefaultSprite(int layerIndex, int gameMode)
	{
		return createSprite(layerIndex, gameMode, (EntityDef) null);
	}

	public final SceneNode createSpriteForMode(int mode)
	{
		return createDefaultSprite(mode, 0);
	}

	public final ObjectArray createSprites(PairSet undo)
	{
		int len = undo.getCount();
		ObjectArray maps = new ObjectArray(len, 0);
		// One sprite per pair, added in pair order, so the result holds exactly getCount entries.
		for(int i=0; i<len; i++)
		{
			int modeIndex = undo.firstOf(i);
			int layerIndex = undo.secondOf(i);
			SceneNode spire = createDefaultSprite(modeIndex, layerIndex);
			maps.add(spire);
		}
		return maps;
	}
	
	protected EntityDef resolveSpec(int layerIndex, int modeIndex, EntityDef value)
	{
		// The default resolution copies the caller's spec, or builds one from newSpec when value
		// is null.
		if(value == null) value = newSpec(layerIndex, modeIndex);
		else value = (EntityDef)value.copy();
		return value;
	}

	public EntityDef newSpec(int layerIndex, int modeIndex)
	{
		// Base spec has no transform and no shape, so createLayerSprite only builds the bare
		// object.
		return new EntityDef(null, null);
	}

	/**
	 * Base hooks report one sprite per slot and one slot per mode, and produce null tiles and null
	 * slot groups.
	 */
	public int getSpriteCount(int level, int mode, boolean duringLevel)
	{
		return 1;
	}

	public Level createTileAt(int set)
	{
		return null;
	}
	
	protected ElementGroup createModeSlot(int mode, int levelSlot, Level[] lvl){return null;}

	protected int getModeSlotCount(int mode){ return 1;}
}
