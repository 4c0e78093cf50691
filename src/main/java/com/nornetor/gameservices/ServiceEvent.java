/*
 * Pooled event that names a service and, when relevant, a profile; reset clears both references
 * before reuse.
 */
package com.nornetor.gameservices;

import com.nornetor.d.pool.Poolable;

public class ServiceEvent extends Poolable {

    public ServiceBase service;
    public PlayerProfile profile;

    @Override
    public void reset() {
        super.reset();
        service = null;
        profile = null;
    }
}
