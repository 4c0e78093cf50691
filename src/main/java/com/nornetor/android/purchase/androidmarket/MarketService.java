package com.nornetor.android.purchase.androidmarket;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * This class is a light facade that delegates the actual billing calls to the remote service,
 * so that the billing code does not depend on the protocol used to talk to that service.
 */
public interface MarketService {
    /**
     * Converts a remote IBinder to the service interface.
     * 
     * @param binder
     */
    IInterface asInterface( IBinder binder );

    /**
     * Sends a billing request bundle to the remote service and returns its response bundle.
     */
    Bundle sendRequest( IInterface instance, Bundle request ) throws RemoteException;
}
