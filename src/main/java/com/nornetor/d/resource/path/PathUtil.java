/*
 * String helpers for paths shaped like scheme:/dir/name.ext. They build a full path from a scheme,
 * path and extension, split off the scheme, parent, file name and extension, and compare a stored
 * name with a search string under flag bits. The separator is '/', and the first ':' ends the
 * scheme. getExtension and matchesPath share extensionIndex, so a dot in a folder name is not
 * taken as an extension there. stripExtension and getBaseName simply use the last dot.
 */
package com.nornetor.d.resource.path;

public abstract class PathUtil {

	/**
	 * Its length of 2 lets matchesPath skip both the colon and the slash after it.
	 */
	private static String schemeSeparator = ":/";

	/**
	 * A path with no ':' gets a leading '/' and then, if the scheme is non-null, the scheme
	 * prefix; a path that already has ':' is left as is. The extension is appended unless it
	 * already equals the current one, so a different extension is added on top rather than
	 * replacing it. For example, ("session", "global", null) gives "session:/global" and (null,
	 * "a.txt", "res") gives "/a.txt.res". An empty path without ':' throws from charAt(0).
	 */
	public static String resolvePath(String scheme, String path, String extension) {
		if (path.indexOf(':') == -1) {
			if (path.charAt(0) != '/') {
				path = "/" + path;
			}
			if (scheme != null && scheme != null) {
				if (path.indexOf(':') == -1) {
					path = scheme + ":" + path;
				}
			}
		}

		if (extension != null) {
			String previous = getExtension(path);
			if (previous == null || !previous.equals(extension)) {
				path = withExtension(path, extension);
			}
		}
		return path;
	}

	/**
	 * Splitting and then resolving again adds a leading slash after the scheme, so "a:b" becomes
	 * "a:/b".
	 */
	public static String resolveRelative(String path, String extension) {
		String scheme = getScheme(path);
		String relative = getPath(path);
		return resolvePath(scheme, relative, extension);
	}

	public static String withExtension(String path, String extension) {
		StringBuffer newPath = new StringBuffer(path);
		newPath.append(".");
		newPath.append(extension);
		return newPath.toString();
	}

	/**
	 * For example, "a.b/c" gives -1 and "a/c.txt" gives 3.
	 */
	public static int extensionIndex(String path) {
		int extensionDot = path.lastIndexOf('.');
		int lastSlash = path.lastIndexOf('/');
		if (extensionDot == -1) {
			return -1;
		}
		// a dot before the last slash belongs to a folder name
		if (lastSlash != -1) {
			if (extensionDot <= lastSlash) {
				return -1;
			}
		}
		return extensionDot;
	}

	public static String getExtension(String path) {
		int extensionDot = extensionIndex(path);
		if (extensionDot == -1) {
			return null;
		}
		return path.substring(extensionDot + 1);
	}

	/**
	 * Unlike extensionIndex, this takes the last dot anywhere, so "a.b/c" becomes "a".
	 */
	public static String stripExtension(String fileName) {
		int extensionDot = fileName.lastIndexOf('.');
		if (extensionDot == -1) {
			return fileName;
		}
		return fileName.substring(0, extensionDot);
	}

	/**
	 * Returns null when the path ends with a slash, and the whole string when there is no slash.
	 */
	public static String getFileName(String path) {
		int fileSlash = path.lastIndexOf('/');
		if (fileSlash == -1) {
			return path;
		}
		if (fileSlash == path.length() - 1) {
			return null;
		}
		return path.substring(fileSlash + 1);
	}

	public static String getBaseName(String path) {
		String fileName = getFileName(path);
		if (fileName != null) {
			int extensionDot = fileName.lastIndexOf('.');
			if (extensionDot != -1) {
				fileName = fileName.substring(0, extensionDot);
			}
		}
		return fileName;
	}

	public static boolean matchesPath(String source, String search, int flags) {
		// count is how many source characters remain to compare, and start is where they begin.
		int count = source.length();
		int start = 0;
		// flag 2 compares the file name only, flag 1 skips the scheme
		if ((flags & 2) == 0) {
			if ((flags & 1) != 0) {
				int schemeColon = source.indexOf(':');
				if (schemeColon != -1) {
					start = schemeColon + schemeSeparator.length();
					count -= start;
				}
			}
		} else {
			// Flag 2 takes priority over flag 1. For example, "save:/dir/game.dat" with flags 2|4
			// gives start 10 and count 8 - 4 = 4, so the search "game" matches.
			start = source.lastIndexOf('/') + 1;
			count -= start;
		}
		// flag 4 leaves out the extension
		if ((flags & 4) != 0) {
			int extensionDot = extensionIndex(source);
			if (extensionDot != -1) {
				int extensionLength = source.length() - extensionDot;
				count -= extensionLength;
			}
		}
		int compareCount = search.length();
		// A search longer than the remaining name can never match.
		if (compareCount > count) {
			return false;
		}
		// flag 8 accepts a prefix, otherwise the whole remaining name must match
		if ((flags & 8) == 0) {
			compareCount = count;
		}
		boolean ignoreCase = (flags & 0x10) != 0;
		return source.regionMatches(ignoreCase, start, search, 0, compareCount);
	}

	/**
	 * Returns null when there is no slash; "/a" gives "".
	 */
	public static String getParent(String path) {
		int parentSlash = path.lastIndexOf('/');
		if (parentSlash == -1) {
			return null;
		}
		return path.substring(0, parentSlash);
	}

	/**
	 * For example, "a" gives "/" and "x/a" gives "x/".
	 */
	public static String getParentDir(String path) {
		String parent = getParent(path);
		if (parent == null) {
			return "/";
		}
		return parent + "/";
	}

	/**
	 * Only "://" counts, so "session:/global" is treated as relative.
	 */
	public static boolean isRelative(String path) {
		return path.indexOf("://") == -1;
	}

	public static String getScheme(String path) {
		int schemeColon = path.indexOf(':');
		if (schemeColon != -1) {
			return path.substring(0, schemeColon);
		} else {
			return null;
		}
	}

	public static String getPath(String path) {
		int schemeColon = path.indexOf(':');
		if (schemeColon != -1) {
			path = path.substring(schemeColon + 1);
		}
		return path;
	}

	/**
	 * Drops the scheme and at most one leading slash. An empty remainder throws from charAt(0).
	 */
	public static String getRelativePath(String path) {
		path = getPath(path);
		if (path.charAt(0) == '/') {
			path = path.substring(1);
		}
		return path;
	}
}
