/*
 * Gated object that is told when a session becomes ready.
 */
package com.nornetor.gameservices;

public interface Refreshable extends Gated {
    void onSessionReady();
}
