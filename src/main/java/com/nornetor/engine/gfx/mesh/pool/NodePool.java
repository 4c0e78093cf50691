package com.nornetor.engine.gfx.mesh.pool;

import com.nornetor.d.gfx.ValueNode;
import com.nornetor.scene.mesh.BufferedMesh;
import com.nornetor.scene.mesh.NodeProvider;

/**
 * Pools the batches of equivalent nodes: a run of nodes that LayoutUtil found acceptable to each
 * other draws from one shared vertex buffer.
 */
public final class NodePool {

	private NodePool() {
	}

	/**
	 * Every node must be a NodeProvider whose node is a BufferedMesh, and all of them equivalent
	 * (NodeBase.areEquivalent), so their meshes share the first one's layout.
	 */
	public static void release(ValueNode[] nodes) {
		BufferedMesh[] meshes = new BufferedMesh[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			meshes[i] = (BufferedMesh) ((NodeProvider) nodes[i]).getNode();
		}
		BufferedMesh.mergeBuffers(meshes);
	}
}
