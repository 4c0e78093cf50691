/*
 * Abstract base for a scene. createObject and createLayoutNode build scene nodes from numeric type
 * and depth codes. The primaryList registry holds RuleSets, which are queried by key and value
 * masks and told about every resource bank bind, change and release. A ChildUpdater subscriber,
 * added in the constructor, brings incoming SceneNodes into line with the scene's transform,
 * drawable and state defaults. A BucketCache is created on first use and groups nodes for
 * batching; releaseBatch drops it.
 */
package com.nornetor.d.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.NodeProvider;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.n.animation.AnimMapper;
import com.nornetor.d.n.animation.AnimTask;
import com.nornetor.d.n.animation.Channel;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.RuleSet;
import com.nornetor.d.grid.TextLookup;
import com.nornetor.d.grid.ValueTable;
import com.nornetor.d.listeners.Subscriber;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.d.node.NodeBase;
import com.nornetor.d.q.scene.Shape;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.stack.MatrixStack;
import com.nornetor.d.q.stack.Paints;
import com.nornetor.d.q.stack.PooledStack;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformComposite;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.engine.scene.entity.ArmNode;
import com.nornetor.engine.scene.entity.BoundsNode;
import com.nornetor.d.scene.EntityView;
import com.nornetor.actor.ScaledFixture;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.engine.scene.entity.PhysicsArm;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.al.layout.DelegatingNode;
import com.nornetor.d.al.layout.EdgeResizeNode;
import com.nornetor.d.al.layout.MultiTouchNode;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.al.layout.RenderNode;

public abstract class BaseScene extends NodeBase implements NodeProvider {
	
	/**
	 * Holds RuleSets. A rule's position here is the id that addTileGroup returns.
	 */
	private final ObjectArray primaryList  = new ObjectArray(8, 8);
	/**
	 * Scratch list shared by findFirst, findFirstMatch and getTileGroup; each of them clears it
	 * before collecting matches.
	 */
	private final ObjectArray queryBuffer = new ObjectArray(8, 16);
	
	private final AudioMixer cache;
	/**
	 * Both ratings are read from engine settings once, at construction.
	 */
	private final int cpuRating;
	private final int memoryRating;

	protected SceneLayer viewport;
	private LayoutNode renderer;
	private ValueTable nodeCache;
	private LoadListener inputHandler;
	private Factory layout;

	/**
	 * Incremented once per nextName call and never reset here, so generated base names do not
	 * repeat within one scene.
	 */
	private int idCounter;

	/**
	 * Created on first use by getBatch and set back to null by releaseBatch.
	 */
	private BucketCache batch;

	public BaseScene(GameEngine engine, SceneLayer viewport) {
		super(engine);
		setViewport(viewport);	
		cache = engine.getAudio();
		cpuRating = engine.getSettings().getInt("CPU_RATING");
		memoryRating = engine.getSettings().getInt("MEMORY_RATING");
		addSubscriber(new ChildUpdater());
		// registerFactories runs inside this constructor, so an override runs before the
		// subclass's own field initializers; getNodeCache creates the table here on first call.
		registerFactories(getNodeCache());
	}
	@Override
	protected void onDispose() {
		super.onDispose();
		// Each registered rule is handed the current render state with null values before the
		// renderer is disposed; nulling renderer makes a repeated dispose skip it.
		releaseChildren();
		if (renderer != null) {
			renderer.dispose();
			renderer = null;
		}
	}
	protected void setViewport(SceneLayer viewport) {
		this.viewport = viewport;
	}
	public final SceneLayer getViewport() {
		return viewport;
	}

	public final StringTable getStringTable() {
		return getContext().getLocalization();
	}

	public final AudioMixer getCache() {
		return cache;
	}

	public final int getCpuRating() {
		return cpuRating;
	}

	public final int getMemoryRating() {
		return memoryRating;
	}
	protected void setLayout(Factory value) {
		layout = value;
	}
	public final Factory getLayout() {
		return layout;
	}
	
