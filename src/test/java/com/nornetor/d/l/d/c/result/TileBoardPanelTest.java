package com.nornetor.d.l.d.c.result;

import static org.junit.Assert.assertEquals;

import com.nornetor.d.scene.SceneNode;

import org.junit.Test;

/** The ammo strip's tiles: which tile the auto hint picks. */
public class TileBoardPanelTest
{
	@Test
	public void autoHintPicksNoTileWhenNoTilesRemain()
	{
		TileBoardPanel panel = new TileBoardPanel(null);
		panel.setChild(0, new SceneNode(null, 0));
		assertEquals(-1, panel.nextSelectableIndex());
	}
}
