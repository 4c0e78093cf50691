/*
 * Checks that switching RangeState to fog mode 1 keeps its RGB color in colorOut. No render
 * factory is needed for this.
 */
package com.nornetor.gl.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nornetor.scene.mesh.RenderFactory;

import org.junit.Test;

public class RangeStateTest
{
	@Test
	public void fogModeKeepsTheColor()
	{
		RangeState fog = new RangeState((RenderFactory) null);
		fog.setColor(0xff8000);
		fog.setFogMode(1);
		assertEquals(1, fog.getMode());
		// 0xff8000 splits into red 255/255 = 1, green 0x80 = 128/255 and blue 0.
		assertArrayEquals(new float[] { 1f, 128 / 255f, 0f }, fog.colorOut, 0f);
	}
}
