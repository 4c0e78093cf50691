/*
 * Stand-in for outside code: the Google Play in-app billing AIDL service
 * (com.android.vending.billing.IInAppBillingService), under the member names that
 * com.game.scene.BillingBinderAdapter and BillingServiceAdapter call.
 * It answers unpaid: billing is supported, nothing is owned, no product has details, a buy request
 * is refused and a consume fails. Only a test's own call to Stub.setService may set anything else.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IInAppBillingService extends IInterface {

    /** Called for isBillingSupported(apiVersion, packageName, itemType). */
    int a(int apiVersion, String packageName, String itemType) throws RemoteException;

    /** Called for getSkuDetails(apiVersion, packageName, itemType, skusBundle). */
    Bundle getSkuDetails(int apiVersion, String packageName, String itemType, Bundle skusBundle) throws RemoteException;

    /** Called by BillingRemote.getPurchases (five string/int arguments). */
    Bundle getBuyIntent(int apiVersion, String packageName, String itemType, String continuationToken, String developerPayload) throws RemoteException;

    /** Called by BillingRemote.getBuyIntent (four arguments). */
    Bundle getPurchases(int apiVersion, String packageName, String sku, String itemType) throws RemoteException;

    /** Called for consumePurchase(apiVersion, packageName, purchaseToken). */
    int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** Called by BillingRemote.getSkuDetailsByList. */
    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> skus, String itemType, String developerPayload, String continuationToken) throws RemoteException;

    /** Called by BillingRemote.getPurchasesWithExtras. */
    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String itemType, String continuationToken, String developerPayload, Bundle extras) throws RemoteException;

    /** Called by BillingRemote.consumePurchaseWithExtras. */
    int isBillingSupportedExtraParams(int apiVersion, String packageName, String purchaseToken, Bundle extras) throws RemoteException;

    /**
     * Turns the bound binder into the service. The stand-in hands out one unpaid service for every
     * binder, and null for a null binder.
     */
    abstract class Stub implements IInAppBillingService {

        /** Response codes of the billing protocol that the stand-in answers with. */
        static final int RESULT_OK = 0;
        static final int RESULT_ITEM_UNAVAILABLE = 4;
        static final int RESULT_ERROR = 6;
        static final int RESULT_ITEM_NOT_OWNED = 8;

        private static IInAppBillingService service = new Unpaid();

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return service;
        }

        /** For tests only: the service that asInterface hands out from now on. */
        public static void setService(IInAppBillingService replacement) {
            service = replacement;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** The unpaid answers; a test may answer one call otherwise in a subclass of its own. */
    class Unpaid extends Stub {

        private static Bundle response(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }

        /** An OK answer that lists no owned item. */
        private static Bundle nothingOwned() {
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public int a(int apiVersion, String packageName, String itemType) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String itemType, Bundle skusBundle) {
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String itemType, String continuationToken, String developerPayload) {
            return nothingOwned();
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String sku, String itemType) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }

        @Override
        public int b(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> skus, String itemType, String developerPayload, String continuationToken) {
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String itemType, String continuationToken, String developerPayload, Bundle extras) {
            return nothingOwned();
        }

        @Override
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String purchaseToken, Bundle extras) {
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
