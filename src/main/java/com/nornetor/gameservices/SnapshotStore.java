package com.nornetor.gameservices;

/**
 * A gated store that saves or removes snapshot bytes by id.
 */
public interface SnapshotStore extends Gated {
    void setListener(SnapshotListener listener);

    boolean saveSnapshot(String id, byte[] data);

    boolean removeSnapshot(String id);
}
