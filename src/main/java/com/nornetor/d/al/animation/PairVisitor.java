/*
 * Callback taking two slots; Dispatcher.setEntry passes the selected one first.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.scene.ItemContainer;

public interface PairVisitor
{
	void visit(ItemContainer primary, ItemContainer secondary);
}
