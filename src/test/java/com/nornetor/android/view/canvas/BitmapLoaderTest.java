package com.nornetor.android.view.canvas;

import static org.junit.Assert.assertNull;

import com.fenvonex.app.FlingMonsterActivity;
import com.nornetor.engine.core.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The phone activity's bitmap loader, fed bytes that are no image (a corrupt or unsupported file);
 * the decoder is told to refuse them, as a device's does.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

	@Test
	public void bytesThatDoNotDecodeGiveNoBitmap() {
		GameEngine engine = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get().getSession();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		byte[] text = "not an image".getBytes();
		// the loader's callers take null as a failed decode
		assertNull(engine.getImageSurface().getLoader().createBitmap(text, 0, text.length));
	}
}
