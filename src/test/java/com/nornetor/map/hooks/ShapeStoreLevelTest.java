package com.nornetor.map.hooks;

import static org.junit.Assert.assertEquals;

import com.nornetor.d.l.d.c.level.LevelParser;
import org.junit.Test;

public class ShapeStoreLevelTest {

	/** A name that keeps an underscore once FLIPX is stripped is not resolved, but stays flipped. */
	@Test
	public void flippedNameWithUnderscoreKeepsItsFlip() throws Exception {
		LevelParser level = new LevelParser(null, null, true, 1f, 0);
		assertEquals("wall_LEFT_FLIPX", level.resolveFileName("wall_LEFT_FLIPX", "GND", null));
	}
}
