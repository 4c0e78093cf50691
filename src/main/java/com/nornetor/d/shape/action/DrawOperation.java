/*
 * A shape node in a drawing group that holds one image fragment, built by initRenderer from a
 * texture grid, an angle and a texture index; getDrawShape casts its owner to DrawShapeParam.
 */
package com.nornetor.d.shape.action;

import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.ShapeParam;

public abstract class DrawOperation extends ShapeNode {

	/**
	 * DrawShapeFactory passes these behavior names to setFlags with the value 32.
	 */
	static final String[] REPEAT_MODES = {
			"REPEATX", "REPEATY", "DRAW_POLYGON", "ROTATE_90"
	};
	private ImageFragment node;

	public DrawOperation(ShapeParam owner, String name, String[] behaviors) {
		super(owner, name, behaviors);
	}

	public final DrawShapeParam getDrawShape() {
		return (DrawShapeParam) getOwner();
	}

	public void setNode(ImageFragment node) {
		this.node = node;
	}

	public final void initRenderer(Grid textureGrid, int angle, int textureIndex) {
		setNode(new ImageFragment(textureGrid, null, angle, textureIndex));
	}

	public final ImageFragment getNode() {
		return node;
	}

}
