/*
 * Lets callers get the LayoutNode an object supplies through getNode.
 */
package com.nornetor.d.gfx;

public interface NodeProvider {

	LayoutNode getNode();
}
