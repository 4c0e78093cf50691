/*
 * Builds bank paths for string resources under basePath, which is "session:/global". A bundle
 * lives at base/key.res for the empty default language and at base/lang/key.res otherwise; a
 * language list lives at base/_key. For example, ("menu", "fr") gives
 * "session:/global/fr/menu.res".
 */
package com.nornetor.d.resource.store;

import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.text.StringUtils;
import com.nornetor.xmldata.XmlConstants;

public class ResourcePaths {

	private static String extension = "res";

	public static final String[] setExtensions = XmlConstants.EXTENSIONS;
	public static final String[] bundleExtensions = { extension };

	public static final String basePath = PathUtil.resolvePath("session", "global", null);

	public static String resourceFile(String key, String language) {

		if (language.compareTo("") == 0) {
			return basePath + "/" + key + "." + extension;
		}
		return basePath + "/" + language + "/" + key + "." + extension;
	}

	public static String privatePath(String key) {
		return basePath + "/_" + key;
	}

	/**
	 * Takes the two characters after the base prefix when another slash follows them, so
	 * ".../fr/menu.res" gives "fr" and ".../menu.res" gives "".
	 */
	public static String getLanguageFromPath(String relativePath) {
		String langPath = basePath + "/";
		int offset = relativePath.indexOf(langPath) + langPath.length();
		if (relativePath.indexOf('/', offset) == -1) {
			return "";
		}
		return relativePath.substring(offset, offset + 2);
	}

	/**
	 * Swaps the empty tag into slot 0 in place.
	 */
	public static final void moveEmptyToFront(String[] array) {
		int index = StringUtils.indexOf(array, "");
		if (index == -1 || index == 0) {
			return;
		}
		String temp = array[0];
		array[0] = array[index];
		array[index] = temp;
	}
}
