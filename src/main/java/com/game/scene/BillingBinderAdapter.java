/*
 * Adapts the BillingRemote interface to the in-app billing AIDL service. asInterface turns a raw
 * binder into an IInAppBillingService proxy. Every other method casts the IInterface it receives
 * back to that type, forwards its arguments to a single remote call and returns that call's result
 * unchanged. The class stays abstract, so subclasses must fill in whatever Box2DPhysicsBase still
 * requires. Every forwarded call crosses Binder, so any of them may pass a RemoteException up to
 * its caller.
 */
package com.game.scene;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.nornetor.android.purchase.iab.BillingRemote;

import java.util.List;

public abstract class BillingBinderAdapter extends Box2DPhysicsBase implements BillingRemote {
    /**
     * Run this on the connected binder before any other method, because each of them casts the
     * interface it is given to IInAppBillingService.
     */
    @Override
    public IInterface asInterface(IBinder binder) {
        return IInAppBillingService.Stub.asInterface(binder);
    }

    @Override
    public int isBillingSupported(IInterface service, int apiVersion, String packageName, String itemType) throws RemoteException {
        // With no service, no remote call is made and 0 is returned instead of an exception.
        if (service == null) {
            return 0;
        }
        return ((IInAppBillingService) service).a(apiVersion, packageName, itemType);
    }

    @Override
    public Bundle getSkuDetails(IInterface service, int apiVersion, String packageName, String itemType, Bundle query) throws RemoteException {
        // A missing service yields null, so callers of the bundle methods must handle a null
        // bundle.
        if (service == null) {
            return null;
        }
        return ((IInAppBillingService) service).getSkuDetails(apiVersion, packageName, itemType, query);
    }

    @Override
    public Bundle getPurchases(IInterface service, int apiVersion, String packageName, String itemType, String continuationToken, String packageType) throws RemoteException {
        if (service == null) {
            return null;
        }
        return ((IInAppBillingService) service).getBuyIntent(apiVersion, packageName, itemType, continuationToken, packageType);
    }

    @Override
    public Bundle getBuyIntent(IInterface service, int apiVersion, String packageName, String type, String itemType) throws RemoteException {
        if (service == null) {
            return null;
        }
        return ((IInAppBillingService) service).getPurchases(apiVersion, packageName, type, itemType);
    }

    @Override
    public int consumePurchase(IInterface service, int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        if (service == null) {
            return 0;
        }
        return ((IInAppBillingService) service).b(apiVersion, packageName, purchaseToken);
    }

    /**
     * This method and the two after it have no null guard. A null service ends in a
     * NullPointerException, and an interface of another type ends in a ClassCastException.
     */
    @Override
    public Bundle getSkuDetailsByList(IInterface service, int apiVersion, String packageName, List<String> itemList, String type, String keys, String packageType) throws RemoteException {
        return ((IInAppBillingService) service).getBuyIntentToReplaceSkus(apiVersion, packageName, itemList, type, keys, packageType);
    }

    @Override
    public Bundle getPurchasesWithExtras(IInterface service, int apiVersion, String packageName, String itemType, String continuationToken, String ownerId, Bundle extras) throws RemoteException {
        return ((IInAppBillingService) service).getBuyIntentExtraParams(apiVersion, packageName, itemType, continuationToken, ownerId, extras);
    }

    @Override
    public int consumePurchaseWithExtras(IInterface service, int apiVersion, String packageName, String itemType, Bundle extras) throws RemoteException {
        return ((IInAppBillingService) service).isBillingSupportedExtraParams(apiVersion, packageName, itemType, extras);
    }
}
