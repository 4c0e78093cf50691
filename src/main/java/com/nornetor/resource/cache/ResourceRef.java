/*
 * Immutable record of one requested resource; normalizedName, the file name taken from the path,
 * is the key bindRef uses to find the ref's group.
 */
package com.nornetor.resource.cache;

import com.nornetor.d.resource.path.PathUtil;

public class ResourceRef {
	public final int resourceId;
	public final String name;
	public final String normalizedName;
	public final int size;
	public final int offset;

	public ResourceRef(int resourceId, String name, int size, int offset) {
		this.resourceId = resourceId;
		this.name = name;
		this.normalizedName = PathUtil.getFileName(this.name);
		this.size = size;
		this.offset = offset;
	}
}
