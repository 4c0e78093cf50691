/*
 * Adds to the level handler a 2D shape factory and a 3D group factory for subclasses to pass into
 * the levels they create; only the 2D factory has a getter here.
 */
package com.nornetor.map.hooks;

import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.shape.action.DrawShapeFactory;
import com.nornetor.d.shape.group.ShapeGroupFactory;

public abstract class ShapeLevelHandler extends LevelXmlHandler {
	
	private DrawShapeFactory storeType2D;
	private ShapeGroupFactory storeType3D;
	
	public ShapeLevelHandler(ResourceBank cacheObjects) {
		super(cacheObjects);
	}

	public void setStoreType2D(final DrawShapeFactory type2D) { storeType2D = type2D;}
	protected final DrawShapeFactory getStoreType2D() { return storeType2D; }
	
	public void setStoreType3D(final ShapeGroupFactory type2D) { storeType3D = type2D;}
	
}
