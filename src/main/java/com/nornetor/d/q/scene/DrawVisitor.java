/*
 * Visitor that asks each Drawable it receives to refresh its bounds, ignores any other object, and
 * always returns 0.
 */
package com.nornetor.d.q.scene;

import com.nornetor.d.listeners.Subscriber;

public class DrawVisitor extends Subscriber
{
	@Override
	public int accept(final Object target)
	{
		if (target instanceof Drawable)
		{
			((Drawable) target).refreshBounds();
		}
		return 0;
	}
}
