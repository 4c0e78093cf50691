/*
 * Registry of named resources kept as CachedResource handles in an index-addressed array, plus
 * loaders chosen by resource type. loadInternal resolves a name to a full path, reuses or creates
 * its handle, adds flags and a reference, and processes the handle at once when flag 8 is set.
 * Otherwise scan later runs handles that carry load, save or delete flags. Releasing lowers the
 * reference count and clears the slot at zero. processQueue flushes every loader and is guarded
 * against re-entry.
 */
package com.nornetor.d.resource;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.listeners.Comparable;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.DisposeUtil;
import com.nornetor.d.log.Logger;
import com.nornetor.d.resource.path.PathUtil;

import java.io.IOException;

public class ResourceBank implements Disposable {
    /**
     * nextId is set only by configure and read by getSize, and pendingCount holds the last scan's
     * result.
     */
    private int nextId = 0, pendingCount;
    private String basePath = "";
    /**
     * A position in this array is the handle index callers keep; cleared slots hold null.
     */
    private ObjectArray handles = new ObjectArray(16, 16);

    private ObjectArray loaders = new ObjectArray(4, 4);

    private boolean busy;

    public ResourceBank() {
    }

    @Override
    public void dispose() {
        DisposeUtil.disposeAll(handles);
    }

    public void request(int index, boolean state,
            int resType) {
        // true maps to mode 1, a scan that processes at most one flagged entry, and false maps to
        // mode 2, the noop hook.
        if (state) {
            dispatchMode(index, 1);
        } else {
            dispatchMode(index, 2);
        }
    }

    public void dispatchMode(int index, int limit) {
        // Bit 1 takes precedence over bit 2, so mode 3 behaves like mode 1. With neither bit set,
        // scan runs with limit 0, which processes nothing but still recounts pending entries.
        if ((limit & 1) != 0) {
            scan(index, 1);
        } else if ((limit & 2) != 0) {
            noop();
        } else {
            scan(index, 0);
        }
    }

    /**
     * Walks every handle. Entries with any of flags 1, 2 or 4 are processed until limit of them
     * have run, with -1 meaning no limit, and the rest count as pending.
     */
    protected void scan(int index, int limit) {
        int size = handles.getSize();
        int loading = 0, error = 0, pending = 0;
        for (int i = 0; i < size; ++i) {
            CachedResource res = getHandle(i);
            if (res != null) {
                if (res.hasAnyFlag(7)) {
                    if (limit != -1 && loading >= limit) {
                        ++pending;
                    } else {
                        processHandle(res);
                        ++loading;
                    }
                }
                // Entries with work in flight count as pending, and those that also carry flag 128
                // are counted separately and subtracted at the end.
                if (res.hasAnyFlag(64)) {
                    ++pending;
                    if (res.hasAnyFlag(128)) {
                        ++error;
                    }
                }
            }
        }
        // Example with limit 0: one entry with flag 1, one with 64, and one with 64 and 128 give
        // pending 3 minus error 1, so pendingCount is 1.
        pendingCount = pending - error;
    }

    protected void noop() {
    }

    protected void processQueue() {
        // Re-entry guard, so a loader flush that calls back into processQueue returns at once.
        if (busy) {
            return;
        }
        busy = true;
        for (int i = 0, size = loaders.getSize(); i < size; ++i) {
            ((ResourceLoader) loaders.elementAt(i)).flush();
        }
        busy = false;
    }

    public void processHandle(CachedResource res) {
        try {
            // One operation per call, in the order load, save, delete; other flags are left for a
            // later scan, and flag 8 is removed afterwards in every case.
            if (res.hasAllFlags(1)) {
                loadHandle(res);
            } else if (res.hasAllFlags(2)) {
                saveHandle(res);
            } else if (res.hasAllFlags(4)) {
                deleteHandle(res);
            }
        } catch (IOException ioe) {
            // On an IOException the entry is marked finished, which clears flags 1, 2, 4 and 64,
            // and its callback and target-group override are dropped.
            res.finishLoad();
            res.setTargetGroup(-1, null);
        }
        res.removeFlags(8);
    }

    protected void loadHandle(CachedResource res) throws IOException {
        // Flag 1 is cleared even when the load is skipped because an object is present or flag 32
        // is set.
        res.removeFlags(1);
        if (res.object == null
                && !res.hasAnyFlag(32)) {
            res.loadFromLoader();
        }
    }

    protected void saveHandle(CachedResource res) throws IOException {
        res.removeFlags(2);
        res.saveToLoader();
    }

