/*
 * Loader that wraps another loader from the bank. On load or save it reclassifies the resource's
 * target group, registers itself as the resource's callback and delegates to the loader for the
 * new type. Completion events then come back through onLoadEvent, where subclasses may transform
 * loaded data, and save data can be transformed before delegation. Flags 1 and 2 enable load and
 * save; otherwise the request completes at once.
 */
package com.nornetor.d.resource;

import com.nornetor.d.flags.FlagHolder;

import java.io.IOException;

public abstract class ArrayResourceLoader extends FlagHolder implements
        ResourceCallback, ResourceLoader {
    protected final ResourceBank bank;
    protected final String[] names;

    public ArrayResourceLoader(ResourceBank res, String[] targetModel, int baseFlags) {
        bank = res;
        names = targetModel;
        addFlags(baseFlags);
    }

    /**
     * Returns the same array for every type; the argument is not read.
     */
    public final String[] getNames(int resType) {
        return names;
    }

    @Override
    public String getDefaultName(int resType) {
        String[] names = getNames(resType);
        return names != null ? names[0] : null;
    }

    @Override
    public void load(CachedResource res) throws IOException {
        if (hasAnyFlag(1)) {
            int type = ResourceUtil.classifyType(res
                    .getTargetGroup());
            ResourceLoader rl = bank.getLoader(type);
            // Set before delegating so the delegate's notifyEvent routes back to onLoadEvent here
            // instead of storing the object directly.
            res.setTargetGroup(type, this);
            rl.load(res);
        } else {
            // With loading disabled, this reports completion with null, which CachedResource, with
            // no callback set, treats as a finished load.
            res.notifyEvent(0, null);
        }
    }

    @Override
    public void onLoadEvent(CachedResource res, int resType,
            Object progressEl) {
        // Type 1 events are not forwarded.
        switch (resType) {
            case 0:
                res.notifyEvent(
                        0,
                        progressEl == null ? progressEl : transformLoad(
                                progressEl, res));
                break;
            case 2:
                res.notifyEvent(2, progressEl);
                break;
        }
    }

    @Override
    public void save(CachedResource res, Object dataItem)
            throws IOException {
        if (hasAnyFlag(2)) {
            int targetGroup = res.getTargetGroup();
            int type = ResourceUtil.classifyType(targetGroup);
            ResourceLoader rl = bank.getLoader(type);
            // The transform gets the original group, read before setTargetGroup replaces it.
            Object transformed = transformSave(targetGroup, dataItem);
            res.setTargetGroup(type, this);
            rl.save(res, transformed);
        } else {
            // With saving disabled, this reports a failed save.
            res.notifyEvent(2, Boolean.FALSE);
        }
    }

    protected Object transformSave(int primaryCategory, Object dataItem) {
        return dataItem;
    }

    protected Object transformLoad(Object progressEl,
            CachedResource res) {
        return progressEl;
    }

    @Override
    public void flush() {
    }
}