	protected void setRenderer(LayoutNode frame) {
		renderer = frame;
	}
	@Override
	public final LayoutNode getNode() {
		return renderer;
	}
	// object factories
	@Override
	protected Object createObject(int type, int depth, Object poolType) {
		SceneNode value = null;
		// Unknown type codes fall through and return null. Codes 12 and 13 both give a plain
		// SceneNode that keeps its type, and codes 21, 23 and 24 ignore the type and depth
		// arguments.
		switch (type) {
			case 10 :
				value = createLayoutNode(depth);
				break;
			case 11 :
				value = new EntityScene(this);
				break;
			case 12 :
				value = new SceneNode(this, type, depth);
				break;
			case 13 :
				value = new SceneNode(this, type, depth);
				break;
			case 20 :
				value = new GroupNode(this, type, depth);
				break;
			case 21 :
				value = new ViewNode(this);
				break;
			case 23 :
				value = new JointNode(this);
				break;
			case 24 :
				value = new BoundsNode(this);
				break;
			case 25 :
				value = new EntityView(this, type, depth);
				break;
			case 26 :
				value = new ArmNode(this, type, depth);
				break;
			case 27 :
				value = new PhysicsArm(this, type, depth);
				break;
			case 28 :
				value = new ScaledFixture(this, type, depth);
				break;
		}
		return value;
	}
	protected Node createLayoutNode(int depth) {
		Node node = null;
		// For layout nodes the depth picks the class: for example depth 3 or 4 gives an
		// EdgeResizeNode that keeps that depth, and depth 9 falls to a generic Node.
		switch (depth) {
			case 0x1 :
				node = new MultiTouchNode(this, 0x1, InputManager.getInstance());
				break;
			case 0x2 :
				node = new com.nornetor.d.al.layout.LayoutNode(this, 0x2);
				break;
			case 0x3 :
			case 0x4 :
				node = new EdgeResizeNode(this, depth);
				break;
			case 0x5 :
				node = new RenderNode(this, 0x5);
				break;
			case 0x6 :
				node = new DelegatingNode(this, 0x6);
				break;
			default :
				node = new Node(this, depth);
		}
		return node;
	}

	/** default registration of factories */
	protected void registerFactories(ValueTable cache) {
		cache.addAll(10, NodeUtils.kinds);
	}
	public final ValueTable getNodeCache() {
		// Created on first call; the constructor's registerFactories call normally makes that
		// first call.
		if (nodeCache == null) {
			nodeCache = new ValueTable();
		}
		return nodeCache;
	}
	/**
	 * Runs on each object passed to the scene's subscribers and always returns 0. Nodes that are
	 * not layout Nodes are recycled when their local transform kind differs from getNodeType. A
	 * missing local transform counts as kind -1, so such a node is recycled unless getNodeType
	 * returns -1. Example: a child of kind 10 needs transform kind 3, so a transform of kind 5
	 * triggers onRecycle and a new world transform from getSlot.
	 */
	class ChildUpdater extends Subscriber {
		@Override
		public int accept(Object o1) {
			if (o1 instanceof SceneNode) {
				SceneNode sNode = (SceneNode) o1;
				if (!(sNode instanceof Node)) {
					int kind = sNode.localTransform == null ? -0x1 : sNode.localTransform.getKind();
					int type = getNodeType(sNode);
					if (kind != type) {
						sNode.onRecycle(Paints.fromIndex(type));					
						sNode.setWorldTransform(getSlot(sNode));
					}
					if (sNode.drawable == null) {
						sNode.setDrawable(getDefaultStyle(sNode));
					}
				}				
				if (inputHandler != null) sNode.onAction(inputHandler);
				// A state of 0xFFFFFFFF (-1) marks a node whose state was never set; it is
				// replaced by getWidthOf.
				if (sNode.state == 0xFFFFFFFF) {
					sNode.setState(getWidthOf(sNode));
				}
			}
			return 0x0;
		}
	}

