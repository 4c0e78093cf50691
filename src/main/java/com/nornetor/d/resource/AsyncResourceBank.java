/*
 * Resource bank that starts a background thread on construction. The thread loops every 250 ms,
 * flushing loaders and, when async mode is on and noop has set the dirty mark, scanning all
 * handles with no limit. In async mode, requests of type 1 go to dispatchMode with mode 2, which
 * reaches noop; other types are dropped.
 */
package com.nornetor.d.resource;

public class AsyncResourceBank extends ResourceBank implements Runnable {
    private volatile boolean stopRequested, asyncEnabled, dirty;
    private Thread worker;

    public AsyncResourceBank() {
        if (worker == null) {
            worker = new Thread(this, "ResourceBankAsync");
            worker.start();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The worker ends at its next loop check, up to one sleep later.
        stopRequested = true;
    }

    public void setAsync(boolean enabled) {
        asyncEnabled = enabled;
    }

    @Override
    public void request(int index, boolean state,
            int resType) {
        if (asyncEnabled) {
            if (resType == 1) {
                dispatchMode(index, 2);
            }
        } else {
            super.request(index, state, resType);
        }
    }

    @Override
    protected void noop() {
        super.noop();
        if (asyncEnabled) {
            dirty = true;
        }
    }

    @Override
    public void run() {
        while (!stopRequested) {
            if (asyncEnabled && dirty) {
                // The mark is cleared before scanning, so a noop during the scan triggers another
                // scan on a later pass.
                dirty = false;
                scan(0, -1);
            }
            processQueue();
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }
    }
}
