/*
 * Scene that turns node type codes into viewport factory calls and chooses each type's flag word
 * from application-flag settings in its property set. initProperties zeroes the six appFlags
 * entries, and setAppFlags or setDefaultAppFlags fills them. The new* and create* helpers merge
 * those settings when the caller sets bit 0x200, and createObject then resolves the final flags
 * through resolveFlag. The scene also maps text layout ids to FontManager addresses. It applies
 * the animation task found at a node's position to that node, and it builds image quads from draw
 * operations.
 */
package com.nornetor.d.gfx;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.n.animation.AnimNodeBase;
import com.nornetor.d.n.animation.AnimTask;
import com.nornetor.d.n.animation.KeyTable;
import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.TextLayout;
import com.nornetor.scene.mesh.CameraView;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.n.texture.QuadSprite;
import com.nornetor.d.n.texture.RoundRectNode;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.StrokeBuilder;
import com.nornetor.d.n.texture.StrokedPolyline;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.actor.AnimatedSprite;
import com.nornetor.actor.DecorStyle;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.Polygon2D;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceNameResolver;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.PolygonNode;
import com.nornetor.d.ab.control.RotatingShape;
import com.nornetor.d.shape.action.DrawOperation;
import com.nornetor.d.tag.Attribute;

public abstract class SceneRenderer extends BaseScene implements ResourceNameResolver {

	/**
	 * Shared zero that clears every appFlags setting in initProperties.
	 */
	protected static final Integer zeroFlag = new Integer(0);

	/**
	 * Used as the stroke width of new lines (type 116) and the corner radius of new rounded rects
	 * (type 111).
	 */
	private float scale = 3;
	/**
	 * Indexed by layout id, each element is the Integer address that FontManager assigned, and
	 * null means no layout was set for that id.
	 */
	private ObjectArray cache = new ObjectArray(16, 16);
	private final Attribute canvas;

	public SceneRenderer(GameEngine engine, SceneLayer container, LayoutNode parent) {
		super(engine, container);
		canvas = engine.getInputState();
		setRenderer(parent);
	}

	@Override
	protected void onDispose() {
		super.onDispose();
		cache = null;
	}

	@Override
	protected void initProperties(PropertySet pi) {
		super.initProperties(pi);
		pi.set("appFlagsAnimPlayer2D", zeroFlag);
		pi.set("appFlagsLine", zeroFlag);
		pi.set("appFlagsImage", zeroFlag);
		pi.set("appFlagsRect", zeroFlag);
		pi.set("appFlagsText", zeroFlag);
		pi.set("appFlagsTriangle2D", zeroFlag);
	}

	/**
	 * Worked example with nontextured true and decal false: smooth is 4, line flags are 5, and
	 * textured flags are 13, so Line and Rect get 5 while Image, Text, Triangle2D and AnimPlayer2D
	 * get 13. With both flags true, the values are 36, 37 and 45.
	 */
	protected void setAppFlags(PropertySet pi, boolean nontextured, boolean decal) {
		int nonTexFlag = nontextured ? 4 : 0;
		int decalFlag = decal ? 0x20 : 0;
		int smooth = nonTexFlag | decalFlag;
		int lineFlags = smooth | 1;
		int texturedFlags = lineFlags | 8;
		pi.set("appFlagsAnimPlayer2D", new Integer(texturedFlags));
		pi.set("appFlagsLine", new Integer(lineFlags));
		pi.set("appFlagsImage", new Integer(texturedFlags));
		pi.set("appFlagsRect", new Integer(lineFlags));
		pi.set("appFlagsText", new Integer(texturedFlags));
		pi.set("appFlagsTriangle2D", new Integer(texturedFlags));
	}

	protected void setDefaultAppFlags(PropertySet pi) {
		// Stores 5 for lines and rects and 13 for the textured types, as in the setAppFlags
		// example.
		setAppFlags(pi, true, false);
	}

	public final FontManager getFontManager() {
		return getContext().getFontManager();
	}

	public void setTextLayout(int id, TextLayout layout) {
		// previously cached?
		cache.ensureLength(id + 1);
		Integer address = (Integer) cache.elementAt(id);
		FontManager fontmgr = this.getFontManager();
		// Only the first call for an id takes a new address from nextId, and later calls reuse it,
		// so putEntry replaces that id's layout.
		if (address == null) {
			address = new Integer(fontmgr.nextId());
			cache.set(address, id);
		}
		fontmgr.putEntry(address, layout);
	}

