/*
 * Shape group for drawings: getShape reads the loaded value for a candidate as a Bitmap2, and the
 * class adds no loading logic of its own.
 */
package com.nornetor.d.shape.action;

import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.shape.ShapeDescriptor;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.ShapeParam;

public class DrawShapeParam extends ShapeParam {

	public DrawShapeParam(DrawShapeFactory context, ShapeDescriptor shape, String name, int index) {
		super(context, shape, name, index);
	}

	public final Bitmap2 getShape(ShapeNode candidate) {
		return (Bitmap2) getValue(candidate);
	}

}
