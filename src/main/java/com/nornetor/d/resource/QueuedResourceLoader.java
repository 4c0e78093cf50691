/*
 * Scene that also acts as a loader. It holds resources in a Hashtable created on first use until
 * flush drains it, handing each entry to processEntry, which does nothing unless overridden.
 * enqueue keys entries by a running counter, while queue accepts any key and replaces an earlier
 * entry with the same key.
 */
package com.nornetor.d.resource;

import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.engine.core.GameEngine;

import java.io.IOException;
import java.util.Hashtable;

public abstract class QueuedResourceLoader extends BaseScene implements
        ResourceLoader {
    private Hashtable pendingQueue;
    private int sequence;

    public QueuedResourceLoader(GameEngine engine, SceneLayer node) {
        super(engine, node);
    }

    protected void queue(CachedResource texNode, Object key) {
        if (pendingQueue == null) {
            pendingQueue = new Hashtable(16);
        }
        synchronized (pendingQueue) {
            pendingQueue.put(key, texNode);
        }
    }

    protected void enqueue(CachedResource texNode) {
        // The counter grows with each call, so enqueued entries get distinct keys.
        queue(texNode, new Integer(sequence++));
    }

    @Override
    public void flush() {
        if (pendingQueue == null) {
            return;
        }
        boolean empty = false;
        // One entry is removed per pass under the lock and processed outside it. Hashtable key
        // order is unspecified, so entries are not handled in insertion order.
        while (!empty) {
            Object key = null;
            CachedResource res = null;
            synchronized (pendingQueue) {
                if (!pendingQueue.isEmpty()) {
                    res = (CachedResource) pendingQueue
                            .remove(key = pendingQueue.keys()
                                    .nextElement());
                    // The loop ends when a removal leaves the table empty, and entries queued
                    // during that last processEntry wait for the next flush.
                    empty = pendingQueue.isEmpty();
                } else {
                    empty = true;
                }
            }
            if (key != null) {
                try {
                    // IOExceptions are dropped, so one failing entry does not stop the drain.
                    processEntry(res);
                } catch (IOException ioe) {
                }
            }
        }
    }

    protected void processEntry(CachedResource res)
            throws IOException {
    }
}
