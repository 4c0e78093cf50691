/*
 * Abstract list-style scene renderer that prepares font layouts and property defaults, builds list
 * widgets, gaps and effects through the object factory, and keeps the screen size and per-axis
 * scales used to size them. Scaled values stay 0 until setSize has run, because scaleX and scaleY
 * start at 0 and getScaledValue multiplies stored properties by them. Keys such as
 * listDirectionDefault and sceneOverlayControllerBBoxCoverage are set in initProperties and read
 * back through getBuffer by the gap builders, setSize and the font choice. It also holds a focus
 * node, disposed by clearFocus and on dispose, and two PairSet cache slots.
 */
package com.nornetor.d.al.animation;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.engine.scene.entity.ArmNode;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.engine.node.layout.EdgeGapLayout;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.gfx.Module;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.n.texture.RoundRectNode;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.ResourceCallback;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.url.UrlCheck;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.Glyph;
import com.nornetor.text.font.TextLayout;

public abstract class ListScene extends SceneRenderer implements ResourceCallback {

	/**
	 * Size last passed to setSize, returned per axis by getGap.
	 */
	private int width;
	private int height;
	/**
	 * Reference size the scales divide by; if either is 0, setSize adopts the screen size as base.
	 */
	private int baseWidth;
	private int baseHeight;
	/**
	 * Per-axis scales computed in setSize; they stay 0 until it first runs.
	 */
	private float scaleX;
	private float scaleY;
	private float scaleAll;
	/**
	 * Node disposed by clearFocus and by onDispose.
	 */
	private SceneNode focus;
	/**
	 * Two slots indexed by which, 0 or 1; each stays null until setCache fills it, and any other
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	private PairSet[] caches = new PairSet[2];
	
	
	public ListScene(final GameEngine ge, final SceneLayer parent, final LayoutNode p, final int baseWidth, final int baseHeight) {
		super(ge, parent, p);
		// A 0 in either base value makes the first setSize use the screen size as the base.
		setBase(baseWidth, baseHeight);
		// In createFontFace fonts 3 and 5 are cloned from getNode(0) and font 4 from getNode(2);
		// this order creates 0 before 3 and 5, and 2 before 4.
		createFontRef(0);
		createFontRef(1);
		createFontRef(3);
		createFontRef(5);
		createFontRef(2);
		createFontRef(4);
		
		// Slots 7 to 11 take existing nodes once all font references are made; slots 9 and 10
		// share getNode(7).
		setTextLayout(7, getNode(1));
		setTextLayout(8, getNode(3));
		setTextLayout(9, getNode(7));
		setTextLayout(10, getNode(7));
		setTextLayout(11, getNode(8));
		
		// onInit, and through it onSetup, runs inside this constructor, so a subclass override
		// runs before the subclass's own field initializers and constructor body.
		onInit();
	}
	
	@Override
	protected void onDispose() {
		super.onDispose();
		// Runs after super.onDispose, so the focus node is disposed last.
		clearFocus();
	}
	
	private final void createCache(final int which, final PairSet from) {
		final int fc = from.getCount();
		// Capacity is the source count and growth is at least 8; for example 3 pairs give new
		// PairSet(3, 8).
		caches[which] = new PairSet(fc, Math.max(fc, 8));
		caches[which].addAll(from);
	}
	
	protected final void setCache(final int which, final PairSet src) {
		// The first call allocates the slot; later calls copy into the existing PairSet, so a set
		// returned earlier by getCache is the one that gets updated.
		if (caches[which] == null) {
			createCache(which, src);
		} else {
			caches[which].copyFrom(src);
		}
	}
	
	public final PairSet getCache(final int which) {
		// Returns null for a slot that was never set.
		return caches[which];
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		onSetup();
	}
	
	@Override
	protected Object createObject(final int k, final int t, final Object param) {
		Object result;
		// k selects the kind of object; kinds not listed go to the base factory.
		switch (k) {
		case 112:
			// Text nodes from the base factory are passed the colorTextDefault property through
			// onResize.
			result = (TextNode) super.createObject(k, t, param);
			((TextNode) result).onResize(0, getBuffer().getInt("colorTextDefault"));
			break;
		case 513:
			result = new Container(this, k, t);
			break;
		case 515:
			result = createRoundRect(520);
			((RoundRectNode) result).onResize(0, PixelUtil.setChannel(0xFF000000, 0, 0xFF));
			break;
		case 514:
			result = new ListItemView(this, k, t);
			break;
		case 25:
			result = new EdgeGapLayout(this);
			break;
		case 523:
			// For kind 523 the subtype t picks the effect: 1 to 4 are SlideEffect with modes 2, 0,
			// 1 and 3, 5 is BounceEffect, and any other t gives ControlAction.
			switch (t) {
			case 1:
				result = new SlideEffect().setMode(2);
				break;
			case 2:
				result = new SlideEffect().setMode(0);
				break;
			case 3:
				result = new SlideEffect().setMode(1);
				break;
			case 4:
				result = new SlideEffect().setMode(3);
				break;
			case 5:
				result = new BounceEffect();
				break;
			default:
				result = new ControlAction();
				break;
			}
			break;
		default:
			result = super.createObject(k, t, param);
			break;
		}
		return result;
	}
	
	/**
	 * create always makes a new widget; otherwise newObjectWithSubtype is used. Layout runs only on a
	 * non-null result.
	 */
	public final BaseScene findWidget(final int kind, final int index, final ViewConfig config, final boolean create) {
		BaseScene scene;
		if (create) {
			scene = (BaseScene) newObjectNoCache(kind, index, config);
		} else {
			scene = (BaseScene) newObjectWithSubtype(kind, index, config);
		}
		if (scene != null) {
			scene.runLayout();
		}
		return scene;
	}
	
