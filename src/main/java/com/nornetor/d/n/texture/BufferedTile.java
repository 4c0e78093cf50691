/*
 * Abstract Gfx base that forwards its surface and index count to Gfx (0 when omitted) and uses a
 * FactoryMatrixStack built with 4 and 16 as its draw state.
 */
package com.nornetor.d.n.texture;

import com.nornetor.d.q.stack.FactoryMatrixStack;
import com.nornetor.d.q.stack.MatrixStack;
import com.nornetor.d.gfx.Gfx;

public abstract class BufferedTile extends Gfx {
	public BufferedTile (ImageSurface surface, int indexCount) {
		super(surface, indexCount);
	}

	public BufferedTile (ImageSurface surface) {
		this(surface, 0);
	}

	@Override
	protected MatrixStack createDrawState () {
		return new FactoryMatrixStack(4, 16);
	}
}