    protected void deleteHandle(CachedResource res) throws IOException {
        Logger.unimplemented("ResourceBank", "deleteResourceFile");
    }

    protected int addHandle(CachedResource res) {
        // The returned index is what callers store as the handle.
        return handles.addReuseNull(res);
    }

    protected void clearHandle(int index) {
        handles.set(null, index);
    }

    public int loadInternal(String imageName, int primaryCategory, int baseFlags,
            Object value) {
        // Names are resolved before lookup, so names written differently that resolve to the same
        // path share one handle.
        imageName = resolvePath(imageName, primaryCategory);
        int position = indexOfName(imageName, 0);
        CachedResource res;
        if (position == -1) {
            res = new CachedResource(this, imageName,
                    primaryCategory, baseFlags);
            position = addHandle(res);
        } else {
            res = getHandle(position);
        }
        // A load request (flag 1) for an entry that already has its object drops flags 1 and 8
        // (~9), so nothing is reloaded.
        if (FlagUtils.hasAnyFlag(baseFlags, 1)
                && res.getObject() != null) {
            res.addFlags(baseFlags & ~9);
        } else {
            res.addFlags(baseFlags);
        }
        // No reference is added while the entry carries flag 4. Every other call adds one, which
        // needs a matching release.
        if (!res.hasAnyFlag(4)) {
            res.onAttach();
        }
        if (value != null) {
            res.setUserData(value);
        }
        // Flag 8 means process now instead of waiting for a scan.
        if (res.hasAnyFlag(8)) {
            processHandle(res);
        }
        return position;
    }

    public int load(String name, int primaryCategory,
            int baseFlags) {
        return loadInternal(name, primaryCategory, baseFlags, null);
    }

    public void releaseHandle(int index, boolean resStack) {
        CachedResource res = getHandle(index);
        // The slot is cleared only when the count reaches 0, and resStack decides whether the
        // entry is disposed as well.
        if (res.onDetach() == 0) {
            clearHandle(index);
            if (resStack) {
                res.dispose();
            }
        }
    }

    public void unloadObject(Object dataItem, boolean resStack) {
        // Looks the entry up by its held object; objects not found are ignored.
        int i = ResourceUtil
                .indexOfTarget(handles, dataItem);
        if (i != -1) {
            releaseHandle(i, resStack);
        }
    }

    protected void unloadList(ObjectArray values, boolean resStack) {
        for (int i = 0, size = values.getSize(); i < size; ++i) {
            CachedResource res = (CachedResource) values.elementAt(i);
            if (res != null) {
                // Each dependent is looked up again by name, and names not found are skipped.
                int position = indexOfName(res.name, 0);
                if (position != -1) {
                    releaseHandle(position, resStack);
                }
            }
        }
    }

    public void unloadAll(int index) {
        CachedResource res = getHandle(index);
        // Releases until the count reaches 0, and the final release disposes the entry.
        while (res.getRefCount() > 0) {
            releaseHandle(index, true);
        }
    }

    public Object takeObject(int index) {
        CachedResource res = getHandle(index);
        // Drops one reference without disposing, so the caller still gets the object when this was
        // the last reference.
        releaseHandle(index, false);
        return res.object;
    }

    public Object loadObject(String name, int primaryCategory,
            int baseFlags) {
        // Adds flag 8 so the handle is processed before the object is read; a loader that reports
        // back later leaves null here.
        return getObjectAt(load(name, primaryCategory,
                baseFlags | 8));
    }

    public Object takeLoaded(String name, int primaryCategory,
            Object value) {
        // Flags 9 are load (1) plus immediate (8). takeObject then releases the reference
        // loadInternal added, so for an entry not held elsewhere the count returns to 0 and the
        // slot is cleared without disposing the object.
        return takeObject(loadInternal(name, primaryCategory, 9, value));
    }

    public Object getLoaded(String name, int primaryCategory) {
        return takeLoaded(name, primaryCategory, null);
    }

    public CachedResource getHandle(int index) {
        return ((CachedResource) handles.elementAt(index));
    }

    public Object getObjectAt(int index) {
        return getHandle(index).object;
    }

    public final Object getObjectByName(String name, int primaryCategory) {
        // Resolved as loadInternal stores it, so a bare name finds its entry.
        int i = indexOfName(resolvePath(name, primaryCategory), 0);
        return i == -1 ? null
                : ((CachedResource) handles.elementAt(i)).object;
    }

