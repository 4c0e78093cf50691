package com.nornetor.d.resource;

/**
 * Maps a category and a name to a resolved name string.
 */
public interface ResourceNameResolver {
    String resolve(int primaryCategory, String imageName);
}
