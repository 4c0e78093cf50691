/*
 * Loader base that keeps CachedResource entries in a Hashtable created on first use and keyed by
 * any object, with puts and gets synchronized on the table.
 */
package com.nornetor.d.resource;

import com.nornetor.d.node.NodeBase;
import com.nornetor.engine.core.GameEngine;

import java.util.Hashtable;

public abstract class CachingResourceLoader extends NodeBase implements
        ResourceLoader {
    private Hashtable cache;

    public CachingResourceLoader(GameEngine engine) {
        super(engine);
    }

    protected void cacheResource(CachedResource res, Object key) {
        if (cache == null) {
            cache = new Hashtable(16);
        }
        synchronized (cache) {
            cache.put(key, res);
        }
    }

    protected CachedResource getCached(Object key) {
        // Reads the table directly, so cacheResource must have run at least once before this.
        synchronized (cache) {
            return ((CachedResource) cache.get(key));
        }
    }
}
