/*
 * Static helpers that build a cloud resource path from an id and read a prefix index back from
 * such a path.
 */
package com.nornetor.gameservices;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.resource.path.PathUtil;

public abstract class CloudIds {

    private static final char[] prefix = new char[] {'g'};


    public static String toCloudId(String id) {
        // Builds a four-character name from the prefix, the id's first character and two zeros, so
        // id "7ab" gives "g700"; an empty id makes charAt(0) throw.
        StringBuffer sb = new StringBuffer("0000");
        sb.setCharAt(0, prefix[0]);
        sb.setCharAt(1, id.charAt(0));
        return PathUtil.resolvePath("cloud", sb.toString(), null);
    }

    public static String fromCloudId(String str) {
        String relPath = PathUtil.getRelativePath(str);
        String basePath = PathUtil.getBaseName(relPath);
        // Only four-character base names are accepted; the result is the first character's
        // position in the prefix table, so "0" for 'g', or null.
        if (basePath.length() != 4) {
            return null;
        }
        char c = basePath.charAt(0);
        int index = ArrayUtils.indexOf(prefix, c);
        if (index != -1) {
            return Integer.toString(index);
        }
        return null;
    }
}
