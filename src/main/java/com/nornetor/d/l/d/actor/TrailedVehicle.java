/*
 * A ControlledVehicle that draws a two-part trail from fixed anchor and tip points to the edge of
 * the aimed target. updateTrail is reached from applyMotion on every preview, and from mountTarget
 * with Float.MAX_VALUE when clearing; each call flushes both quad meshes and rebuilds them. The
 * back mesh is held in a field and joins the launcher board in attachTo, while the front mesh is
 * child slot 2, which is why the mount slot moves to 3.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.QuadSprite;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;

public class TrailedVehicle extends ControlledVehicle {

	/**
	 * Anchor and tip are in local coordinates; only the back mesh is shifted by the node's
	 * position.
	 */
	private float					anchorX, anchorY;
	private float					tipX, tipY;
	/**
	 * A nonzero slack pushes the trail end that much farther out from the target's edge.
	 */
	private float					width, thickness, weight, slack;
	private QuadSprite	mesh;

	public TrailedVehicle(SpriteLayerBase context, SpriteState material, float anchorX, float anchorY, float tipX, float tipY, float width, float thickness, float weight, DecorStyle backStyle, DecorStyle frontStyle) {
		super(context, material);

		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.tipX = tipX;
		this.tipY = tipY;
		this.width = width;
		this.thickness = thickness;
		this.weight = weight;

		if (backStyle != null) {
			Bitmap2 bitmap = context.getNodeFor(backStyle);
			QuadSprite mesh1 = context.newTriangle(520);
			QuadSprite mesh2 = context.newTriangle(520);

			mesh1.setRegion(bitmap, backStyle.getStyle().getTexture());
			mesh2.setRegion(bitmap, frontStyle.getStyle().getTexture());
			mesh1.setMode(2);
			mesh2.setMode(4);

			// frontStyle is read only when backStyle is given.
			this.mesh = mesh1;

			setChild(2, mesh2);
		}
	}

	public TrailedVehicle(TrailedVehicle source) {
		super(source);

		anchorX = source.anchorX;
		anchorY = source.anchorY;
		tipX = source.tipX;
		tipY = source.tipY;
		width = source.width;
		thickness = source.thickness;
		weight = source.weight;

		// The copy gets its own back mesh so both vehicles can flush and rebuild separately.
		mesh = (QuadSprite)source.mesh.copy();
	}

	@Override
	public Object copy() {
		return new TrailedVehicle(this);
	}

	@Override
	protected void attachTo(Launcher board) {
		super.attachTo(board);

		board.addChild(mesh);
	}

	@Override
	protected void setActive(boolean state) {
		super.setActive(state);

		// Deactivating flushes both meshes so no stale trail remains.
		if (!state) {
			QuadSprite mesh1 = mesh;
			QuadSprite mesh2 = (QuadSprite)getChild(2);

			mesh1.flush();
			mesh2.flush();
		}
	}
	@Override
	protected void updateTrail(Vector3 displacement, Vector3 diff, float finalScale) {
		QuadSprite mesh1 = mesh;
		QuadSprite mesh2 = (QuadSprite)getChild(2);
		TargetActor aim = (TargetActor)getChild(1);

		mesh1.flush();
		mesh2.flush();

		// Nothing is drawn without a target, or when the clear value is passed.
		if (aim != null && finalScale != Float.MAX_VALUE) {
			BoundingBox bounds = aim.getBounds();
			float positionX = displacement.x, positionY = displacement.y, dx, dy;
			SpeedLimitedBody def = (SpeedLimitedBody)aim.getDef();

			// A fixed-facing target uses its bounds extent at the limit angle; any other raycasts
			// from its center, against diff, to its box edge.
			if (def.limit != 1E06F) {
				float angle = -def.limit;
				float dx2 = (float)Math.cos(angle);
				float dy2 = (float)Math.sin(angle);
				float length = Vector2.length(bounds.lerpX(dx2), bounds.lerpY(dy2));

				dx = positionX - diff.x * length;
				dy = positionY - diff.y * length;
			}
			else {
				BoundingBox2 box = BoundingBox2.fromMatrix(bounds);
				Vector3 edge = Vector3.obtain();
				box.raycast(0, 0,
						-diff.x, -diff.y,
						edge);

				if (slack != 0) {
					float scale;
					scale = edge.length2D();

					// An edge 10 long with slack 2 is scaled by 1.2 to length 12.
					edge.scale((slack + scale)/scale);
				}
				dx = positionX + edge.x;
				dy = positionY + edge.y;

				Vector3.release();
				BoundingBox2.releaseAll();
			}

			Transform transform = getTransform();
			float x = transform.getComponent(0);
			float y = transform.getComponent(1);

			// vectors from the trail end to the anchor and to the tip
			float toAnchorY = anchorY - dy;
			float toAnchorX = anchorX - dx;
			float toTipY = tipY - dy;
			float toTipX = tipX - dx;
			float anchorScale = Vector2.inverseLength(toAnchorY, toAnchorX);
			float tipScale = Vector2.inverseLength(toTipY, toTipX);
			// The trail width runs perpendicular to the mean of the anchor and tip directions.
			float midY = (toAnchorY + toTipY)/2;
			float midX = (toAnchorX + toTipX)/2;
			float midScale = Vector2.inverseLength(midY, midX);
			float normalX = -midY * midScale;
			float normalY = midX * midScale;

			addQuad(mesh1, x + dx, y + dy, normalX * thickness/2, thickness * normalY/2, anchorX + x, y + anchorY,
					-toAnchorY * anchorScale * width/2, toAnchorX * anchorScale * width/2);

			addQuad(mesh2, dx, dy, normalX * thickness/2, normalY * thickness/2, tipX, tipY,
					-toTipY * tipScale * width/2, toTipX * tipScale * width/2);
		}
	}

	/**
	 * Builds one quad from two triangles: the head is centered at cx,cy and spread by dx,dy, and
	 * the tail is centered at tx,ty and spread by ox,oy. Texture coordinates come from the corners
	 * of grid cell 0.
	 */
	protected void addQuad(QuadSprite mesh, float cx, float cy, float dx, float dy, float tx, float ty, float ox, float oy) {
		Grid grid = mesh.getRegion();

		float x1 = grid.getX(0);
		float y1 = grid.getY(0);
		float x2 = x1 + grid.cellWidth;
		float y2 = grid.cellHeight + y1;
		float tailX = tx - ox;
		float tailY = ty - oy;
		float headX = cx + dx;
		float headY = cy + dy;

		mesh.addTriangle(headX, headY, x1, y2, tailX, tailY, x2, y1, tx + ox, ty + oy, x2, y2);
		mesh.addTriangle(headX, headY, x1, y2, cx - dx, cy - dy, x1, y1, tailX, tailY, x2, y1);
	}

	@Override
	protected void collectParts(ObjectArray partStack) {
		super.collectParts(partStack);

		QuadSprite mesh1 = mesh;

		if (mesh1 != null)
			LayoutUtil.resolveFrom(mesh1, partStack);
	}

	@Override
	protected void collectExtra(ObjectArray partStack) {
		super.collectExtra(partStack);

		QuadSprite sprite = (QuadSprite)getChild(2);

		if (sprite != null)
			LayoutUtil.resolveFrom(sprite, partStack);
	}

	/**
	 * Slot 2 holds the front trail mesh, so the mount flags go to slot 3.
	 */
	@Override
	protected int getMountSlot() {
		return 3;
	}
}