	public final TextLayout getNode(int id) {
		Integer address = (Integer) cache.elementAt(id);
		return getFontManager().getEntry(address);
	}

	public void renderAll() {
		int n = cache.getSize();
		// Updates the view of each cached layout in id order, from 0 up to the cache size; ids
		// that no setTextLayout gave a layout are skipped.
		for (int i = 0; i < n; i++) {
			if (cache.elementAt(i) != null) getNode(i).ensureUpdated();
		}
	}

	protected final Attribute getCanvas() {
		return canvas;
	}

	@Override
	protected Object createObject(int operation, int id, Object data) {
		// Every branch here either resolves flags through resolveFlag under the setting named in
		// the call or passes data unchanged (types 110 and 115). Type 106 requires data to be an
		// EntityScene, and codes not listed fall through to BaseScene.
		switch (operation) {
		case 116:
			StrokedPolyline nt = (StrokedPolyline) viewport.newObjectWithSubtype(operation, id, resolveFlag(data, 0, "appFlagsLine"));
			nt.setStrokeWidth(this.getScale());
			return nt;
		case 117:
			return viewport.newObjectWithSubtype(operation, id, resolveFlag(data, 0, "appFlagsTriangle2D"));
		case 112:
			return viewport.newObjectWithSubtype(operation, id, resolveFlag(data, 0, "appFlagsText"));
		case 111:
			RoundRectNode rect = (RoundRectNode) viewport.newObjectWithSubtype(operation, id, resolveFlag(data, 0, "appFlagsRect"));
			rect.setCornerRadius(getScale());
			return rect;
		case 113:
			return viewport.newObjectWithSubtype(operation, id, resolveFlag(data, 0, "appFlagsImage"));
		case 110:
			return viewport.newObjectWithSubtype(operation, id, data);
		case 115:
			return viewport.newObjectWithSubtype(operation, id, data);
		case 114:
			return viewport.newObjectWithSubtype(operation, id, resolveFlag(data, 0, "appFlagsAnimPlayer2D"));
		case 106:
			return new CameraView(this, operation, id, (EntityScene) data);
		case 118:
			return new RotatingShape(this, operation, id);
		case 119:
			return new PolygonNode(this, operation, id);
		default:
			return super.createObject(operation, id, data);
		}
	}

	/**
	 * Accepts one of these: <ul> <li><code>null</code> (if so, fetch the
	 * value from the settings)</li> <li><code>Object[]</code> (if so, use
	 * array index)</li> <li>ready-to-use value: <code>Integer</code></li> </ul>
	 * 
	 * @return the <code>Integer</code> value to be used.
	 */
	private Integer resolveFlag(Object initialFlags, int typeFlag, String flagName) {
		// Every caller here passes typeFlag 0, so an array contributes its first element. A null
		// data value for type 116 after setDefaultAppFlags yields the stored appFlagsLine value of
		// 5.
		if (initialFlags == null) {
			return (Integer) getBuffer().get(flagName);
		} else if (initialFlags instanceof Object[]) {
			Object[] flags = (Object[]) initialFlags;
			return (Integer) flags[typeFlag];
		} else {
			return (Integer) initialFlags;
		}
	}

	public SpriteLayer getSpriteLayer() {
		return (SpriteLayer) newObjectOfType(113);
	}

	public final SpriteLayer createSprite(Bitmap2 tex, ImageFragment treeNode, int defaultGridType, int defaultGridCount, float alpha) {
		SpriteLayer path = this.getSpriteLayer();
		path.setFragment(tex, treeNode, defaultGridType, defaultGridCount, alpha);
		return path;
	}

	public final SpriteLayer createSprite(Bitmap2 tex, ImageFragment treeNode, float alpha) {
		return this.createSprite(tex, treeNode, 0, treeNode.getCount(), alpha);
	}

	public SpriteLayer createPath(TileGroup parent, float alpha) {
		return this.createSprite(parent.getFirstBitmap(), parent.getFirstTile(), alpha);
	}

	// flag 0x200 adds the default application flags of the node type
	public RoundRectNode createRoundRect(int flags) {
		// With default settings, createRoundRect(0x200) sends Integer 0x205, and createObject uses
		// that Integer as is, with bit 0x200 still set.
		if ((flags & 0x200) != 0) {
			flags |= getBuffer().getInt("appFlagsRect");
		}
		return (RoundRectNode) newObjectWithData(111, new Integer(flags));
	}

	public RoundRectNode getRect() {
		return (RoundRectNode) newObjectOfType(111);
	}

