/*
 * configure must run first: it sets the static BillingRemote and the logging flag that every
 * helper uses. startSetup binds the Play billing service, and once it is connected, checks in-app
 * support before setting setupDone and telling its listener. Inventory queries, consumes and the
 * purchase flow share the asyncOperation flag, so only one can run at a time and a second start
 * throws BillingException. Queries and consumes post their results to the main looper and drop
 * them after dispose. The purchase flow ends only when the activity passes its result to
 * handleActivityResult.
 */
package com.nornetor.android.purchase.iab.data;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.nornetor.android.purchase.iab.BillingRemote;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Google Play billing service through a BillingRemote: binds the service, checks
 * that in-app billing is supported, queries the inventory, runs the purchase flow and consumes
 * purchases. Slow calls run on a worker thread and report back on the main thread. Every purchase
 * must carry a valid signature of the application's public key, or it is not taken.
 */
public class BillingHelper {

    /** Billing API version used for every call. */
    private static final int API_VERSION = 3;
    /**
     * Every call uses this one item type, so only one-time in-app items are queried, bought or
     * consumed, never subscriptions.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Response codes of the billing service
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also reported to the setup listener when the bind fails, so that case looks like the
     * service's own answer.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Result codes of this helper
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * The helper codes run down from -1001 in steps of one, and getResponseDesc depends on that
     * order.
     */
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Indexed directly by the service's response code, 0 to 8; other codes print as
     * "code:Unknown".
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {
        "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
        "Developer error", "Error", "Item already owned", "Item not owned"
    };

    /**
     * For i from 1 up, entry i describes helper code -1000 - i, so a new code has to extend both
     * the codes and this table in the same order.
     */
    private static final String[] HELPER_DESCRIPTIONS = {
        "0:OK", "-1001:Remote exception during initialization", "-1002:Bad response received",
        "-1003:Purchase signature verification failed", "-1004:Send intent failed",
        "-1005:User cancelled", "-1006:Unknown purchase response", "-1007:Missing token",
        "-1008:Unknown error"
    };

    /** The facade over the remote service, shared by every helper. */
    private static BillingRemote remote;
    /**
     * Static, like remote, so configure switches logging for every helper at once.
     */
    private static boolean loggingEnabled;

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper whatever thread builds the helper, so listeners of the worker
     * threads always run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null when no bind is in place, which tells dispose that there is nothing to unbind.
     */
    private ServiceConnection connection;
    /**
     * The binder interface from remote.asInterface; it is set on connect and cleared on disconnect
     * or dispose, and every remote call passes it.
     */
    private IInterface service;
    /**
     * True only after the service has confirmed in-app support; restoreTransactions does nothing
     * until then.
     */
    private boolean setupDone;
    /**
     * Once set, a late service connection and any posted listener calls are dropped.
     */
    private boolean disposed;
    /**
     * Name of the running operation, or null; volatile because worker threads clear it while the
     * main thread reads it.
     */
    private volatile String asyncOperation;

    /**
     * Stored only after the buy intent has been obtained; handleActivityResult uses it to
     * recognise its own result.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Kept from each inventory query, so restoreTransactions can repeat that query with the same
     * SKUs and listener.
     */
    private List<String> lastSkus;
    private OnQueryInventoryFinishedListener lastInventoryListener;

    /** Thrown when an operation is asked for while another one is still running. */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Sets the facade that every helper calls the billing service through, and whether the
     * helpers log.
     */
    public static void configure(BillingRemote billingRemote, boolean logging) {
        // Must run before startSetup, because onServiceConnected and every later call go through
        // remote.
        remote = billingRemote;
        loggingEnabled = logging;
    }

