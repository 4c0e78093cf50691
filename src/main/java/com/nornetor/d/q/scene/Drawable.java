package com.nornetor.d.q.scene;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.listeners.PooledValue;

/**
 * Interface for things that actually render image data
 * 
 * 
 */
public interface Drawable
{

	/**
	 * draw the thing
	 * 
	 * @param ray
	 *            - view POV ray
	 * @param visitor
	 *            - command interface for drawable things. Can be a visitor or filter
	 */
	void render(final Ray3D ray, final PooledValue visitor);

	/**
	 * establish bounds for the Drawable, which may be used for culling, picking, etc.
	 * 
	 * @param value
	 *            - bounds for drawable
	 */
	void setBounds(final BoundingBox value);

	/**
	 * @return - bounds of drawable, (or null, if one is never set.)
	 */
	BoundingBox getBounds();

	/**
	 * DrawVisitor calls this on every Drawable it accepts.
	 */
	void refreshBounds();

	/**
	 * RenderHelper.drawPrimitive passes the drawable on only when this returns true.
	 */
	boolean isVisible();

}
