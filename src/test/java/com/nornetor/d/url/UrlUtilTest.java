/*
 * Checks how UrlUtil handles link strings. It detects a scheme or adds one, joins a scheme with a
 * path, and cuts a query into name-value pairs kept in a Hashtable.
 */
package com.nornetor.d.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/** Links opened from the game (store pages, more games) and their query parameters. */
public class UrlUtilTest
{
	@Test
	public void schemesAreFoundAndAdded()
	{
		assertEquals("http://example.org", UrlUtil.withHttpScheme("example.org"));
		assertEquals("https://x", UrlUtil.withHttpScheme("https://x"));
		assertEquals("market", UrlUtil.getScheme("market://details?id=a"));
		// Text before :// counts as a scheme only when it is not empty.
		assertNull(UrlUtil.getScheme("://x"));
		assertTrue(UrlUtil.isKnownScheme("https"));
		assertFalse(UrlUtil.hasScheme(null));
	}

	@Test
	public void fragmentsResolveWithOneSlashOrTwoForFiles()
	{
		assertEquals("http://a/b", UrlUtil.resolve("http", "/a/b"));
		assertEquals("http://a/b", UrlUtil.resolve("http", "a/b"));
		assertEquals("file:///a", UrlUtil.resolve("file", "/a"));
		assertEquals("file:///a", UrlUtil.resolve("file", "a"));
	}

	@Test
	public void queryIsSplitIntoPairs()
	{
		String url = "http://x/p?id=7&ref=menu&id=8";
		assertEquals("http://x/p", UrlUtil.stripQuery(url));
		Hashtable<?, ?> q = UrlUtil.parseQuery(UrlUtil.getQuery(url), null);
		assertEquals(2, q.size());
		// A repeated name keeps its last value, so id=8 replaces id=7 and the table holds two
		// entries.
		assertEquals("8", q.get("id"));
		assertEquals("menu", q.get("ref"));
		// A URL with no ? has no query, and getQuery returns null.
		assertNull(UrlUtil.getQuery("http://x"));
	}
}
