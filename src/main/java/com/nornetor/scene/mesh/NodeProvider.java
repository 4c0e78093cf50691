/*
 * Exposes the NodeBase behind an object so NodeBase.areEquivalent can compare two providers for
 * batching.
 */
package com.nornetor.scene.mesh;

public interface NodeProvider {
	public NodeBase getNode();
}