	public StrokedPolyline newLine(int flags) {
		if ((flags & 0x200) != 0) {
			flags |= getBuffer().getInt("appFlagsLine");
		}
		return (StrokedPolyline) newObjectWithData(116, new Integer(flags));
	}

	public TextNode createTextNode() {
		return (TextNode) newObjectOfType(112);
	}

	public final AnimNodeBase newAnimation(int flags, int flag) {
		if ((flags & 0x200) != 0) {
			flags |= getBuffer().getInt("appFlagsAnimPlayer2D");
		}
		// Flag 1 selects type 114, whose flags go through appFlagsAnimPlayer2D resolution, and any
		// other flag selects type 115, which receives the Integer unchanged.
		return (AnimNodeBase) newObjectWithData(
				flag == 1 ? 114 : 115, new Integer(flags));
	}

	public final AnimNodeBase newAnimationPlayer(int flag) {
		// The stored settings become the flags, so they merge a second time only if they
		// themselves contain 0x200.
		return this.newAnimation(getBuffer().getInt("appFlagsAnimPlayer2D"), flag);
	}

	public QuadSprite newTriangle(int flags) {
		if ((flags & 0x200) != 0) {
			flags |= getBuffer().getInt("appFlagsTriangle2D");
		}
		return (QuadSprite) newObjectWithData(117, new Integer(flags));
	}

	protected QuadSprite newFilledTriangle(int flags) {
		// Forces 0x200 so the stored Triangle2D settings merge, then adds flag 4 to the created
		// quad.
		QuadSprite result = newTriangle(flags | 0x200);
		result.addFlags(4);
		return result;
	}

	public final ImageLayer createImage(DrawOperation op, AnimatedSprite sprite, int flags) {
		// A textured surface only takes the filled path when usesTextures() is overridden to
		// return true.
		boolean textureSurface = op.hasAnyFlag(4);
		Polygon2D[] shapes = Polygon2D.filterPolygons(sprite.getMeshes());
		Bitmap2 tex = this.getNodeFor(op);
		ImageFragment treeNode = op.getNode();
		Grid gridDescriptor = treeNode.getPrimaryRegion();
		float alpha = treeNode.getAlpha();
		int angle = treeNode.getRotation();
		int flipx = op.hasAnyFlag(32) ? 1 : 0;
		int flipy = op.hasAnyFlag(64) ? 1 : 0;
		if (gridDescriptor != null && gridDescriptor.getCount() > 1) {
			// A grid with more than one cell adds 0x40, and 0x200 is always added so the
			// Triangle2D settings merge in.
			flags |= 0x40;
		}
		flags |= 0x200;
		QuadSprite q;
		if (textureSurface && usesTextures()) {
			q = newFilledTriangle(flags);
		} else {
			q = newTriangle(flags);
		}
		BoundingBox2 dest = sprite.getBounds();
		BoundingBox2 orig = sprite.getVisibleRect();
		BoundingBox2 relClip = orig;
		// Any alpha other than 1 scales a new box built from the visible rect in both axes,
		// leaving the sprite's rect itself unscaled.
		if (alpha != 1) {
			relClip = new BoundingBox2(orig);
			relClip.scale(alpha, alpha);
		}
		BoundingBox2 clip = null;
		// A clip exists only if the caller passed 0x100, and even then the default createClip
		// returns null.
		if ((flags & 0x100) != 0) {
			clip = this.createClip(dest);
		}
		// outlines are drawn as segments unless a grid is used without flag 128
		if (shapes != null && (gridDescriptor == null || op.hasAnyFlag(128))) {
			// The mode is the total vertex count minus two per polygon, so polygons with 4 and 5
			// vertices give 9 minus 4, which is 5.
			int n = shapes.length;
			int max = Polygon2D.totalVertexCount(shapes);
			int delta = n * 2;
			q.setMode(max - delta);
			q.placeTexture(tex, flipx, flipy);
			drawShape(shapes, q, dest, sprite.getTransform(), clip, 0);
		} else {
			BoundingBox2 tile = new BoundingBox2();
			// Without a grid the fragment's start index picks the frame rect, and with a grid
			// frame 0 is used.
			int tileId = (gridDescriptor == null ? treeNode.getStartIndex() : 0);
			sprite.fillFrameRect(tileId, tile);
			q.setMode(2);
			q.placeTexture(tex, flipx, flipy);
			q.drawMapped(relClip, tile, clip, angle);
		}
		// A grid always adds a quad over the alpha-scaled rect after the outline or mapped draw.
		if (gridDescriptor != null) {
			q.setRegion(tex, gridDescriptor, treeNode.getStartIndex(), treeNode.getCount());
			q.drawQuad(0, angle, relClip.minX, relClip.minY, relClip.maxX, relClip.maxY, 0, 0);
		}
		return q;
	}

