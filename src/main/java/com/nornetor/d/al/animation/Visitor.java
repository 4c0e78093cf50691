/*
 * Callback that applies work to a TileGroup page with a Holder tag.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.listeners.Holder;

public interface Visitor
{
	void apply(TileGroup page, Holder tag);
}
