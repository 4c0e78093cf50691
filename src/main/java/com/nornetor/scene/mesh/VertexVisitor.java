/*
 * Subscriber that passes each accepted Model's part states, or a Sprite's matrix state, to
 * visitNode, which does nothing unless a subclass overrides it.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.listeners.Subscriber;

public abstract class VertexVisitor extends Subscriber
{
	private final RenderFactory owner;


	protected VertexVisitor( RenderFactory owner )
	{
		this.owner = owner;
	}



	@Override
	public void begin()
	{
		super.begin();
	}


	@Override
	public int accept( Object object )
	{
		if ( object instanceof Model )
		{
			Model mesh = ((Model)object);
			// Visits as many parts as getTitle() returns, and accept returns 0 whatever the object
			// is.
			for ( int i = 0, count = mesh.getTitle(); i < count; ++i )
				visitNode( mesh.getPartState( i ) );
		}
		else if ( object instanceof Sprite )
			visitNode( ((Sprite)object).getMatrixState() );
		return 0;
	}


	public void visitNode( AbstractSlotNode node )
	{
	}
}
