/*
 * Checks PathUtil's building and splitting of resource paths and ResourcePaths' per-language
 * bundle files. resolvePath joins a scheme, a name and an optional extension. The split helpers
 * find extensions and names only after the last slash. matchesPath compares a path with a pattern
 * under bit flags. Language bundles sit in session:/global or in a language folder below it.
 */
package com.nornetor.d.resource.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornetor.d.resource.store.ResourcePaths;

import org.junit.Test;

/** Resource paths: "scheme:/dir/name.ext" as the loaders build and look them up, per language. */
public class PathUtilTest
{
	@Test
	public void pathsGetSchemeSlashAndExtension()
	{
		assertEquals("session:/global", PathUtil.resolvePath("session", "global", null));
		// The extension is appended unless the name already ends with it, so /a.txt gains .res and
		// a.res does not; a leading slash is not doubled.
		assertEquals("asset:/a.txt.res", PathUtil.resolvePath("asset", "/a.txt", "res"));
		assertEquals("asset:/a.res", PathUtil.resolvePath("asset", "a.res", "res"));
		// A name that already carries a scheme is kept as given, even when another scheme is
		// passed.
		assertEquals("x:/keep", PathUtil.resolvePath("session", "x:/keep", null));
		// resolveRelative inserts the slash after the scheme and appends the extension.
		assertEquals("session:/m/b.png", PathUtil.resolveRelative("session:m/b", "png"));
	}

	@Test
	public void namesAndExtensionsIgnoreDotsInFolders()
	{
		// A dot in a folder name is not an extension, so dir.v1/file gives -1; in a/b.res the dot
		// is at index 3.
		assertEquals(-1, PathUtil.extensionIndex("dir.v1/file"));
		assertEquals(3, PathUtil.extensionIndex("a/b.res"));
		assertEquals("", PathUtil.getExtension("a/b."));
		assertEquals("b", PathUtil.getBaseName("x:/a/b.png"));
		// A path ending in a slash has no file name, giving null; a name with no folder has "/" as
		// its parent.
		assertNull(PathUtil.getFileName("a/b/"));
		assertEquals("a/", PathUtil.getParentDir("a/b"));
		assertEquals("/", PathUtil.getParentDir("b"));
		assertEquals("g/x", PathUtil.getRelativePath("s:/g/x"));
		// isRelative reports true even for a path that has a scheme, such as session:/global.
		assertTrue(PathUtil.isRelative("session:/global"));
	}

	@Test
	public void matchingByPathNameOrPrefix()
	{
		String source = "session:/global/x.res";
		// With flags 1|4, global/x matches but the bare folder global/ does not; with 1|8, global/
		// matches as a prefix.
		assertTrue(PathUtil.matchesPath(source, "global/x", 1 | 4));
		assertFalse(PathUtil.matchesPath(source, "global/", 1 | 4));
		assertTrue(PathUtil.matchesPath(source, "global/", 1 | 8));
		// Flag 2 compares against the file name; X.RES matches x.res only when 0x10 is added, so
		// that bit makes the comparison ignore case.
		assertTrue(PathUtil.matchesPath(source, "X.RES", 2 | 0x10));
		assertFalse(PathUtil.matchesPath(source, "X.RES", 2));
	}

	@Test
	public void languageBundlesLiveInTheBaseOrALanguageFolder()
	{
		// An empty language puts the bundle directly in session:/global; a language code adds its
		// own folder.
		assertEquals("session:/global/menu.res", ResourcePaths.resourceFile("menu", ""));
		assertEquals("session:/global/en/menu.res", ResourcePaths.resourceFile("menu", "en"));
		assertEquals("fr", ResourcePaths.getLanguageFromPath("session:/global/fr/x.res"));
		assertEquals("", ResourcePaths.getLanguageFromPath(ResourcePaths.resourceFile("menu", "")));
		String[] langs = { "de", "en", "" };
		// The empty entry is moved to the front; here it trades places with de.
		ResourcePaths.moveEmptyToFront(langs);
		assertArrayEquals(new String[] { "", "en", "de" }, langs);
	}
}
