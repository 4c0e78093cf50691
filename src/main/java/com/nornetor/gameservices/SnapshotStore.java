package com.nornetor.gameservices;

/**
 * A gated store that saves or loads snapshot bytes by id.
 */
public interface SnapshotStore extends Gated {
    void setListener(SnapshotListener listener);

    boolean saveSnapshot(String id, byte[] data);

    boolean loadSnapshot(String id);
}
