package com.nornetor.actor;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.physics.box2d.loader.BodyDefLayerLoader;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.d.q.stack.Vec3Stack;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.d.resource.ResourceNameResolver;
import com.nornetor.resource.cache.ResourceCandidate;
import com.nornetor.resource.cache.ResourceGroup;
import com.nornetor.resource.cache.ResourceRef;
import com.nornetor.d.shape.ShapeDescriptor;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.ShapeParam;
import com.nornetor.d.shape.action.DrawShapeFactory;

import java.util.Hashtable;

/**
 * Resource factory which turns each frame of an {@link AnimationSet} into a
 * {@link DecorStyle} shape.
 */
public class TileLayer extends DrawShapeFactory
{
	/**
	 * Mirror transform that negates component 0; newFlippedNode applies it to a copy of the
	 * sprite.
	 */
	private static final Transform flipMatrix;
	private static final Transform quarterTurn;
	static {
		flipMatrix = new Vec3Stack();
		flipMatrix.scaleComponent(0, -1);
		quarterTurn = new Vec3Stack();
		quarterTurn.setScaleComponent(2, 1.5707964F);
	}

	/**
	 * Registers the decor names with the base factory before any lookup goes through findSprite.
	 */
	public TileLayer(GameEngine engine, ResourceNameResolver r) {
		super(engine, r, 14);
		setFlags(DecorStyle.DECOR_NAMES, 512);
	}

	@Override
	protected ResourceLoader createSource(GameEngine engine, int type) {
		// Only this factory's own type id gets a loader; every other type id gets null.
		return type == getFlags() ? new BodyDefLayerLoader(engine.getResources()) : null;
	}

	@Override
	protected Object transformValue(ResourceRef ref, Object v) {
		ShapeDescriptor d = (ShapeDescriptor)ref;
		AnimationSet animation = (AnimationSet)v;
		// A scale of exactly 1 leaves the frames untouched, so no transform object is built.
		if (d.scale != 1) {
			TransformUniformScale m = new TransformUniformScale();
			m.setUniformScale(d.scale);
			animation.applyFrames(m);
		}
		// Returns the same AnimationSet object that came in, whether it was scaled or not.
		return animation;
	}

	@Override
	protected String nameFor(ResourceRef r, Object v) {
		AnimationSet impl = (AnimationSet)v;
		return impl.getName();
	}

	@Override
	protected ResourceCandidate createCandidate(ResourceGroup parent, String dbKey, String[] aspects) {
		return new DecorStyle((ShapeParam)parent, dbKey, aspects);
	}

	public final DecorStyle findSprite(String key) {
		return (DecorStyle)findNode(key);
	}

	/**
	 * Creates a shape through {@link #createDrawShape} and assigns the given sprite to it
	 * 
	 * @param parent the parent parameters
	 * @param stateName the state to which this applies
	 * @param aspects the aspects of the shape, may be null
	 * @param order the shape flags
	 * @param name the cell name
	 * @param clazz the derived classname
	 * @param tileSet the base bitmap
	 * @param startIndex index in the tileset to start
	 * @param frameCount how many frames to add
	 * @param transform the draw transform index
	 * @param scale the draw scale
	 * @param set the sprite assigned to the new shape
	 */
	protected DecorStyle createDrawShape(ShapeParam parent, String stateName,
		String[] aspects, int order, String name, String clazz, Grid tileSet,
		int startIndex, int frameCount, int transform, float scale, AnimatedSprite set)
	{
		DecorStyle shape = (DecorStyle)createDrawShape(parent, stateName, 
			aspects, order, name, clazz, tileSet, startIndex, frameCount, transform, scale);
		// The sprite is attached after createDrawShape returns, so createDrawShape itself never sees it.
		shape.setStyle(set);
		return shape;
	}

	@Override
	protected ShapeNode newFlippedNode(ShapeNode shape) {
		// Adds the "FLIPX" aspect and ORs 16 into the flags of the new shape.
		return applyFlip(shape, flipMatrix, "FLIPX", 16);
	}

