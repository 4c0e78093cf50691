/*
 * One named entry in a ResourceBank. It holds the loaded object, a reference count, user data, and
 * flags for pending load (1), save (2), delete (4), immediate processing (8) and work in flight
 * (64). Load and save go through the bank's loader for the default group. Results return through
 * notifyEvent, which forwards to a registered callback if there is one; otherwise it stores the
 * object or records the outcome in flags.
 */
package com.nornetor.d.resource;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.attach.Lifecycle;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.DisposeUtil;
import com.nornetor.d.node.Node;
import com.nornetor.engine.naming.Identified;
import com.nornetor.d.resource.path.PathUtil;

import java.io.IOException;

public class CachedResource extends FlagHolder implements Identified, Disposable,
        Lifecycle {
    final String name;
    private final int defaultGroup;
    /**
     * Raised by onAttach and lowered by onDetach; the bank clears the entry's slot when it reaches
     * 0.
     */
    private short refCount;
    private int resourceType = 589505315;
    /**
     * -1 means no override, and getTargetGroup then falls back to defaultGroup.
     */
    private int targetGroup = -1;
    Object object;
    private final ResourceBank bank;
    private Object userData;
    private ResourceCallback callback;
    private ObjectArray listener;

    CachedResource(ResourceBank res, String keyName, int primaryCategory,
            int baseFlags) {
        bank = res;
        name = keyName;
        defaultGroup = primaryCategory;
        addFlags(baseFlags);
    }

    @Override
    public void dispose() {
        // Disposes the held object or array of disposables, then has the bank release the entries
        // listed in listener.
        Object current = object;
        if (current instanceof Disposable) {
            ((Disposable) current).dispose();
        } else if (current instanceof Disposable[]) {
            DisposeUtil.disposeAll((Object[]) current,
                    false);
        }
        ObjectArray dependents = listener;
        if (dependents != null) {
            bank.unloadList(dependents, true);
        }
    }

    public String getName() {
        return name;
    }

    public void setObject(Object value) {
        // Assignment is synchronized on this entry, the same lock mergeInto holds while it works
        // on the object.
        synchronized (this) {
            object = value;
        }
        // Node objects are labelled with the resource name.
        if (value != null && value instanceof Node) {
            ((Node) value).setLabel(name);
        }
    }

    public final Object getObject() {
        return object;
    }

    @Override
    public final int getKind() {
        return resourceType;
    }

    public void setUserData(Object data) {
        userData = data;
    }

    public final Object getUserData() {
        return userData;
    }

    @Override
    public int onAttach() {
        return ++refCount;
    }

    @Override
    public int onDetach() {
        int count = --refCount;
        return count;
    }

    public final int getRefCount() {
        return refCount;
    }

    public final int getTargetGroup() {
        int group = targetGroup;
        return group == -1 ? defaultGroup : group;
    }

    void loadFromLoader() throws IOException {
        // Flag 64 marks work in flight; notifyEvent clears it when the loader reports back.
        addFlags(64);
        bank.getLoader(defaultGroup).load(this);
    }

    void saveToLoader() throws IOException {
        addFlags(64);
        bank.getLoader(defaultGroup).save(this,
                object);
    }

    public final void notifyEvent(int resType,
            Object progressEl) {
        ResourceCallback current;
        if ((current = callback) != null) {
            // Callback and target group are cleared before the call, so a notifyEvent made from
            // inside the callback takes the direct branches below. The callback is restored
            // afterwards, but the target group stays -1.
            setTargetGroup(-1, null);
            current.onLoadEvent(this, resType, progressEl);
            callback = current;
        } else if (resType == 0) {
            setObject(progressEl);
            removeFlags(64);
            // A null load result finishes the load immediately.
            if (progressEl == null) {
                finishLoad();
            }
        } else if (resType == 1) {
            setObject(progressEl);
        } else if (resType == 2) {
            // Only Boolean.TRUE counts as a successful save; anything else, including null, adds
            // flag 16.
            boolean flag = (progressEl == Boolean.TRUE);
            removeFlags(64);
            if (!flag) {
                addFlags(16);
            }
        }
    }

    public void setTargetGroup(int requestType,
            ResourceCallback newCallback) {
        targetGroup = requestType;
        callback = newCallback;
    }

    protected void finishLoad() {
        // 71 clears flags 1, 2, 4 and 64 in one call.
        removeFlags(71);
        addFlags(16);
        // Entries under the assets scheme also get flag 32, which makes loadHandle skip reloading
        // them.
        if ("assets".equals(PathUtil.getScheme(getName())))
            addFlags(32);
    }
}
