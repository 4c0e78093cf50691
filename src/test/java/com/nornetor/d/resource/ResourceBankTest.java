package com.nornetor.d.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.Test;

/**
 * The bank the screens load through: a queued load waits for the frames' requests (one entry each
 * for a full-screen screen, none otherwise), an immediate one loads at once, and a loaded resource is
 * found by the bare name it was asked for.
 */
public class ResourceBankTest
{
	/** Images (type 2, default extension png) whose value is their resolved name. */
	private static ResourceBank newBank()
	{
		ResourceBank bank = new ResourceBank();
		bank.addLoader(new ResourceLoader()
		{
			public void load(CachedResource res) { res.notifyEvent(0, "image " + res.getName()); }
			public void save(CachedResource res, Object dataItem) throws IOException { }
			public boolean supportsType(int resType) { return resType == 2; }
			public String getDefaultName(int resType) { return "png"; }
			public void flush() { }
		});
		return bank;
	}

	@Test
	public void queuedLoadsWaitForFullScreenRequests()
	{
		ResourceBank bank = newBank();
		int splash = bank.load("UI/Splash", 2, 1);
		bank.load("UI/Menu", 2, 1);
		bank.dispatchMode(0, 0);
		assertEquals(2, bank.getPendingCount());
		assertNull(bank.getObjectAt(splash));

		bank.request(0, false, 1);
		assertNull(bank.getObjectAt(splash));
		bank.request(0, true, 1);
		assertEquals("image assets:/UI/Splash.png", bank.getObjectByName("UI/Splash", 2));
		assertNull(bank.getObjectByName("UI/Menu", 2));
		bank.request(0, true, 1);
		bank.dispatchMode(0, 0);
		assertEquals(0, bank.getPendingCount());
		assertEquals("image assets:/UI/Menu.png", bank.getObjectByName("UI/Menu", 2));
	}

	@Test
	public void immediateLoadsRunAtOnce()
	{
		ResourceBank bank = newBank();
		assertEquals("image assets:/Game/Effects.png", bank.loadObject("Game/Effects", 2, 1));
	}
}
