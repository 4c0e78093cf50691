package com.nornetor.android.purchase.iab;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * This class is a light facade that delegates the actual billing calls to the
 * remote service, so that the billing code does not depend on the protocol
 * used to talk to that service.
 */
public interface BillingRemote {

    /**
     * Converts a remote IBinder to the service interface.
     * 
     * @param binder
     */
    IInterface asInterface(IBinder binder);

    /**
     * Interface used for consuming a purchased item.
     * 
     * @param instance the actual service
     * @param apiVersion Billing API version that the Third-party is using
     * @param packageName application package name
     * @param purchaseToken token that identifies the purchase
     * @return 0 if consumption succeeded. Appropriate error values for failures.
     * @throws RemoteException
     */
    int consumePurchase(IInterface instance, int apiVersion, String packageName, String purchaseToken) 
            throws RemoteException;
    
    /**
     * Interface used for consuming a purchased item.
     * 
     * This method is used as in {@link #consumePurchase(IInterface, int, String, String)} but it takes an
     * additional bundle with extras.
     * 
     * @param instance the actual service
     * @param apiVersion Billing API version that the Third-party is using
     * @param packageName application package name
     * @param purchaseToken token that identifies the purchase
     * @param extras extras
     * @return 0 if consumption succeeded. Appropriate error values for failures.
     * @throws RemoteException
     */
    int consumePurchaseWithExtras(IInterface instance, int apiVersion, String packageName, String purchaseToken, Bundle extras)
            throws RemoteException;

    /**
     * Returns a bundle with a pending intent to launch the purchase flow for an in-app item.
     * 
     * @param instance the actual service
     * @param apiVersion Billing API version that the Third-party is using
     * @param packageName package name of the calling app
     * @param sku SKU of the in-app product
     * @param type type of the in-app item being purchased
     * @throws RemoteException 
     */
    Bundle getBuyIntent(IInterface instance, int apiVersion, String packageName, String sku, String type) throws RemoteException;

    /**
     * Returns the details of the given SKUs.
     * 
     * @param instance the actual service
     * @param apiVersion Billing API version that the Third-party is using
     * @param packageName application package name
     * @param type type of the in-app items
     * @param skus bundle with the SKUs to query
     * @throws RemoteException 
     */
    Bundle getSkuDetails(IInterface instance, int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    /**
     * Checks support for the requested billing API version, package and in-app type.
     * 
     * @param instance the actual service
     * @param apiVersion Billing API version that the Third-party is using
     * @param packageName application package name
     * @param type type of the in-app items
     * @return 0 if success and the error code if any failure occurs or the api version is not supported.
     * @throws RemoteException 
     */
    int isBillingSupported(IInterface instance, int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * Provides details of a user's purchases.
     * 
     * @param instance the actual service
     * @param apiVersion Billing API version that the Third-party is using
     * @param packageName application package name
     * @param type type of the in-app items
     * @throws RemoteException 
     */
    Bundle getPurchases(IInterface instance, int apiVersion, String packageName, String type, String continuationToken, String developerPayload) throws RemoteException;

    /**
     * Returns the details for the SKUs in the given list.
     * 
     * @param instance the actual service
     * @param apiVersion Billing API version that the Third-party is using
     * @param packageName application package name
     * @param skuList the SKUs to query
     * @param type type of the in-app items
     * @throws RemoteException
     */
    Bundle getSkuDetailsByList(IInterface instance, int apiVersion, String packageName, List<String> skuList, String type, String developerPayload, String continuationToken) throws RemoteException;

    /**
     * Provides details of a user's purchases, with additional request parameters.
     * 
     * @param instance the actual service
     * @param apiVersion Billing API version that the Third-party is using
     * @param packageName application package name
     * @param type type of the in-app items
     * @param extras Bundle containing additional request parameters
     * @throws RemoteException
     */
    Bundle getPurchasesWithExtras(IInterface instance, int apiVersion, String packageName, String type, String continuationToken, String developerPayload, Bundle extras)
            throws RemoteException;

}
