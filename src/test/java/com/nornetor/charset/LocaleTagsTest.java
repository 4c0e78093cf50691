/*
 * Checks locale tag handling: best-match order from the full tag through the language to the
 * catch-all "", tag syntax, building tags from parts, and a hash that turns back into the tag.
 */
package com.nornetor.charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Locale tags: choosing the translated texts that best fit the device locale. */
public class LocaleTagsTest
{
	@Test
	public void bestMatchGoesFromTheFullTagToTheLanguageToTheCatchAll()
	{
		String[] tags = { "", "de", "en", "en-US" };
		// Matches run from most specific to least: the full tag, then its language, then "".
		assertArrayEquals(new String[] { "en-US", "en", "" }, LocaleTags.matchingTags(tags, "en-US"));
		assertEquals("de", LocaleTags.firstMatch(tags, "de-AT"));
		// With no "fr" tag, only the catch-all matches.
		assertEquals("", LocaleTags.firstMatch(tags, "fr-FR"));
		// Without a catch-all, a locale that matches nothing gives null.
		assertNull(LocaleTags.matchingTags(new String[] { "de" }, "fr"));
	}

	@Test
	public void tagsAreCheckedAndBuiltFromLanguageAndCountry()
	{
		// Underscore and dash are both accepted. Case matters, and other separators fail.
		assertTrue(LocaleTags.isLocaleTag("en_US"));
		assertTrue(LocaleTags.isLocaleTag("en"));
		assertFalse(LocaleTags.isLocaleTag("EN-us"));
		assertFalse(LocaleTags.isLocaleTag("en+US"));
		assertEquals("US", LocaleTags.countryOf("en-US"));
		// The language comes from the first argument and the country from the second.
		assertEquals("fr-CA", LocaleTags.localeFrom("fr", "en-CA"));
		// regionOf picks out US even when it comes first.
		assertEquals("US", LocaleTags.regionOf("US-en"));
		// An uppercase language is not accepted, and the default "en" is returned.
		assertEquals("en", LocaleTags.localeOrDefault("FR", "CA"));
	}

	@Test
	public void hashOfATagIsReversible()
	{
		// The separator does not change the hash, and turning the hash back gives the dash form.
		assertEquals(LocaleTags.localeHash("en-US"), LocaleTags.localeHash("en_US"));
		assertEquals("en-US", LocaleTags.localeFromHash(LocaleTags.localeHash("en_US")));
		assertEquals("de", LocaleTags.localeFromHash(LocaleTags.localeHash("de")));
	}
}