	/**
	 * Reuse path: findWidget with create set to false.
	 */
	public final BaseScene findWidget(final int kind, final int index, final ViewConfig config) {
		return findWidget(kind, index, config, false);
	}
	
	public final BaseNode findItemWidget(final int kind, final int item, final int compositeKey) {
		// The composite key is boxed and passed as the factory parameter.
		return (BaseNode) newObjectWithSubtype(kind, item, new Integer(compositeKey));
	}
	
	public final BaseNode findFrameWidget(final int kind, final int item) {
		// The key is itemFrameFlags with bit 0x800000 cleared; with the default of 0x800000 this
		// gives 0.
		return (Dispatcher) findItemWidget(kind, item,
				getBuffer().getInt("itemFrameFlags") & ~0x800000);
	}
	
	public final BaseFrameNode addListItem(final int inset, final Anchor loc) {
		// The inset is the subtype and the anchor the parameter for kind 506.
		return (BaseFrameNode) newObjectWithSubtype(506, inset, loc);
	}
	
	public final BaseFrameNode addListItem(final int inset, final int parallel, final int direction, final float cross) {
		return addListItem(inset, new Anchor(parallel, direction, cross));
	}
	
	public final BaseFrameNode addListItemAt(final int inset, final int parallel, final int direction) {
		// The cross value is the listElementGapIdeal component for direction, scaled along that
		// axis, so direction 1 uses scaleY.
		return addListItem(inset, parallel, direction, getScaledValue("listElementGapIdeal", direction));
	}
	
	public final BaseFrameNode addListItemDefault(final int direction) {
		return addListItemAt(0, 0, direction);
	}
	
	public final BaseFrameNode addDefaultListItem() {
		// Uses listDirectionDefault, 1 by default, and then inset 0 and parallel 0 through
		// addListItemDefault.
		return addListItemDefault(getBuffer().getInt("listDirectionDefault"));
	}
	
	public SceneNode createBox(final int type, final int parallel,
			final float minX, final float minY, final float maxX, final float maxY) {
		// Kind 26 must yield an ArmNode here, or the cast throws ClassCastException.
		final ArmNode box = (ArmNode) newObjectNoData(26, type);
		box.setBounds(minX, minY, maxX, maxY);
		box.setFlag(parallel, true);
		return box;
	}
	
	public final SceneNode createEdgeGap(final int type, final int parallel) {
		// Min and max bounds come from the two property vectors, with component 0 scaled by scaleX
		// and component 1 by scaleY.
		return createBox(type, parallel,
				getScaledValue("listEdgeGapIdealMin", 0),
				getScaledValue("listEdgeGapIdealMin", 1),
				getScaledValue("listEdgeGapIdealMax", 0),
				getScaledValue("listEdgeGapIdealMax", 1));
	}
	
	public SceneNode createGap(final int type, final int parallel, final float length) {
		// Type 23 must yield a JointNode, or the cast throws ClassCastException.
		final JointNode gap = (JointNode) newObjectOfType(23);
		gap.setFlag(type, true);
		gap.setGap(parallel, length, 36);
		return gap;
	}
	
