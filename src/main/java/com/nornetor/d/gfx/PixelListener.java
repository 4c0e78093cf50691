/*
 * Gets resize notifications and maps integer codes to values.
 */
package com.nornetor.d.gfx;

public interface PixelListener {
	void onResize(int newWidth, int newHeight);
	int lookupValue(int code);
}