    /**
     * @param publicKey the application's base64 encoded public key; purchases are verified with it
     */
    public BillingHelper(Context context, String publicKey) {
        // Keeps the application context, which outlives any single activity, for binding and for
        // the package name of each call.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /**
     * Returns a description of a service response code or of one of this helper's own codes.
     */
    public static String getResponseDesc(int code) {
        // Helper codes are -1001 and below. For example, -1003 gives index -1001 + 1003 + 1 = 3,
        // "-1003:Purchase signature verification failed", while -1009 gives 9, past the table, so
        // "-1009:Unknown IAB Helper Error".
        if (code <= IABHELPER_REMOTE_EXCEPTION) {
            int index = IABHELPER_REMOTE_EXCEPTION - code + 1;
            if (index < HELPER_DESCRIPTIONS.length)
                return HELPER_DESCRIPTIONS[index];
            return code + ":Unknown IAB Helper Error";
        }
        // Codes from -1000 to -1, and codes from 9 up, have no entry.
        if (code < 0 || code >= RESPONSE_DESCRIPTIONS.length)
            return code + ":Unknown";
        return RESPONSE_DESCRIPTIONS[code];
    }

    private static void log(String message) {
        if (loggingEnabled)
            Log.d("BillingHelper", message);
    }

    /**
     * Binds the billing service and checks that it supports in-app items. The listener hears the
     * outcome on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection's callbacks come later on the main thread; apart from a failed bind, the
        // listener hears the outcome only from onServiceConnected.
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                log("Billing service disconnected.");
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is never
                // told.
                if (disposed)
                    return;
                service = remote.asInterface(binder);
                int response;
                try {
                    // Asks whether billing API version 3 supports one-time in-app items for this
                    // package.
                    response = remote.isBillingSupported(service, API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                    return;
                }
                // Set before the listener runs, so the listener can call restoreTransactions or
                // start a query from its callback.
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };
        // Explicit package binding to the Play Store's billing service, since Android refuses
        // implicit service intents from API 21.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // bindService returns false when no matching service exists, and a SecurityException
            // is handled the same way below.
            bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            log("Billing service could not be bound: " + e);
        }
        if (!bound) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the service. Refused while an operation is still running.
     */
    public void dispose() throws BillingException {
        // Throws before changing any state, so the caller can dispose again once the operation has
        // ended.
        if (asyncOperation != null)
            throw new BillingException("Can't dispose because an async operation (" + asyncOperation + ") is in progress.");
        setupDone = false;
        // From here on, the flag makes pending connection and main-thread callbacks do nothing.
        disposed = true;
        if (connection != null)
            context.unbindService(connection);
        connection = null;
        service = null;
        purchaseListener = null;
        lastInventoryListener = null;
    }

    private void flagStartAsync(String operation) throws BillingException {
        // A second start throws and leaves the running operation's name in place.
        if (asyncOperation != null)
            throw new BillingException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }

    /**
     * Queries again the purchases of the last inventory query, for its listener; details are
     * queried too when the user asked for it.
     */
    public void restoreTransactions(boolean fromUser) {
        // Without a completed setup or an earlier inventory query there is nothing to repeat, so
        // the call returns silently.
        if (!setupDone || lastInventoryListener == null)
            return;
        try {
            // Subscription SKUs are passed as null, and a BillingException caused by a running
            // operation is only logged.
            queryInventoryAsync(fromUser, lastSkus, null, lastInventoryListener);
        } catch (BillingException e) {
            log("Restore skipped: " + e.getMessage());
        }
    }

    /**
     * Queries the owned items and, if asked, the details of the given items, on a worker thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final OnQueryInventoryFinishedListener listener) throws BillingException {
        // Throws before lastSkus or the listener change, so a refused query keeps the previous
        // query for restoreTransactions.
        flagStartAsync("refresh inventory");
        lastSkus = moreItemSkus;
        lastInventoryListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                // Details are queried only after the owned purchases were read; any non-OK code
                // from either step discards the inventory, so the listener gets null.
                int response = queryPurchases(inventory);
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
                    response = querySkuDetails(inventory, moreItemSkus);
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                final Inventory found = response == BILLING_RESPONSE_RESULT_OK ? inventory : null;
                // Cleared on the worker thread before the result is posted, so the listener may
                // start the next operation from its callback.
                flagEndAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After dispose the result is dropped, even though the query itself ran to
                        // the end.
                        if (!disposed)
                            listener.onQueryInventoryFinished(result, found);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through the owned items, sending INAPP_CONTINUATION_TOKEN back until it is null or
     * empty. The first non-OK code, a missing bundle or list, a RemoteException or unreadable
     * purchase JSON ends the query with that code, and the caller then discards what was already
     * added.
     */
    private int queryPurchases(Inventory inventory) {
        String continueToken = null;
        try {
            do {
                Bundle owned = remote.getPurchases(service, API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken, null);
                if (owned == null)
                    return IABHELPER_BAD_RESPONSE;
                // A bundle without RESPONSE_CODE counts as a bad response, not as OK.
                int response = owned.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
                if (response != BILLING_RESPONSE_RESULT_OK)
                    return response;
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (dataList == null || signatureList == null)
                    return IABHELPER_BAD_RESPONSE;
                for (int i = 0; i < dataList.size(); ++i) {
                    String data = dataList.get(i);
                    // Data and signatures are paired by index, so both lists must have the same
                    // length.
                    String signature = signatureList.get(i);
                    if (!verifySignature(data, signature)) {
                        log("Purchase signature verification FAILED, not adding it.");
                        // A purchase that fails verification is left out without an error; the
                        // query still reports OK.
                        continue;
                    }
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data, signature));
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && continueToken.length() > 0);
        } catch (RemoteException e) {
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks for details of every owned SKU plus the extra ones, without duplicates: owned [a] and
     * extra [a, b] query [a, b]. With no SKUs at all, OK is returned and no call is made.
     */
    private int querySkuDetails(Inventory inventory, List<String> moreSkus) {
        ArrayList<String> skus = new ArrayList<String>(inventory.getSkusByType(ITEM_TYPE_INAPP));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku))
                    skus.add(sku);
            }
        }
        if (skus.isEmpty())
            return BILLING_RESPONSE_RESULT_OK;
        try {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            Bundle details = remote.getSkuDetails(service, API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            if (details == null)
                return IABHELPER_BAD_RESPONSE;
            int response = details.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
            if (response != BILLING_RESPONSE_RESULT_OK)
                return response;
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list == null)
                return IABHELPER_BAD_RESPONSE;
            for (String json : list) {
                // Each entry is parsed as JSON, and one unreadable entry turns the whole query
                // into a bad response.
                inventory.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks the service for the buy intent of an item and starts it. The result comes back through
     * handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws BillingException {
        // The flag stays set until handleActivityResult, or a failure below, clears it.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntentBundle = remote.getBuyIntent(service, API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP);
            // A missing bundle, or one without RESPONSE_CODE, counts as a bad response.
            int response = buyIntentBundle == null ? IABHELPER_BAD_RESPONSE : buyIntentBundle.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                failure = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The request code and listener are stored before the intent starts, so the result
                // can be matched to this flow.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                // On success the method returns with the flag still set; only handleActivityResult
                // clears it.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure clears the flag and tells the listener at once, on the caller's thread,
        // with no purchase.
        flagEndAsync();
        listener.onPurchaseFinished(failure, null);
    }

    /**
     * Takes the result of the purchase flow.
     * @return false if the result is not for the purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no running flow, leaves the result for the other listeners.
        if (requestCode != purchaseRequestCode || purchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener and the flag are cleared before reporting, so a repeated result is refused
        // and the listener may start another operation.
        purchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Unlike the bundle reads above, a missing RESPONSE_CODE extra is read as OK here.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Success needs RESULT_OK, an OK response, both extras, readable JSON and a verified
        // signature. RESULT_OK with another code passes that code on, RESULT_CANCELED becomes
        // -1005, and any other result code becomes -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifySignature(purchaseData, signature)) {
                // A purchase that fails verification is still handed to the listener, with code
                // -1003, so it can tell which SKU failed.
                listener.onPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        // Every branch above has told the listener, so true means this helper consumed the result.
        return true;
    }

    /**
     * Consumes a purchase on a worker thread, so that the item can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws BillingException {
        // Consumes share the flag with queries and purchase flows, so none of them can overlap.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // Without a token no remote call is made, and the listener hears -1007.
                if (token == null || token.length() == 0) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        int response = remote.consumePurchase(service, API_VERSION, context.getPackageName(), token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
                    }
                }
                // As in the inventory query, the flag clears before the result is posted, so the
                // listener can consume the next purchase.
                flagEndAsync();
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed)
                            listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * True only when the signature is a valid SHA1withRSA signature of the data by the public key.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            // The key is decoded again for every purchase; a bad key, bad base64 or any other
            // failure ends in the catch below and returns false.
            byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log("Signature verification failed: " + e);
            return false;
        }
    }
}