	public final SceneNode createElementGap(final int type) {
		// The gap runs along listDirectionDefault and is scaled along that same axis.
		final int parallel = getBuffer().getInt("listDirectionDefault");
		return createGap(type, parallel, getScaledValue("listElementGapIdeal", parallel));
	}
	
	public SceneNode createGapPair(final ItemContainer[] result, final int type) {
		// The inner element gap is stored in result[0], so result needs at least one slot; the
		// outer edge-gap box is returned.
		final SceneNode gap = createEdgeGap(1, 1);
		final SceneNode interior = createElementGap(type);
		gap.addChild(interior);
		result[0] = interior;
		return gap;
	}
	
	public StateNode addNode(final int inset, final Binding b) {
		return (StateNode) newObjectWithSubtype(508, inset, b);
	}
	
	public final StateNode addNode(final int inset, final ElementCounter counter, final TextLayout p) {
		// Binding pairs the counter with the text layout.
		return addNode(inset, new Binding(counter, p));
	}
	
	public final StateNode addNodeOf(final int inset, final int textureID, final TextLayout p) {
		return addNode(inset, new NameElement(getStringTable(), textureID), p);
	}
	
	public final StateNode addEmptyNode(final int inset) {
		return addNode(inset, new Binding());
	}
	
	public final UrlCheck getTextures() {
		return getContext();
	}
	
	public final NameElement newLayoutRef(final int x, final int y) {
		// y is OR-ed with the string table size, not added: y 1 with size 4 gives 5, but with size
		// 5 it stays 5.
		return new NameElement(getStringTable(), x, y | getStringTable().size());
	}
	
	public final NameElement newRefAt(final int x) {
		return new NameElement(getStringTable(), x, getStringTable().size());
	}
	
	public final LiteralElement newNamedRef(final String id) {
		return new LiteralElement(id);
	}
	
	public final Module getRenderer() {
		return getContext().getRoot().getContent();
	}
	
	public final float getGap(final int parallel) {
		// Axis 0 gives width and any other axis gives height.
		return (parallel == 0) ? width : height;
	}
	
	protected void setBase(final int baseWidth, final int baseHeight) {
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
	}
	
	public final float getBase(final int parallel) {
		return (parallel == 0) ? baseWidth : baseHeight;
	}
	
	/**
	 * Axes 0 and 1 pick scaleX and scaleY; any other axis uses their mean.
	 */
	public final float getScale(final int parallel) {
		if (parallel == 0) {
			return scaleX;
		}
		if (parallel == 1) {
			return scaleY;
		}
		return getAverageScale();
	}
	
	public final float getAverageScale() {
		return (scaleX + scaleY) / 2f;
	}
	
	public final float getScaleAll() {
		return scaleAll;
	}
	
	public void setSize(final int width, final int height) {
		this.width = width;
		this.height = height;
		// A base that is still 0 is replaced by this size, so the first call yields scales equal
		// to the box width and height.
		if ((baseWidth == 0) || (baseHeight == 0)) {
			setBase(width, height);
		}
		// The controller coverage box multiplies both scales; for example base 800, width 1600 and
		// a box whose getWidth is 1 give scaleX 2.
		final BoundingBox box = getBox("sceneOverlayControllerBBoxCoverage");
		scaleX = width / (float) baseWidth * box.getWidth();
		scaleY = height / (float) baseHeight * box.getHeight();
		// scaleAll ignores base and box and compares to 800 by 480. 1600 by 960 gives 2, and 800 by
		// 960 gives 1.5.
		scaleAll = (width / 800f + height / 480f) / 2f;
	}
	
	protected final void putDefault(final PropertySet p, final String key) {
		// Each default stores the vector from LayoutUtil.transformFromIndex(9) as a three-float
		// array.
		putValue(p, key, LayoutUtil.transformFromIndex(9));
	}
	
	protected final void putValue(final PropertySet p, final String key, final Vector3 color) {
		// null is stored as an empty array so that readColor turns it back into null.
		if (color == null) {
			p.set(key, new float[]{});
		} else {
			p.set(key, new float[]{color.x, color.y, color.z});
		}
	}
	
	protected static Vector3 readColor(final PropertySet p, final String key) {
		final float[] c = (float[]) p.getRaw(key);
		Vector3 color;
		// A non-empty array must hold at least three floats.
		if (c.length > 0) {
			color = new Vector3(c[0], c[1], c[2]);
		} else {
			color = null;
		}
		return color;
	}
	
	protected static void putFloat(final PropertySet p, final String key, final int parallel, final float v) {
		p.setFloatAt(key, parallel, v);
	}
	