	/**
	 * Example: with idCounter at 5 and prefix "btn", the base name is "btn5" and the counter moves
	 * to 6; the node cache then formats it using the group and instance numbers.
	 */
	public String nextName(int nGroup, int cInstance, String prefix) {
		String baseName = Integer.toString(idCounter++);
		if (prefix != null) baseName = prefix + baseName;
		TextLookup cache = getNodeCache();
		return (cache != null) 
			? cache.formatName(nGroup, cInstance, baseName) 
			: baseName;
	}
	public int addTileGroup(RuleSet pairs) {
		// Adding a rule that is already registered does not grow the list and returns its existing
		// index. Example: with [A, B], adding A returns 0, while adding C appends it and returns
		// 2.
		if (!primaryList.contains(pairs)) primaryList.add(pairs);
		return primaryList.indexOfFrom(pairs, 0x0);
	}
	protected final int indexOf(PairSet nodeTypes) {
		int iCount = primaryList.getSize();
		// Returns the first rule whose pairs are all contained in nodeTypes, so a rule with fewer
		// pairs can match a larger set; -1 when none matches.
		for (int i = 0x0; i < iCount; i++) {
			PairSet keys = ((RuleSet) primaryList.elementAt(i)).getPairs();
			if (nodeTypes.containsAll(keys)) return i;
		}
		return -0x1;
	}
	protected final int indexOrRegister(RuleSet controller) {
		int pos = indexOf(controller.getPairs());
		// A rule matched by pairs is replaced in place, so it keeps the id of the rule it
		// replaces.
		if (pos != -0x1) {
			primaryList.set(controller, pos);
		} else {
			pos = addTileGroup(controller);
		}
		return pos;
	}		
	protected final boolean removeMatching(PairSet nodeTypes) {
		int pos = indexOf(nodeTypes);
		// Only the first matching rule is removed, even if later ones also match.
		if (pos != -0x1) {
			primaryList.take(pos);
			return true;
		} 
		return false;
	}
	protected final ObjectArray collectMatches(int type, int mask, ObjectArray answer) {
		// Walks backwards, so later-registered rules come first in answer. A list is allocated
		// only when a match exists and none was passed in, so a null answer stays null when
		// nothing matches.
		for (int i = primaryList.getSize() - 0x1; i >= 0x0; i--) {
			RuleSet pair = (RuleSet) primaryList.elementAt(i);
			if (pair.matchPair(type, mask, true)) {
				if (answer == null) answer = new ObjectArray(0x4, 0x8);
				answer.add(pair);
			}
		}
		return answer;
	}
	public final RuleSet findFirst(int keyMask, int valueMask) {
		RuleSet found = null;
		queryBuffer.clear();
		collectMatches(keyMask, valueMask, queryBuffer);
		// Because collectMatches fills the list backwards, this returns the most recently
		// registered matching rule.
		if (queryBuffer.getSize() > 0x0) {
			found = (RuleSet) queryBuffer.firstElement();
		}
		return found;
	}
	public final AnimTask findFirstMatch(int keyMask, int valueMask) {
		AnimTask found = null;
		queryBuffer.clear();
		collectMatches(keyMask, valueMask, queryBuffer);
		int size = queryBuffer.getSize();
		// Takes the first AnimTask in match order, that is, the newest matching one; null when no
		// match is an AnimTask.
		for (int i = 0x0; i < size; i++) {
			Object o = queryBuffer.elementAt(i); 
			if (o instanceof AnimTask) {
				found = (AnimTask) o;
				break;
			}
		}
		return found;
	}
	public final TileGroup getTileGroup(int keyMask, int valueMask) {
		TileGroup found = null;
		queryBuffer.clear();
		collectMatches(keyMask, valueMask, queryBuffer);
		int size = queryBuffer.getSize();
		for (int i = 0x0; i < size; i++) {
			Object o = queryBuffer.elementAt(i); 
			if (o instanceof TileGroup) {
				found = (TileGroup) o;
				break;
			}
		}
		return found;		
	}
	/**
	 * Returns null when no TileGroup matches; otherwise the group's tile at index.
	 */
	public final ImageFragment findNode(int key, int value, int index) {
		ImageFragment sNode = null;
		TileGroup bank = getTileGroup(key, value);
		if (bank != null) {
			sNode = bank.getTile(index);
		} return sNode;
	}
	public final ImageFragment findNodeAt(int key, int value) {
		return findNode(key, value, 0x0);
	}
	private void releaseChildren() {
		// Releasing uses the current render state as the bank and null values.
		ResourceBank cache = getRenderState();
		int iCount = primaryList.getSize();
		for (int i = 0x0; i < iCount; i++) {
			((RuleSet) primaryList.elementAt(i)).acquireMatching(cache, null);
		}
	}
	@Override
	public void bindBank(ResourceBank cache, PairSet values) {
		// The superclass binds first, then each rule acquires its matching resources from the same
		// bank and values.
		super.bindBank(cache, values);
		int iCount = primaryList.getSize();
		for (int i = 0x0; i < iCount; i++) {
			((RuleSet) primaryList.elementAt(i)).acquireMatching(cache, values);
		}
	}
	@Override
	public void onBankChanged(ResourceBank resources) {
		super.onBankChanged(resources);
		int iCount = primaryList.getSize();
		for (int i = 0x0; i < iCount; i++) {
			((RuleSet) primaryList.elementAt(i)).onBankChanged(resources);
		}
	}
	public void initWith(ResourceBank resources) {
		// Binds with an empty pair set.
		bindBank(resources, PairSet.EMPTY);
	}

