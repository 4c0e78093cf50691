package com.nornetor.d.scene;

import com.nornetor.arrays.ArrayFactory;

/**
 * Stateless shared factory that builds SceneNode[] arrays, so arrays made through it hold only
 * scene nodes.
 */
public class NodeArrayFactory implements ArrayFactory {
	
	private static final NodeArrayFactory INSTANCE = new NodeArrayFactory();

	@Override
	public final Object[] newArray(int nLength) {
		return new SceneNode[nLength];
	}

	public static NodeArrayFactory getInstance() {
		return INSTANCE;
	}
}
