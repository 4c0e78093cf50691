/*
 * Callback that receives the service events dispatched by the service manager.
 */
package com.nornetor.gameservices;

public interface ServiceEventListener {
    void onServiceEvent(ServiceEvent event);
}