	// rule builder
	public AnimMapper createAnimMapper(SceneNode node, ValueNode target, Channel source) {
		return new AnimMapper(node, target, source);
	}	
	// child factory
	protected int getNodeType(SceneNode child) {
		// Children of kind 10 need transform kind 3; every other child needs getDefaultCode.
		if (child.getKind() == 10) return 3;
		return getDefaultCode();
	}		
	public int getDefaultCode() {
		return TransformComposite.getFlags();
	}
	protected Transform getSlot(SceneNode node) {
		Transform addr = node.getTransform();
		// Yields null when the node has no transform, which setWorldTransform then receives.
		return (addr == null) ? null : addr.init(1);
	}	
	protected Shape getDefaultStyle(SceneNode node) {
		return SceneNode.createDrawable();
	}
	protected int getWidthOf(SceneNode node) {
		return node.getDefaultState();
	}	
	public MatrixStack createStyle(int type) {
		return new PooledStack(type);
	}
	public final SceneNode createNodeAt(int type, int cWidth, int cHeight, boolean dynamic) {
		// The cast requires that the type code yields a SceneNode. Child capacity comes from
		// resolveCapacity using only the width and the dynamic flag.
		SceneNode sNode = (SceneNode) newObjectOfType(type);
		int cSize = SceneNode.resolveCapacity(cWidth, dynamic);
		sNode.initChildren(cWidth, cHeight, cSize);
		return sNode;
	}
	public final SceneNode createNode(int cWidth, int cHeight, boolean dynamic) {
		// Uses type 13. createDefault(n) reaches here as createNode(n, n, false).
		return createNodeAt(13, cWidth, cHeight, dynamic);
	}
	public final SceneNode createSquare(int cSize, boolean dynamic) {
		return createNode(cSize, cSize, dynamic);
	}
	public final SceneNode createDefault(int cDefault) {
		return createSquare(cDefault, false);
	}

	protected BucketCache createBatch() {
		// Auto-creation follows flag word 1, bit 1; the cache starts at size 16.
		boolean autoCreate = anyFlagWord(1, 1);
		return new BucketCache(this, autoCreate, 16);
	}
	protected final BucketCache getBatch() {
		if (batch == null) {
			batch = createBatch();
		}
		return batch;
	}
	
	public void addToBatch(SceneNode next) {
		getBatch().add(next);
	}
	public void releaseBatch() {
		// Disposing the cache and nulling it means the next getBatch builds a fresh one.
		if (batch != null) {
			batch.dispose();
			batch = null;
		}
	}
	/**
	 * For each pair, getBucket finds the bucket or falls back to createBucket when the pair is
	 * absent, so after the loop every pair has a bucket; the returned buckets are discarded.
	 */
	public void addAllToBatch(PairSet values) {
		BucketCache sBatch = getBatch();
		int cLen = values.getCount();
		for (int i = 0; i < cLen; i++) { 
			sBatch.getBucket(values.firstOf(i), values.secondOf(i), false);
		}
	}
	protected void onInit() {}
}
