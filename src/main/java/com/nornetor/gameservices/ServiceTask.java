/*
 * Holds a key, a value and a result bitmap tied to the manager that made it. Closing it hands it
 * back to that manager, whose releaseTask disposes it, which in turn disposes the result bitmap
 * when one is set.
 */
package com.nornetor.gameservices;

import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.listeners.Closeable;
import com.nornetor.d.listeners.Disposable;

public class ServiceTask implements Disposable, Closeable {
    public String key;
    public String value;
    public Bitmap2 result;
    private final ServiceManager manager;


    public ServiceTask(ServiceManager manager) {
        this.manager = manager;
    }


    @Override
    public void dispose() {
        Bitmap2 result = this.result;
        if (result != null) {
            result.dispose();
        }
    }

    @Override
    public void close() {
        manager.releaseTask(this);
    }
}
