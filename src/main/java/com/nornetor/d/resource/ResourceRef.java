/*
 * Reference to one bank resource by category and name. It requests a load, later adopts the loaded
 * object, and releases the handle again. A kind of -1 turns every operation into a no-op.
 */
package com.nornetor.d.resource;

import com.nornetor.d.attach.Lifecycle;

public class ResourceRef {
    private int handle = -1;
    private int kind;
    private String name;
    private Object value;

    public ResourceRef(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public void acquire(ResourceBank res, boolean resStack) {
        if (kind != -1) {
            if (resStack) {
                // A load is requested only while no value is held. A release happens once a
                // handle or a value is held.
                if (value == null) {
                    // Flag 1 requests a load that waits for a scan, and the handle index is kept
                    // for tryLoad.
                    handle = res.load(name, kind,
                            1);
                }
            } else if (value != null || handle != -1) {
                // Releases with disposal, so the entry is disposed if this was its last reference.
                res.releaseHandle(handle, true);
                value = null;
                handle = -1;
            }
        }
    }

    public boolean tryLoad(ResourceBank res) {
        // Runs only while a handle is held and no value is set, so after one success further calls
        // return false until release.
        if (kind != -1 && handle != -1 && value == null) {
            Object ref = res.getObjectAt(handle);
            // Lifecycle objects are told through onAttach that they gained a holder.
            if (ref instanceof Lifecycle) {
                ((Lifecycle) ref).onAttach();
            }
            // If the bank has not loaded the object yet, value stays null and this still returns
            // true, so a later call can try again.
            value = ref;
            return true;
        }
        return false;
    }

    public void setValue(Object dataItem) {
        this.value = dataItem;
    }

    public final Object getValue() {
        return value;
    }

    public final boolean isLoaded() {
        return getValue() != null;
    }
}
