/*
 * Singly linked listener node with an active flag, walked and relinked by VertexBuffer.
 */
package com.nornetor.scene.mesh;

public interface VertexNode
{
	public void setNext( VertexNode next );
	public void setActive( boolean b );
	public VertexNode getNext();
	public boolean isActive();
}
