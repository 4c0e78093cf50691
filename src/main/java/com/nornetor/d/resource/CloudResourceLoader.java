/*
 * Loader that maps resources named with the cloud scheme to snapshot names, then reads or writes
 * them through a SnapshotStore whose listener it becomes. Loads record the resource under its
 * snapshot name and ask the store for the snapshot. Saves report success or failure through
 * notifyEvent before returning.
 */
package com.nornetor.d.resource;

import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.gameservices.CloudIds;
import com.nornetor.gameservices.SnapshotListener;
import com.nornetor.gameservices.SnapshotStore;

import java.io.IOException;
import java.util.Hashtable;

public abstract class CloudResourceLoader extends AbstractResourceLoader
        implements SnapshotListener {
    private SnapshotStore cloudStore;
    private Hashtable pendingCloud = new Hashtable(16);

    public CloudResourceLoader() {
    }

    public void setCloudStore(SnapshotStore snapshots) {
        this.cloudStore = snapshots;
        if (snapshots != null) {
            snapshots.setListener(this);
        }
    }

    @Override
    public void load(CachedResource res) throws IOException {
        // With no store, or a name whose scheme is not cloud, the resource is not notified at all.
        if (cloudStore != null) {
            String cloudName = res.getName();
            if (PathUtil.getScheme(cloudName).equals("cloud")) {
                cloudName = CloudIds.fromCloudId(cloudName);
                if (cloudName != null) {
                    // Recorded before the request is made, and removed again when loadSnapshot
                    // returns false, so a refused request leaves no pending entry.
                    pendingCloud.put(cloudName, res);
                    if (!cloudStore.loadSnapshot(cloudName)) {
                        pendingCloud.remove(cloudName);
                    }
                }
            }
        }
    }

    @Override
    public void save(CachedResource res, Object meta) throws IOException {
        String cloudName;
        boolean saved = false;
        if (cloudStore != null) {
            cloudName = res.getName();
            if (PathUtil.getScheme(cloudName).equals("cloud")) {
                cloudName = CloudIds.fromCloudId(cloudName);
                if (cloudName != null) {
                    // The data must be a byte array; another type throws ClassCastException.
                    saved = cloudStore.saveSnapshot(cloudName, (byte[]) meta);
                }
            }
        }
        // Every path that skips the store, including a non-cloud name, reports failure.
        res.notifyEvent(2, saved ? Boolean.TRUE : Boolean.FALSE);
    }

}
