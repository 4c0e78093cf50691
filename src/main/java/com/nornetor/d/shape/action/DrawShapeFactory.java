/*
 * Registry that builds drawing groups and draw operations. Each group is a DrawShapeParam, and
 * each new operation gets an image fragment, followed by an optional rotation and scale.
 */
package com.nornetor.d.shape.action;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.resource.ResourceNameResolver;
import com.nornetor.d.shape.ShapeDescriptor;
import com.nornetor.d.shape.ShapeParam;
import com.nornetor.d.shape.ShapeRegistry;

public abstract class DrawShapeFactory extends ShapeRegistry {

	/**
	 * Factory of drawings
	 */
	public DrawShapeFactory(GameEngine engine, ResourceNameResolver resolver, int flags) {
		super(engine, resolver, flags, 2);
		// The repeat and rotate behavior names are set with flag 32 for this registry.
		setFlags(DrawOperation.REPEAT_MODES, 32);
	}

	@Override
	protected ShapeParam newItem(ShapeDescriptor shape, String name) {
		// Every item gets getFactoryFlags() as its index.
		return new DrawShapeParam(this, shape, name, getFactoryFlags());
	}

	/**
	 * Adds a draw operation and sets up its image fragment.
	 */
	public DrawOperation createDrawShape(ShapeParam shape, String name, String[] behaviors, int flags, String qualifier, String varargs,
			Grid textureGrid, int angle, int textureIndex, int renderMode, float alpha) {
		// The cast assumes that addNode created a DrawOperation for this group.
		DrawOperation operation = (DrawOperation) addNode(shape, name, behaviors, flags, qualifier, varargs);
		operation.initRenderer(textureGrid, angle, textureIndex);
		// A render mode of zero and an alpha of exactly 1 leave the fragment as built; any other
		// alpha is passed to scaled.
		if (renderMode != 0) {
			operation.getNode().setRotation(renderMode);
		}
		if (alpha != 1) {
			operation.getNode().scaled(alpha);
		}
		return operation;
	}

}