    public final int indexOf(Object dataItem) {
        return ResourceUtil.indexOfTarget(handles, dataItem);
    }

    public final int indexOfName(String name, int primaryCategory) {
        return ResourceUtil.indexOfEntry(handles, name, primaryCategory);
    }

    public void setObjectWithFlags(int index, Object dataItem,
            int baseFlags) {
        CachedResource res = getHandle(index);
        res.setObject(dataItem);
        res.addFlags(baseFlags);
        // Processes at once only when flag 8 is among the entry's flags after the new ones are
        // added.
        if (res.hasAllFlags(8)) {
            processHandle(res);
        }
    }

    public void mergeInto(int index, Comparable other,
            int baseFlags) {
        CachedResource res = getHandle(index);
        Comparable c = (Comparable) res.getObject();
        // Holds the entry's lock, the same one setObject takes, while compareTo runs on the held
        // object with other. The result is then stored back with the new flags.
        synchronized (res) {
            c.compareTo(other);
        }
        setObjectWithFlags(index, c, baseFlags);
    }

    public final int getPendingCount() {
        return pendingCount;
    }

    public void addLoader(ResourceLoader loader) {
        // Loaders keep their insertion order with no duplicates, and findLoader returns the first
        // that supports a type, so earlier loaders take precedence.
        if (!loaders.contains(loader)) {
            loaders.add(loader);
        }
    }

    protected ResourceLoader findLoader(int resType) {
        for (int i = 0, size = loaders.getSize(); i < size; ++i) {
            ResourceLoader loader = (ResourceLoader) loaders.elementAt(i);
            if (loader.supportsType(resType)) {
                return loader;
            }
        }
        return null;
    }

    public final ResourceLoader requireLoader(int resType,
            boolean resStack) {
        ResourceLoader rl = findLoader(resType);
        if (rl == null) {
            // With resStack true a missing loader gives null; with false the error goes to
            // Logger.throwIllegalArgument.
            if (resStack) {
                return null;
            }
            Logger.throwIllegalArgument("ResourceBank",
                    "getLoaderForResourceType", "No resource loader found"
                            + " for resource of type: " + resType);
        }
        return rl;
    }

    public final ResourceLoader getLoader(int resType) {
        return requireLoader(resType, false);
    }

    /**
     * A missing scheme becomes "assets" and a missing extension becomes the loader's default name
     * for the category. getLoader runs first, so a loader for the category is needed even when the
     * name is complete.
     */
    public String resolvePath(String imageName, int primaryCategory) {
        ResourceLoader rl = getLoader(primaryCategory);
        String prefix = PathUtil.getScheme(imageName);
        String extension = PathUtil.getExtension(imageName);
        if (prefix == null)
            prefix = "assets";
        if (extension == null)
            extension = rl.getDefaultName(primaryCategory);
        return PathUtil.resolvePath(prefix, imageName, extension);
    }

    public void moveRange(String[] target,
            int primaryCategory, int fromPos, int toPos) {

        // The array is sized to the higher position plus one and filled only from the lower
        // position up; slots below it stay 0.
        int rangeBegin = Math.max(toPos, fromPos) + 1;
        int[] selections = new int[rangeBegin];
        for (int i = Math.min(toPos, fromPos); i < rangeBegin; ++i) {
            // Flags 10 are save (2) plus immediate (8), so each entry's current object is saved
            // while it is registered.
            selections[i] = load(target[i], primaryCategory,
                    10);
        }

        Object o = getObjectAt(selections[fromPos]);
        // Rotates the objects. Example: A, B, C, D at positions 0 to 3 with fromPos 1 and toPos 3
        // become A, C, D, B, and each write is saved at once because of flags 10.
        if (fromPos < toPos) {
            for (; fromPos < toPos; ++fromPos) {
                Object o2 = getObjectAt(selections[fromPos + 1]);
                setObjectWithFlags(selections[fromPos], o2,
                        10);
            }
        } else {
            for (; fromPos > toPos; --fromPos) {
                Object o2 = getObjectAt(selections[fromPos - 1]);
                setObjectWithFlags(selections[fromPos], o2,
                        10);
            }
        }
        setObjectWithFlags(selections[toPos], o,
                10);
    }

    /**
     * Sets the values returned by getSize and getBasePath; nothing else in this class reads them.
     */
    public void configure(int size, String path) {
        nextId = size;
        basePath = path;
    }

    public final int getSize() {
        return nextId;
    }

    public final String getBasePath() {
        return basePath;
    }
}