	public final ImageLayer createImage(DrawOperation op, AnimatedSprite sprite) {
		return createImage(op, sprite, 0);
	}

	public final ImageLayer createImage(DrawOperation subject) {
		// Requires the operation to also be a DecorStyle; otherwise the cast throws
		// ClassCastException.
		return createImage(subject, ((DecorStyle) subject).getStyle());
	}

	protected static void drawShape(Shape2D[] shapes, QuadSprite out, BoundingBox2 relArea,
			BoundingBox2 absArea, BoundingBox2 absClip, float depth) {
		// Flushes first, then draws one stroke per Polygon2D and skips other shape kinds. A null
		// array or a lone BoundingBox2 instead maps the whole area at angle 0.
		out.flush();
		if (shapes != null && (shapes.length != 1 || !(shapes[0] instanceof BoundingBox2))) {
			for (int k = 0, n = shapes.length; k < n; k++) {
				if (shapes[k] instanceof Polygon2D) {
					StrokeBuilder.drawStrokeSegments(out, ((Polygon2D) shapes[k]).getCenter(), relArea, absArea, absClip, depth);
				}
			}
		} else {
			out.drawMapped(relArea, absArea, absClip, 0);
		}
	}

	protected static void drawShape(Shape2D[] shapes, QuadSprite out, BoundingBox2 relArea,
			BoundingBox2 absArea, float depth) {
		drawShape(shapes, out, relArea, absArea, null, depth);
	}

	public final String translate(String input) {
		// With the default resolve this returns the input unchanged.
		return resolve(2, input);
	}

	public String[] translateAll(int flag, String[] input) {
		// Rewrites the caller's array in place and returns that same array.
		for (int i = 0; i < input.length; i++) {
			input[i] = resolve(flag, input[i]);
		}
		return input;
	}

	public Bitmap2 getNodeFor(DrawOperation s) {
		com.nornetor.d.shape.action.DrawShapeParam t = s.getDrawShape();
		return t.getShape(s);
	}

	@Override
	public String resolve(int flag, String input) {
		return input;
	}

	protected boolean usesTextures() {
		return false;
	}

	protected BoundingBox2 createClip(BoundingBox2 dest) {
		return null;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public final float getScale() {
		return scale;
	}

	public void applyTo(SceneNode m, ValueNode aNext) {
		// Looks up the task at the node's x and y, and nothing is applied when no task matches.
		AnimTask engine = this.findFirstMatch(m.getX(), m.getY());
		if (engine instanceof AnimTask) {
			engine.apply(m, aNext);
		}
	}

	/**
	 * When the task makes no node, the targets go straight to the events node if it is a non-fixed
	 * ValueNode, or else to each non-fixed ValueNode that LayoutUtil.resolveFrom collects. When
	 * the task does make a node, a type-110 ValueNode with children (new node, events) is built,
	 * the targets go to the new node, and that composite is returned. The node is marked dirty in
	 * every case.
	 */
	public SceneNode applyChain(SceneNode m, SceneNode events) {
		AnimTask engine = this.findFirstMatch(m.getX(), m.getY());
		if (engine != null) {
			KeyTable[] channels = engine.copyTargets();
			if (channels != null) {
				// Reads channels[0], so a non-null target array must hold at least one table.
				AnimNodeBase other = engine.createNode(this, channels[0].getKind(), engine.getKind());
				if (other == null) {
					if (events instanceof ValueNode && !((ValueNode) events).isFixed()) {
						engine.applyWithTargets(m, (ValueNode) events, channels);
					} else {
						ObjectArray list = new ObjectArray(8, 16);
						LayoutUtil.resolveFrom(events, list);
						for (int i = 0, n = list.getSize(); i < n; i++) {
							ValueNode child = (ValueNode) list.elementAt(i);
							if (!child.isFixed()) {
								engine.applyWithTargets(m, child, channels);
							}
						}
					}
				} else {
					ValueNode cmp = (ValueNode) this.createNodeAt(110, 2, 2, false);
					cmp.setChild(0, other);
					cmp.setChild(1, events);
					engine.applyWithTargets(m, other, channels);
					events = cmp;
				}
			}
		}
		m.markDirty();
		return events;
	}

	public void release(SceneNode a, SceneNode b) {
		a.clearStateListeners();
	}
}
