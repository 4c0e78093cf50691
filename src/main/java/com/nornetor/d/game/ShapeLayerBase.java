/*
 * Level layer that turns named shapes into LevelObjects on top of LevelGame, backed by two
 * optional caches created by overridable hooks. The constructor passes both caches to a
 * ShapeLevelHandler view, and bindBank and onBankChanged fill empty caches and apply the root
 * ShapeGroup's flags. Adding a shape resolves a name through the node cache and the active cache,
 * wraps the ShapeNode in a ShapeList, and stores a new LevelObject in the container. A separate
 * MapNode list, searched by name, supplies material indices and tracks the extremes of posX.
 */
package com.nornetor.d.game;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.map.hooks.LevelXmlHandler;
import com.nornetor.map.hooks.ShapeLevelHandler;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.TextLookup;
import com.nornetor.d.grid.ValueTable;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.shape.ShapeList;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.ShapeRegistry;
import com.nornetor.d.shape.action.DrawShapeFactory;
import com.nornetor.d.shape.group.ShapeGroupFactory;
import com.nornetor.d.shape.group.ShapeGroupRef;

/**
 * Shape layer
 * 
 * @see LevelGame
 * @see LayerConstants
 */
public abstract class ShapeLayerBase 
extends LevelGame {

	private MapNode lowestEntry;
	private MapNode highestEntry;
	/**
	 * MapNode entries in insertion order; their positions are the gy values of material objects at
	 * gx 2012.
	 */
	private ObjectArray entries = new ObjectArray(16);
	/**
	 * These initializers run after LevelGame's constructor returns, so any callback made from that
	 * constructor still sees both caches as null.
	 */
	private DrawShapeFactory primaryCache = createPrimaryCache();
	private ShapeGroupFactory secondaryCache = createSecondaryCache();

	public ShapeLayerBase(GameEngine resourceWorlds, LayoutNode holder) {
		super(resourceWorlds, holder);
		LevelXmlHandler game = getGameView();
		if (game instanceof ShapeLevelHandler) {
			ShapeLevelHandler ptg = (ShapeLevelHandler) game;
			ptg.setStoreType2D(primaryCache);
			ptg.setStoreType3D(secondaryCache);
		}
		releaseChildren();
	}

	@Override
	public void dispose() {
		// Superclass disposal runs first; each cache is then disposed once and nulled, so a
		// repeated dispose skips it and getActiveCache afterwards returns null.
		super.dispose();
		
		if (primaryCache!=null) {
			primaryCache.dispose();
			primaryCache = null;
		}

		if (secondaryCache!=null) {
			secondaryCache.dispose();
			secondaryCache = null;
		}
	}

	public final DrawShapeFactory getPrimaryCache() {
		return primaryCache;
	}
	
	public final ShapeGroupFactory getSecondaryCache() {
		return secondaryCache;
	}
	
	/**
	 * @return the secondary cache if present, else the primary one
	 */
	public final ShapeRegistry getActiveCache() {
		return secondaryCache != null ? secondaryCache
				: primaryCache;
	}

	@Override
	protected void initProperties(PropertySet v) {
		super.initProperties(v);
		// Both qualifier keys start as null, so the getters at the end return null until a
		// String[] is stored under them.
		v.set("GROUND_SHAPE_QUALIFIERS", (Object) null);
		v.set("SKY_SHAPE_QUALIFIERS", (Object) null);
	}

	/**
	 * Fills empty caches and applies the root's flags to them
	 */
	@Override
	public void bindBank(ResourceBank rm, PairSet at) {
		super.bindBank(rm, at);

		ShapeGroup def = (ShapeGroup) resolveRoot();
		DrawShapeFactory p = getPrimaryCache();
		if (p!=null) {
			// A cache with zero groups counts as unfilled and goes to the attach hook. A null root
			// skips only the flag step: the primary cache takes the root's tags, the secondary its
			// labels.
			if (p.getGroupCount()==0) {
				attachPrimaryCache(p);
			}
			if (def!=null) {
				p.applyFlags(rm, def.getTags());
			}
		}
		ShapeGroupFactory c = getSecondaryCache();
		if (c!=null) {
			if (c.getGroupCount()==0) {
				attachSecondaryCache(c);
			}
			if (def!=null) {
				c.applyFlags(rm, def.getLabels());
			}
		}
	}
	
	/**
	 * Reinitializes empty caches from the new bank and reapplies them
	 */
	@Override
	public void onBankChanged(ResourceBank rm) {
		super.onBankChanged(rm);
		ShapeGroup def = (ShapeGroup) resolveRoot();

		DrawShapeFactory p = getPrimaryCache();
		if (p!=null) {
			// Here an empty cache reloads itself from the new bank instead of going through the
			// attach hook, and applyAll replaces the tag and label flags; def serves only as a
			// gate.
			if (p.getGroupCount()==0) p.onBankChanged(rm);
			if (def!=null) {
				p.applyAll(rm);
			}
		}

		ShapeGroupFactory c = getSecondaryCache();
		if (c!=null) {
			if (c.getGroupCount()==0) c.onBankChanged(rm);
			if (def!=null) {
				c.applyAll(rm);
			}
		}
	}

	@Override
	protected void registerFactories(ValueTable d) {
		super.registerFactories(d);
		// Both tables go under the same pair (2008, 0), layer names first, then shape names.
		d.addNames(2008, 0, LayerConstants.LAYER_NAMES);
		d.addNames(2008, 0, LayerConstants.SHAPE_NAMES);
	}

	protected ShapeList createShapeList(int z, int k, ShapeNode p) {
		return new ShapeList(z, k, p);
	}

	/**
	 * Creates a level object
	 */
	public LevelObject newShape(int gx, int gy, int defaultKind, 
			int caf, int gz, int len) {
		// defaultKind and caf are not stored; only position, gz and len reach the LevelObject.
		return new LevelObject(gx, gy, gz, len);
	}

	/**
	 * Add prepared shape
	 */
	protected LevelObject configureShape(LevelObject ne, String s, 
			ShapeList ss, ShapeOptions opt) {
		TextLookup nz = getNodeCache();
		int gx = ne.getX();
		int gy = ne.getY();
		ne.setKeyAndText(nz.getText(gx), nz.formatName(gx, gy, null));
		ne.kind = s;
		ne.setProps(ss);
		ne.setStats(opt);
		// The object enters the container before the shape hook runs, and registerShapes is
		// skipped when there is no list.
		getContainer().add(ne);
		if (ss != null)
			registerShapes(ss);
		return ne;
	}

	public final LevelObject addShape(int gx, int gy,
			int f, int qd, int gz, int len, String s,
			ShapeList ss, ShapeOptions opt) {
		LevelObject ne = newShape(gx, gy, f, qd, 
				gz, len);
		configureShape(ne, s, ss, opt);
		return ne;
	}

	protected final LevelObject addNamedShape(
			int gx, int gy,
			int qd, int gz, int len, String s, String name, ShapeOptions opt) {
		/*
		 * Without a given name, look one up unless gy is -2
		 */
		String ref = name;
		// A gy of -2 suppresses the lookup, so a null name then yields an object without shapes;
		// an unknown name also gives a null list instead of failing.
		if (ref == null && gy != -2) {
			ref = getNodeCache().getName(gx, gy);
		}
		ShapeList ss;
		if (ref != null) {
			ShapeNode def = getActiveCache().findNode(ref);
			if (def != null) {
				ss = createShapeList(gx, gy, def);
			} else
				ss = null;
		} else
			ss = null;
		return addShape(gx, gy, 589505315, qd, gz, len,
				s, ss, opt);
	}

	protected final LevelObject addMaterialFragment(
			String u, String t) {
		// Materials sit at gx 2012 with gy equal to u's entry index, so getMaterial can find them
		// again. For example, addMaterial("stone", "wet") looks up MATFRAG_wet, while
		// addUniformShape("stone") looks up MATFRAG_stone.
		return addNamedShape(2012, indexOfName(u), 0,
				0, 0, "STANDARD", "MATFRAG_" + t, null);
	}

	protected final LevelObject addUniformShape(String u) {
		return addMaterialFragment(u, u);
	}

	protected final LevelObject addMaterial(String u, String t) {
		return addMaterialFragment(u, t);
	}

	public ShapeNode getMaterial(int x) {
		LevelObject bd = getLevelObject(2012, x);
		if (bd == null)
			return null;
		ShapeList as = bd.getProps();
		// When the object at (2012, x) carries no shape list, there is no material.
		if (as == null)
			return null;
		ShapeNode def = as.getFirstShape();
		return def;
	}

	public ShapeNode getMaterialByName(String u) {
		int x = indexOfName(u);
		if (x == -1)
			return null;
		ShapeNode def = getMaterial(x);
		return def;
	}

	public final boolean hasMaterial(String u) {
		return getMaterialByName(u) != null;
	}

	public final int indexOfName(String u) {
		int n = findIndex(u);
		if (n == -1)
			return -1;
		return n+0;
	}

	/**
	 * @see #getMaterial
	 */
	protected SceneNode resolveEntry(LevelObject obj, int ty, SpriteNode ab) {
		ShapeList as = obj.getProps();
		if (ab.getSprite() == null ||
				(as != null && as.size() > 1)) {
			ab.setLayer(as.getShapeAt(ty));
		}
		// The result is the copy() of a shape freshly created by the sprite's ShapeGroupRef.
		ShapeGroupRef pc = (ShapeGroupRef) ab.getSprite();
		SceneNode ret = (SceneNode) pc.createShape().copy();
		return ret;
	}

	protected final SceneNode resolveFirst(LevelObject obj, SpriteNode ab) {
		return resolveEntry(obj, 0, ab);
	}

	/**
	 * @see #getMaterial
	 */
	protected SceneNode resolveByCoords(int gx, int gy, SpriteNode ab) {
		LevelObject obj = getLevelObject(gx, gy);
		return resolveFirst(obj, ab);
	}

	public final MapNode findEntry(String name) {
		int n = findIndex(name);
		// An unknown name maps to null here, while getEntryAt does no such check.
		return n == -1 ? null
				: (MapNode) entries.elementAt(n);
	}

	public final MapNode getEntryAt(int n) {
		return (MapNode) entries.elementAt(n);
	}

	public final int findIndex(String name) {
		return NameSearch.indexOfNameIn(entries, name, 0);
	}

	/**
	 * Adds an index entry and tracks the entries with the lowest and highest posX
	 */
	protected void addMaterial(MapNode r) {
		// Strict comparisons keep the earliest entry on ties: posX 5, 3, 3 leaves the first
		// 3-entry as lowest and the 5-entry as highest.
		if (lowestEntry == null || lowestEntry.posX > r.posX) {
			lowestEntry = r;
		}
		if (highestEntry == null || highestEntry.posX < r.posX) {
			highestEntry = r;
		}
		entries.add(r);
	}

	public final MapNode getLowestEntry() {
		return lowestEntry;
	}

	public final MapNode getHighestEntry() {
		return highestEntry;
	}

	public final int getEntryCount() {
		return entries.getSize();
	}

	public final MapNode getNodeFor(ShapeNode p) {
		int sans = 0;
		int count = entries.getSize();
		MapNode r = null;
		// The scan follows insertion order and returns the first entry whose title is a qualifier
		// of p.
		for (int i = sans; i<count; i++) {
			r = (MapNode) entries.elementAt(i);
			if (p.hasQualifier(r.title)) {
				return r;
			}
		}
		return null;
	}

	public final String findNameMatching(ShapeNode n, String otherwise) {
		MapNode it = getNodeFor(n);
		if (it != null)
			return it.title;
		else
			return otherwise;
	}

	/**
	 * A no-op here; bindBank calls it only for a cache that reports zero groups.
	 */
	protected void attachPrimaryCache(DrawShapeFactory p) {
	}

	protected void attachSecondaryCache(ShapeGroupFactory def) {
	}

	/**
	 * @see #addShape
	 */
	protected void registerShapes(ShapeList as) {
	}

	protected void releaseChildren() {
	}

	protected DrawShapeFactory createPrimaryCache() {
		return null;
	}

	protected ShapeGroupFactory createSecondaryCache() {
		return null;
	}

	public SpriteNode createImage(ShapeNode dw) {
		return new SpriteNode(dw, null, null);
	}

	@Override
	public EntityDef newSpec(int y, int ty) {
		// An object with shapes yields a SpriteNode over its first shape. A missing object, or one
		// without shapes, falls through to the superclass.
		LevelObject it = (LevelObject) getContainer().find(y, ty);
		if (it!=null) {
		ShapeList ss = it.getProps();
		if (ss!=null) {
			return createImage(ss.getFirstShape());
		}
		}
		return super.newSpec(y, ty);
	}

	/**
	 * Select shapes
	 */
	public final String[] getGroundShapeQualifiers() {
		// Returns what initProperties stored, null by default; storing a non-String[] value would
		// make this cast fail.
		return (String[]) getBuffer().getRaw("GROUND_SHAPE_QUALIFIERS");
	}

	public final String[] getSkyShapeQualifiers() {
		return (String[]) getBuffer().getRaw("SKY_SHAPE_QUALIFIERS");
	}

	
}
