/*
 * Descriptor for 3D shapes that adds quality flags, a type, a sub type and an optional scene;
 * setting the scene makes it dynamic.
 */
package com.nornetor.d.shape.group;

import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.shape.ShapeDescriptor;

public class ShapeSpec3D extends ShapeDescriptor {

	/**
	 * The default of 3 sets renderer bits 1 and 2 as read by prepareNode.
	 */
	public int quality = 3;
	public int type = -1;
	public int subType = -1;
	public BaseScene shape;

	public ShapeSpec3D(int index, String normalizedName, int defaultXmlFlags, int flags) {
		super(index, normalizedName, defaultXmlFlags, flags);
	}

	@Override
	public boolean isDynamic() {
		return shape != null;
	}

}
