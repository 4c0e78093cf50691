/*
 * Receives the load and save events that CachedResource.notifyEvent forwards while a callback is
 * registered.
 */
package com.nornetor.d.resource;

public interface ResourceCallback {
    public void onLoadEvent(CachedResource res, int resType,
            Object progressEl);
}