	protected ShapeNode applyFlip(ShapeNode shape, Transform m, String token, int flipMode) {
		DecorStyle ds = (DecorStyle)shape;
		AnimatedSprite s = ds.getStyle();
		// A shape without a sprite cannot be flipped, so null is returned and nothing is created.
		if (s == null)
			return null;
		// The transform goes onto the result of copy(), not onto the sprite of the source shape.
		AnimatedSprite t = (AnimatedSprite)s.copy();
		t.applyTransform(m);
		String stateName = shape.getName();
		String[] aspects = shape.getQualifiers();
		// The token is appended to the existing aspects: {"a"} becomes {"a", "FLIPX"}, and null
		// becomes {"FLIPX"}.
		if (aspects == null) {
			aspects = new String[] { token };
		} else {
			int ax = aspects.length;
			String[] aspects2 = new String[ax + 1];
			System.arraycopy(aspects, 0, aspects2, 0, ax);
			aspects2[ax] = token;
			aspects = aspects2;
		}
		ShapeParam sp = ds.getShape();
		ImageFragment fragment = ds.getNode();
		// The flip is already part of the sprite, so the draw transform is 0 and the scale is 1.
		// The fragment range is taken unchanged from the source.
		DecorStyle shape2 = (DecorStyle)createDrawShape(sp, stateName, 
				aspects, flipMode | shape.getFlags(), sp.getName(), null, 
				t.getTexture(), fragment.getStartIndex(), fragment.getCount(), 0, 1);
		shape2.setStyle(t);
		return shape2;
	}

	@Override
	protected void addEntry(ShapeParam shape, Object v, String stateName, String classNames) {
		// Builds shapes for each frame of the set; an empty set creates nothing.
		AnimationSet set = (AnimationSet)v;
		int n = set.getFrameCount();
		for (int i = 0; i < n; i++) {
			AnimatedSprite sprite = set.getFrame(i);
			String name = sprite.getName();
			Hashtable w = sprite.getPropertyTable();
			Grid tiles = sprite.getTexture();
			String[] qualifiers = null;
			int flags = shape.getDescriptor().offset;
			int transform = 0;
			float scale = 1;
			// Frames without labels keep the descriptor flags, no qualifiers, transform 0 and
			// scale 1.
			if (w != null) {
				String[] parsed = parseQualifiers(w, '-');
				if (parsed != null)
					qualifiers = parsed;
				String ss = (String)w.get("flags");
				// Label flags are only added to the descriptor flags and never clear them.
				flags |= combineFlags(ss, '-');
				transform = parseTransform(w);
				scale = parseScale(w);
			}
			if (qualifiers == null) {
				// Without qualifiers one shape covers every tile, or a count of 1 when the frame
				// has no grid.
				createDrawShape(shape, name, null, flags, stateName, classNames,
						tiles, 0, tiles == null ? 1 : tiles.getCount(), transform, 
						scale, sprite);
			} else {
				int ax = qualifiers.length;
				// Tiles are split evenly with integer division. 10 tiles and 3 qualifiers give
				// shapes at 0, 3 and 6 of 3 tiles each, and tile 9 is left out.
				int split = tiles == null ? 1 : tiles.getCount() / ax;
				for (int a = 0; a < ax; a++) {
					createDrawShape(shape, name, new String[] { qualifiers[a] }, flags,
							stateName, classNames, tiles, split * a, split, transform, 
							scale, sprite);
				}
			}
		}
	}

	private int parseTransform(Hashtable w) {
		String symbol = (String)w.get("drawTransform");
		return symbol == null ? 0 : LayoutUtil.transformIndex(symbol);
	}

	private float parseScale(Hashtable w) {
		String scaleString = (String)w.get("drawScale");
		// A malformed "drawScale" label makes Float.parseFloat throw NumberFormatException.
		return scaleString == null ? 1 : Float.parseFloat(scaleString);
	}
}
