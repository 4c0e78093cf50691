/*
 * Builds the game activity under Robolectric and hands drawList one more type-403 object than the
 * pass's light count. It expects only as many primitives as there are lights.
 */
package com.nornetor.scene.mesh;

import static org.junit.Assert.assertEquals;

import com.fenvonex.app.FlingMonsterActivity;
import com.nornetor.arrays.ObjectArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractRendererTest
{
	@Test
	public void drawListTakesNoMoreSpritesThanLights()
	{
		RenderPass pass = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get().getSession().getRenderPass();
		AbstractRenderer renderer = (AbstractRenderer) pass.getRenderer();
		ObjectArray group = new ObjectArray();
		// The loop runs getMaxLightCount()+1 times, one object past the limit.
		for (int i = 0; i <= pass.getMaxLightCount(); i++)
			group.add(pass.getFrameState().newObjectOfType(403));
		renderer.drawList(group, null);
		assertEquals(pass.getMaxLightCount(), renderer.primitiveCount);
	}
}