	public final float getScaledValue(final String key, final int parallel) {
		// Multiplies the stored component for the axis by getScale; for example 10 along axis 1
		// with scaleY 1.5 gives 15.
		return getBuffer().getFloatAt(key, parallel) * getScale(parallel);
	}
	
	protected void putBox(final PropertySet p, final String key, final BoundingBox b) {
		p.set(key, b);
	}
	
	public BoundingBox getBox(final String key) {
		return (BoundingBox) getBuffer().getRaw(key);
	}
	
	@Override
	protected void initProperties(final PropertySet p) {
		super.initProperties(p);
		
		p.setInt("colorBackgroundDefault", 0xFF000044);
		p.setInt("colorTextDefault", 0xFFFFFFFF);
		p.setInt("colorTextTitleMinor", 0xFFFFFFFF);
		p.setInt("colorTextTitleTitle", 0xFFFFFFFF);
		p.setInt("colorTextTitleLabel", 0xFFFFFFFF);
		
		// createFontFace compares these two values: equal values clone font 0, while these
		// differing defaults make font 2 a new entry with flags 96.
		p.setInt("fontFaceStyleFlagsText", 96);
		p.setInt("fontFaceStyleFlagsTitle", 160);
		
		p.setInt("itemFrameFlags", 0x800000);
		
		// With 1, list items and element gaps run along axis 1 and are scaled by scaleY.
		p.setInt("listDirectionDefault", 1);
		putDefault(p, "listElementGapIdeal");
		putDefault(p, "listEdgeGapIdealMin");
		putDefault(p, "listEdgeGapIdealMax");
		
		putDefault(p, "buttonGroupEdgeGapIdeal");
		putDefault(p, "buttonGroupSceneMainEdgeGapIdeal");
		p.setFloat("buttonGroupGapIdeal", 0f);
		putValue(p, "buttonGroupAnchorIdealPositive", LayoutUtil.transformFromIndex(18));
		putValue(p, "buttonGroupAnchorIdealNegative", LayoutUtil.transformFromIndex(17));
		putValue(p, "buttonGroupLineAnchorIdealPositive", LayoutUtil.transformFromIndex(34));
		putValue(p, "buttonGroupLineAnchorIdealNegative", LayoutUtil.transformFromIndex(33));
		
		p.setBoolean("singleSceneScreensNested", true);
		
		final BoundingBox coverage = BoundingBox.newUnit();
		putBox(p, "sceneOverlayBBoxMedium", BoundingBox.copyOf(coverage));
		putBox(p, "sceneOverlayBBoxLarge", BoundingBox.copyOf(coverage));
		putBox(p, "sceneOverlayBBoxMax", BoundingBox.copyOf(coverage));
		putBox(p, "sceneOverlayBBoxEditor", new BoundingBox(0f, 0f, 0f, 1f, 0.925f, 1f));
		putBox(p, "sceneOverlayBBoxCoverage", BoundingBox.copyOf(coverage));
		putBox(p, "sceneOverlayBBoxCoverageEditor", new BoundingBox(0.01f, 0.05f, 0f, 0.99f, 1f, 1f));
		
		p.setInt("sceneOverlayBBoxDir", -1);
		p.setBoolean("sceneOverlayBBoxFullEnabled", true);
		// The controller box, which setSize multiplies into both scales, depends on whether the
		// context has a renderer.
		if (getContext().hasRenderer()) {
			putBox(p, "sceneOverlayControllerBBoxCoverage", new BoundingBox(0.3f, 0.3f, 0.7f, 0.7f));
		} else {
			putBox(p, "sceneOverlayControllerBBoxCoverage", BoundingBox.newUnit());
		}
		p.setBoolean("sceneBackgroundFullCoverageDefault", false);
		p.setBoolean("sceneTitleSplitLinesEnabledDefault", true);
		p.setFloat("gameElementToUIScale", 1f);
		p.setFloat("gameElementToUIYaw", 3.1415927f);
	}
	
	private TextLayout createFontRef(final int type) {
		final TextLayout ref = createFontFace(type);
		setTextLayout(type, ref);
		return ref;
	}
	
	private TextLayout createTextRef(final int charFlags, final int encoding, final int style) {
		final FontManager fm = getFontManager();
		// The size is looked up from the font manager by encoding, and the language comes from the
		// manager as well.
		final int size = fm.getSizeAt(encoding);
		return fm.createFontEntry(charFlags, encoding, size, fm.getLanguage(), style);
	}
	
