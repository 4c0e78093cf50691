/*
 * Shape group for a descriptor that carries a scene, where each candidate's loaded image becomes a
 * scene node. Values resolve with the jpg suffix and transform keeps them unchanged. findShape
 * then builds either a plane or a scene object from the image.
 */
package com.nornetor.d.shape.group;

import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.shape.ShapeDescriptor;

/**
 * A shape param whose nodes are built from an image
 */
public class ImageShapeParam extends ShapeMapParam {

	public ImageShapeParam(ShapeGroupFactory context, ShapeDescriptor shape, String name) {
		super(context, shape, name, 2);
		// Set in the constructor, before any evaluate, so fullName resolves each value against
		// "jpg".
		setSuffix("jpg");
	}

	/**
	 * Create the node from the loaded image
	 */
	@Override
	protected SceneNode findShape(ShapeGroupRef candidate) {
		ShapeSpec3D shape = (ShapeSpec3D) getDescriptor();
		BaseScene factory = shape.shape;
		float scale = shape.scale;
		Object obj = getValue(candidate);
		SceneNode shapeUnit;
		if (factory instanceof RenderFactory) {
			RenderFactory factory2 = (RenderFactory) factory;
			// With a RenderFactory, only type 430 builds a node: a plane sized scale by scale with
			// the image passed in.
			if (shape.type == 430) {
				shapeUnit = factory2.createPlane(shape.subType, scale, scale, (Bitmap2) obj, 0.0F);
			} else {
				shapeUnit = null;
			}
		} else {
			// Other scenes build the node from the type, the sub type and the loaded image.
			shapeUnit = (SceneNode) factory.newObjectWithSubtype(shape.type, shape.subType, obj);
		}
		shapeUnit.refreshBounds();
		return shapeUnit;
	}

	@Override
	protected Object transform(Object value) {
		// Returning the value itself stores the loaded image as it came from the bank.
		return value;
	}

}
