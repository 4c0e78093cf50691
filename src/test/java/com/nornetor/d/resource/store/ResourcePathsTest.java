package com.nornetor.d.resource.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Where the resource bundles of each language are stored. */
public class ResourcePathsTest
{
	@Test
	public void bundlesLiveInTheBaseOrALanguageFolder()
	{
		assertEquals("session:/global/menu.res", ResourcePaths.resourceFile("menu", ""));
		assertEquals("session:/global/en/menu.res", ResourcePaths.resourceFile("menu", "en"));
		assertEquals("fr", ResourcePaths.getLanguageFromPath("session:/global/fr/x.res"));
		assertEquals("", ResourcePaths.getLanguageFromPath(ResourcePaths.resourceFile("menu", "")));
	}

	@Test
	public void theBaseEntryIsMovedToTheFront()
	{
		String[] langs = { "de", "en", "" };
		ResourcePaths.moveEmptyToFront(langs);
		assertArrayEquals(new String[] { "", "en", "de" }, langs);
	}
}
