/*
 * Describes a shape resource: on top of the reference data it carries a list of shape names and a
 * scale factor. It reports itself as not dynamic.
 */
package com.nornetor.d.shape;

import com.nornetor.resource.cache.ResourceRef;

public class ShapeDescriptor extends ResourceRef {

	public String[] shapeNames;
	public float scale = 1;

	public ShapeDescriptor(int index, String normalizedName, int defaultXmlFlags, int flags) {
		super(index, normalizedName, defaultXmlFlags, flags);
	}

	public void setParams(String[] shapeNames, float scale) {
		this.scale = scale;
		this.shapeNames = shapeNames;
	}

	public boolean isDynamic() {
		return false;
	}

}
