/*
 * Describes one entity to spawn: an optional transform, a bounding shape and a property reader,
 * all applied to a new scene node by LevelGame.createLayerSprite. The copy constructor passes the
 * transform and shape through ObjectArrayUtil.copy and BoundingVolume.copyOf, but shares the
 * property reader reference with the source.
 */
package com.nornetor.d.game;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.listeners.Holder;
import com.nornetor.d.listeners.ObjectArrayUtil;

public class EntityDef extends Holder
{
	private PropertyReader layer;
	private BoundingVolume shape;
	public Transform kind;

	public EntityDef(Transform kind, BoundingVolume shape)
	{
		this.kind = kind;
		this.shape = shape;
	}

	public EntityDef(EntityDef from)
	{
		super(from);
		layer = from.layer;
		kind = (Transform) ObjectArrayUtil.copy(from.kind);
		shape = BoundingVolume.copyOf(from.shape);
	}

	@Override
	public Object copy()
	{
		return new EntityDef(this);
	}

	/**
	 * Never returns null. A null source gives a fresh box that has already had begin() called;
	 * otherwise the box is built from the source.
	 */
	protected static BoundingBox copyOrCreateLayer(BoundingBox from)
	{
		BoundingBox to;
		if (from == null)
		{
			to = new BoundingBox();
			to.begin();
		}
		else to = new BoundingBox(from);
		return to;
	}

	protected static BoundingBox2 copyOrCreateShape(BoundingBox2 from)
	{
		BoundingBox2 to;
		if (from == null)
		{
			to = new BoundingBox2();
			to.begin();
		}
		else to = new BoundingBox2(from);
		return to;
	}

	/** can be null */
	public final BoundingVolume getShape(){return shape;}

	/**
	 * Returns null when the shape is null or is not a BoundingBox2.
	 */
	public final BoundingBox2 getTileShape(){return shape instanceof BoundingBox2 ? (BoundingBox2)shape : null;}

	public void setLayer(PropertyReader val){layer = val;}

	public final PropertyReader getLayer()
	{
		return layer;
	}
}
