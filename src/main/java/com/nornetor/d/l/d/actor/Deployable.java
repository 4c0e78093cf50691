/*
 * Target actor that keeps an optional bounding box and uses it to clip its current quad frame when
 * the engine calls onAction. When no box has been set, the clip rectangle comes from the camera
 * bounds projected along the actor's own transform. The shape check in the constructor depends on
 * the frame's texture grid, so the frame must already have a handle when the actor is built.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.QuadSprite;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.q.scene2.PropertyHolder;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.listeners.ObjectArrayUtil;

public class Deployable extends TargetActor {
	/**
	 * Fixed clip rectangle set through setEntry. When it is null, onAction derives a rectangle
	 * from the camera bounds on each call.
	 */
	private BoundingBox2 body;

	protected Deployable(SpriteLayerBase model, int configID, int typeOf,
			SpriteState frame) {
		super(model, configID, typeOf, frame, null);
		addFlagsAt(2, 8192);
		Grid shape = frame.getHandle().getTexture();
		// && binds tighter than ||, so the flag is added when the shape has more than one element,
		// or whenever the data title is not STANDARD.
		if (shape != null && shape.getCount() > 1 || getData().title.equals("STANDARD") == false)
			addFlags(1048576);
		initChildrenWithFlag(1, false);
	}
	
	protected Deployable(Deployable source) {
		super(source);
		// ObjectArrayUtil.copy is used here so that the copy does not share the source's box
		// reference; a null body stays null.
		body = (BoundingBox2)ObjectArrayUtil.copy(source.body);
	}
	
	@Override
	public Object copy() {
		return new Deployable(this);
	}
	
	public void setEntry(BoundingBox2 entry) {
		this.body = entry;
	}
	
	public final BoundingBox2 getEntry() {
		return body;
	}

	@Override
	protected void onAction(BoundingBox bounds2) {
		QuadSprite frame = (QuadSprite)getCurrentFrame();
		SpriteLayerBase layer = (SpriteLayerBase)getModel();
		// taken from the shared pool, released at the end
		BoundingBox2 cameraBounds = BoundingBox2.obtain();
		Transform transform = getTransform();
		Vector3 dir = new Vector3();
		float depth = 0;
		
		cameraBounds.setFromMatrix(bounds2);
		transform.getVector(dir);
		PropertyHolder space = getFilter().getTiming().element;
		BoundingVolume [] clipVolumes;

		// The z delta is negated to give the clip depth. The branch below resets it to 0 when a
		// fixed body is clipped against the space's volumes.
		depth = -transform.getDelta(2);
		BoundingBox2 clipBounds = body;
		
		// With no fixed body, the clip rectangle is built into a new box and clipping always uses
		// every child volume of the timing element.
		if (clipBounds == null) {
			clipBounds = layer.toScreenRect(cameraBounds, dir, new BoundingBox2());
			clipVolumes = space.getChildren();
		} else {
			// With a fixed body, clip volumes apply only when decor flag 128 is set. Otherwise
			// applyClipPolygons receives a null volume array and clips by the rectangle alone.
			if (getDecor().hasAnyFlag(128)) {
				clipVolumes = space.getChildren();
				depth = 0;
			} else
				clipVolumes = null;
		}
		// Shape2D.castArray receives clipVolumes, which the else branch leaves null.
		SpriteLayerBase.applyClipPolygons(frame, Shape2D.castArray(clipVolumes), clipBounds, bounds2, depth);
		BoundingBox2.releaseAll();
	}
	
	public void resetSpeed() {
		// Sets the display node to itself so that setChild's side effects run again.
		setChild(getCurrentFrame());
	}

}
