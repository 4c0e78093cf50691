package com.nornetor.gfx.ogles;

import com.nornetor.d.n.texture.Bitmap2;

public abstract class GlByteUtil {
	/**
	 * Forwards its arguments unchanged to Bitmap2.flipRows.
	 */
	public static void copyBytes(byte[] buffer, int off, int len, int colorFormat) {
		Bitmap2.flipRows(buffer, off, len, colorFormat);
	}
}
