/*
 * Contract the bank uses to pick a loader by type, load or save an entry, supply a default name
 * and flush queued work.
 */
package com.nornetor.d.resource;

import java.io.IOException;

public interface ResourceLoader {
    public void load(CachedResource res) throws IOException;

    public void save(CachedResource res, Object dataItem)
            throws IOException;

    public boolean supportsType(int resType);

    public String getDefaultName(int resType);

    public void flush();
}
