/*
 * Scene entity that counts attachments and can be linked to a SurfaceNode layer, which may lower
 * its behaviour bound and make it report behaviour. A copy shares the source's layer and rebinds
 * its camera transform by position within the copied tree.
 */
package com.nornetor.engine.graphics.render.nodes;

import com.nornetor.scene.mesh.CameraNode;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.SortingGroup;
import com.nornetor.d.attach.Attachable;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.NodeUtils;

public class RefCountedNode extends EntityScene implements Attachable
{
	private int refCount;
	private SurfaceNode layer;

	public RefCountedNode(RenderFactory nodes)
	{
		super(nodes, 420, 0);
		this.setFlag(1, false);
		this.setChild(0, (SortingGroup) nodes.newObjectOfType(13));
	}

	protected RefCountedNode(RefCountedNode other)
	{
		super(other);
		this.layer = other.layer;
		CameraNode camera = getCamera();
		// Finds the camera's position among type-402 nodes of the source and takes the node at the
		// same position in this copy, or clears the transform when there is no camera.
		setTransform(camera == null ? null : (CameraNode) NodeUtils.findNth(this, NodeUtils.indexOfIn(other, camera, 402, -2), 402, -2));
	}

	@Override
	public Object copy()
	{
		return new RefCountedNode(this);
	}

	@Override
	protected int computeBehaviorBound(int time)
	{
		int bound = super.computeBehaviorBound(time);
		SurfaceNode current = this.layer;
		if (current != null)
		{
			// The layer can only lower the bound. For example, a base bound of 100 and a layer
			// distance of 40 give 40, while a layer distance of 150 leaves 100.
			int limit = current.distanceAt(time);
			if (limit < bound)
			{
				return limit;
			}
		}
		return bound;
	}

	@Override
	protected boolean hasBehavior()
	{
		if (super.hasBehavior())
		{
			return true;
		}
		SurfaceNode current = this.layer;
		return current != null && current.getBehavior() != null;
	}

	@Override
	public final void attach(Object owner)
	{
		++refCount;
	}

	@Override
	public final void detach(Object owner)
	{
		--refCount;
	}
}