	protected TextLayout createFontFace(final int type) {
		TextLayout ref;
		// Types outside 0 to 5 return null.
		switch (type) {
		case 0:
			ref = createTextRef(160, 4, 1);
			break;
		case 3:
			ref = getFontManager().cloneEntry(getNode(0), 2);
			break;
		case 4:
			ref = getFontManager().cloneEntry(getNode(2), 1);
			break;
		case 5:
			ref = getFontManager().cloneEntry(getNode(0), 1);
			break;
		case 2:
			final int textFlags = getBuffer().getInt("fontFaceStyleFlagsText");
			if (textFlags == getBuffer().getInt("fontFaceStyleFlagsTitle")) {
				ref = getFontManager().cloneEntry(getNode(0), 2);
			} else {
				ref = createTextRef(textFlags, 2, 1);
			}
			break;
		case 1:
			ref = getFontManager().cloneEntry(getNode(0), 3);
			break;
		default:
			ref = null;
			break;
		}
		return ref;
	}
	
	public TextLayout createRef(final Glyph aChar, final int style, final float scale, final int diacriticEncoding) {
		return getFontManager().createEntry(aChar, style, scale, diacriticEncoding);
	}
	
	public final TextLayout createRef(final Glyph c, final int lastChar, final float lastWidth) {
		return createRef(c, lastChar, lastWidth, 0);
	}
	
	public final TextLayout createRef(final Glyph c, final int lastChar) {
		return createRef(c, lastChar, 0f);
	}
	
	protected void setFocus(final SceneNode focus) {
		this.focus = focus;
	}
	
	public void clearFocus() {
		final SceneNode f = focus;
		// The field is cleared before dispose, so a clearFocus reached during dispose finds no
		// focus and does not dispose it twice.
		if (f != null) {
			setFocus(null);
			f.dispose();
		}
	}
	
	public void onFocusChange(final SceneNode newFocus) {
		// Only a node other than the current focus is disposed; passing the current focus does
		// nothing.
		if (newFocus != focus) {
			newFocus.dispose();
		}
	}
	
	public final float getUIScale() {
		return getBuffer().getFloat("gameElementToUIScale");
	}
	
	public final void applyUIScale(final Vector3 v) {
		// For example UI scale 1 and average scale 2 give 0.5, so v becomes 0.5 x, -0.5 y and z
		// unchanged.
		final float scale = 1f / (getUIScale() * getAverageScale());
		v.scale(scale, -scale, 1f);
	}
	
	public void drawWith(final SceneNode node, final float baseScale, final int r) {
		// Bounds are refreshed first because the flip offset below reads their depth.
		node.refreshBounds();
		float scale = baseScale * getUIScale();
		
		// Bit 1 of r adds the average screen scale and bit 2 flips; for example base 1, UI scale
		// 1, average 2 and r 3 give scale 2 and depth 1.
		if ((r & 1) != 0) {
			scale *= getAverageScale();
		}
		final BoundingBox b = node.getBounds();
		final Transform t = node.getValidTransform();
		t.push();
		final boolean flip = (r & 2) != 0;
		// a flipped node keeps its depth unscaled
		final float depth = flip ? 1f : scale;
		t.scaleVector(1, scale, scale, depth);
		t.setScaleVector(1, 0f, 3.1415927f, getBuffer().getFloat("gameElementToUIYaw"));
		if (flip) {
			// depth is 1 here, so the shift along depth equals b.getZ().
			t.translateVector(1, 0f, 0f, b.getZ() * depth);
		}
	}
	
	public final void drawDefault(final SceneNode node, final float baseScale) {
		// 3 sets both bits, so the average scale is applied and the node is flipped.
		drawWith(node, baseScale, 3);
	}
	
	public SceneNode wrapFocus(final SceneNode node) {
		// The wrapper is a default node of type 1 with added flags; node becomes its child and the
		// wrapper is returned.
		final SceneNode controller = createFocusElement();
		controller.addChild(node);
		return controller;
	}
	
	public SceneNode createFocusElement() {
		final SceneNode result = createDefault(1);
		result.addFlagsAt(2, 128);
		return result;
	}
	
	/**
	 * Empty hooks for subclasses; onSetup runs from onInit during construction.
	 */
	protected void onAddWidget(final BaseScene widget) {}
	
	protected void onSetup() {}
	
	@Override
	public void onLoadEvent(final CachedResource r, final int stage, final Object param) {}
	
	public abstract LevelGame getLevelGame();
	
	public abstract StateNode createElement(int kind, TextLayout ref, LoadListener l);
}
