/*
 * Runs requests against a remote billing service reached by binding, and routes the broadcast
 * intents it receives back to a purchase handler. Callers build a BillingRequest subclass and call
 * send(). If a remote interface is already held, the request runs at once; otherwise the service
 * binds and queues the request until onServiceConnected drains the queue. Requests that get a
 * request ID are kept in a map, so a later RESPONSE_CODE intent can hand its code back to them
 * through completeRequest. The queue, ID map, handler, MarketService and remote interface are
 * static and shared by every instance, and setup supplies the handler and MarketService that each
 * request calls.
 */
package com.nornetor.android.purchase.androidmarket;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {

    /**
     * Requests waiting for a binding to complete, in the order send queued them;
     * runPendingRequests drains them from the head.
     */
    private static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest> ();
    /**
     * Requests that received a non-negative request ID, keyed by that ID until completeRequest
     * delivers the matching response code and removes the entry.
     */
    private static HashMap<Long, BillingRequest> requestsById = new HashMap<Long, BillingRequest> ();

    private static PurchaseManagerAndroidMarket responseHandler;
    private static MarketService marketService;
    /**
     * Null while unbound, after a disconnect or after a remote exception; tryExecute treats null
     * as not connected and returns false.
     */
    private static IInterface marketRemote;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding to this service is not supported; it is driven through setup, onStart and its
        // public request methods.
        return null;
    }

    void setup( Context ctx, PurchaseManagerAndroidMarket analyst, MarketService marketService ) {
        this.responseHandler = analyst;
        this.marketService = marketService;
        // Gives this instance the base context that bindService, unbindService, getPackageName and
        // stopSelf rely on.
        attachBaseContext( ctx );
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent, startId);
    }

    public void handleCommand(Intent intent, int startId) {
        // A null intent carries no action, so it is ignored.
        if ( intent == null ) return;
        String action = intent.getAction();

        if ("com.nornetor.android.purchase.CONFIRM_NOTIFICATION".equals(action)) {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId, notifyIds);
        
        } else if ("com.nornetor.android.purchase.GET_PURCHASE_INFORMATION".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");
            // The single notification ID is wrapped in a one-element array because the request
            // sends an ID array.
            getPurchaseInformation(startId, new String[] { notifyId });

        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            handlePurchaseStateChanged(startId, signedData, signature);
        
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing request ID defaults to -1, which matches no stored request because only
            // non-negative IDs are stored.
            long requestId = intent.getLongExtra("request_id", -1L);
            int responseCodeIndex = intent.getIntExtra( "response_code", MarketTypes.ResponseCode.RESULT_ERROR.ordinal() );
            // fromIndex maps any out-of-range index to RESULT_ERROR, so a code of 9 is treated
            // like a missing one.
            MarketTypes.ResponseCode code = MarketTypes.ResponseCode.fromIndex( responseCodeIndex );
            completeRequest( requestId, code );
        }
    }

    private boolean bindMarketService() {
        try {
            Intent marketBillingService = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            // BIND_AUTO_CREATE lets the binding create the remote service; the interface arrives
            // later in onServiceConnected, and a false return means no binding was made.
            if ( bindService(marketBillingService, this, Context.BIND_AUTO_CREATE) ) return true;
            Log.e( "BillingService", "Could not bind to service." );
        } catch (SecurityException e) {
            Log.e( "BillingService", "Security exception: " + e );
        }
        return false;
    }

    /**
     * The {@link CheckBillingSupported} request.
     */
    class CheckBillingSupported extends BillingRequest {
        public CheckBillingSupported() {
            // A start ID of -1 keeps this request from ever raising the ID that runPendingRequests
            // passes to stopSelf.
            super(-1); // no start ID
        }

        @Override
        protected long executeRequest() throws RemoteException {
            Bundle request = makeRequestBundle( "CHECK_BILLING_SUPPORTED" );
            Bundle response = marketService.sendRequest( marketRemote, request);
            int responseCode = response.getInt( "RESPONSE_CODE" );
            // Support means the remote code equals the ordinal of RESULT_OK, which is 0.
            boolean okay = responseCode == MarketTypes.ResponseCode.RESULT_OK.ordinal();
            responseHandler.onBillingChecked( okay );
            // The answer is already in the response bundle, so NO_REQUEST_ID (-1) keeps this
            // request out of requestsById.
            return MarketTypes.NO_REQUEST_ID;
        }
    }    
    
    /*
    * create the purchase dialogue for the selected product
    */
    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String itemId, String payload) {
            super(-1); // no start ID
            mProductId = itemId;
            mDeveloperPayload = payload;
        }

        @Override
        protected long executeRequest() throws RemoteException {
            Bundle req = makeRequestBundle( "REQUEST_PURCHASE" );
            req.putString( "ITEM_ID", mProductId);
            // The payload is optional and is left out of the bundle when null.
            if (mDeveloperPayload != null) req.putString( "DEVELOPER_PAYLOAD", mDeveloperPayload);
            Bundle response = marketService.sendRequest( marketRemote, req );
            PendingIntent purchaseIntent = response.getParcelable( "PURCHASE_INTENT" );
            // Without a pending intent no buy page can open, so no request ID is registered and no
            // response code is awaited.
            if ( purchaseIntent == null ) {
                Log.e( "BillingService", "Error with requestPurchase" );
                return MarketTypes.NO_REQUEST_ID;
            }
            Intent iab = new Intent();
            responseHandler.launchBuyPage( purchaseIntent, iab );
            // The returned ID registers this request, so the later RESPONSE_CODE broadcast reaches
            // onResponseCode.
            return response.getLong( "REQUEST_ID", MarketTypes.NO_REQUEST_ID );
        }          
        
        @Override
        protected void onResponseCode(MarketTypes.ResponseCode code) {
            responseHandler.onPurchaseStateResponse( BillingService.this, this, code );
        }
    }    

    /**
     * The {@link RestoreTransactions} request.
     */
    public class RestoreTransactions extends BillingRequest {
        long nonce;

        public RestoreTransactions() {
            super(-1); // no start ID
        }

        @Override
        protected long executeRequest() throws RemoteException {
            // The nonce is stored in a field so that onRemoteException can remove it if the remote
            // call fails.
            nonce = Security.generateNonce();
            Bundle request = makeRequestBundle( "RESTORE_TRANSACTIONS" );
            request.putLong( "NONCE", nonce);
            Bundle response = marketService.sendRequest( marketRemote, request );
            checkResponseCode( "restoreTransactions", response );
            return response.getLong( "REQUEST_ID", MarketTypes.NO_REQUEST_ID );
        }

        @Override
        protected void onRemoteException(RemoteException x) {
            // The base handler clears marketRemote, so the next send binds again.
            super.onRemoteException(x);
            Security.removeNonce(nonce);
        }

        @Override
        protected void onResponseCode(MarketTypes.ResponseCode code) {
            responseHandler.onRestoreResponse( BillingService.this, this, code );
        }
    }

    /**
    * The {@link ConfirmNotifications} request.     */
    class ConfirmNotifications extends BillingRequest {
        final String[] notifyIds;

        /**
         * The start ID comes from the intent that asked for confirmation, so draining this request
         * can let the service stop.
         */
        public ConfirmNotifications( int startId, String[] notifyIds) {
            super( startId );
            this.notifyIds = notifyIds;
        }

        @Override
        protected long executeRequest() throws RemoteException {
            Bundle request = makeRequestBundle( "CONFIRM_NOTIFICATIONS" );
            request.putStringArray( "NOTIFY_IDS", notifyIds);
            Bundle response = marketService.sendRequest( marketRemote, request );
            checkResponseCode( "confirmNotifications", response );
            return response.getLong( "REQUEST_ID", MarketTypes.NO_REQUEST_ID );
        }
    }

    /**
     * The {@link GetPurchaseInformation} request.
     */
    class GetPurchaseInformation extends BillingRequest {
        long nonce;
        final String[] notifyIds;

        public GetPurchaseInformation(int startId, String[] notifyIds) {
            super( startId );
            this.notifyIds = notifyIds;
        }

        @Override
        protected long executeRequest() throws RemoteException {
            // As with RestoreTransactions, the nonce is kept so that a failed call can remove it.
            nonce = Security.generateNonce();
            Bundle request = makeRequestBundle( "GET_PURCHASE_INFORMATION" );
            request.putLong( "NONCE", nonce);
            request.putStringArray( "NOTIFY_IDS", notifyIds);
            Bundle response = marketService.sendRequest( marketRemote, request );
            checkResponseCode( "getPurchaseInformation", response );
            return response.getLong( "REQUEST_ID", MarketTypes.NO_REQUEST_ID );
        }

        @Override
        protected void onRemoteException(RemoteException x) {
            super.onRemoteException(x);
            Security.removeNonce(nonce);
        }
    }

    /**
     * Called when bound to the MarketBillingService; sends the pending requests, if any.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Converting the binder must come before draining the queue, because tryExecute returns
        // false while marketRemote is null.
        marketRemote = marketService.asInterface( service );
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w( "BillingService", "Billing service disconnected" );
        // Clearing the interface makes the next send bind again instead of calling a dead binder.
        marketRemote = null;
    }

    public void disconnect() {
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // Thrown if the service is not bound
        }
    }

    /**
     * A base class for a single request to the MarketBillingService.
     * Subclasses of this class encapsulate the details of individual
     * requests in the Market Billing Protocol.
     */
    abstract class BillingRequest {
        /**
         * Start ID of the onStart call that produced the request, or -1 for requests made through
         * the public methods.
         */
        private final int startId;

        /** The request ID of this request, used to match the response with the request. */
        protected long requestId;

        public BillingRequest( int startId ) {
            this.startId = startId;
        }

        public int getStartId() {
            return startId;
        }

        /**
         * Returns true when the request either ran or was queued behind a new binding, and false
         * only when both failed. A request whose call threw a RemoteException is also queued,
         * since the failure cleared marketRemote before binding.
         */
        public boolean send() {
            if ( tryExecute() ) return true;
            if ( bindMarketService() ) {
                pendingRequests.add(this);
                return true;
            } 
            return false;
        }

        public boolean tryExecute() {
            if ( marketRemote == null ) return false;
            try {
                requestId = executeRequest();
                // Negative IDs such as NO_REQUEST_ID are not stored, since no response code is
                // expected for them.
                if (requestId >= 0) requestsById.put( requestId, this );
                return true;
            } catch (RemoteException e) {
                onRemoteException(e);
                return false;
            }
        }

        protected abstract long executeRequest() throws RemoteException;

        protected void onRemoteException(RemoteException e) {
            Log.w( "BillingService", "remote billing service crashed" );
            marketRemote = null;
        }

        protected void onResponseCode(MarketTypes.ResponseCode code) {
        }

        /**
         * Every request bundle names the method, API version 1 and this package; subclasses then
         * add their own keys.
         */
        protected Bundle makeRequestBundle( String method ) {
            Bundle request = new Bundle();
            request.putString( "BILLING_REQUEST", method );
            request.putInt( "API_VERSION", 1 );
            request.putString( "PACKAGE_NAME", getPackageName() );
            return request;
        }

        protected void checkResponseCode( String method, Bundle response ) {
            MarketTypes.ResponseCode responseCode = MarketTypes.ResponseCode.fromIndex( response.getInt( "RESPONSE_CODE" ) );
        }
    }

    private boolean confirmNotifications( int startId, String[] notificationIds ) {
        ConfirmNotifications request = new ConfirmNotifications( startId, notificationIds );
        return request.send();
    }

    private boolean getPurchaseInformation( int startId, String[] notificationIds ) {
        GetPurchaseInformation request = new GetPurchaseInformation( startId, notificationIds );
        return request.send();
    }
    
    /**
     * Sends a purchase request for the product.
     */
    public boolean requestPurchase( String productId, String developerPayload ) {
        return new RequestPurchase( productId, developerPayload ).send();
    }    

    /**
     * Sends a request to restore the previous transactions.
     */
    public boolean restoreTransactions() {
        return new RestoreTransactions().send();
    }

    /**
     * Sends a request to check whether billing is supported.
     */
    public boolean checkBillingSupported() {
        return new CheckBillingSupported().send();
    }
    
    /**
     * Verifies the signed purchase data, reports every purchase and confirms their notifications.
     */
    private void handlePurchaseStateChanged( int startId, String signedData, String signature) {
        ArrayList<Security.SignedPurchase> purchases = Security.verifyPurchase(signedData, signature);
        // A null result from verification drops the whole broadcast: nothing is reported and
        // nothing is confirmed.
        if (purchases == null) return;
        ArrayList<String> notifyList = new ArrayList<String>();
        for (Security.SignedPurchase purchase : purchases) {
            if (purchase.notificationId != null) {
                notifyList.add(purchase.notificationId);
            }
            responseHandler.handlePurchaseStatus( this, purchase.state, purchase.itemId, purchase.orderId,
                    purchase.purchaseTime, purchase.developerPayload );
        }
        // Only IDs that are present are confirmed, in one request; for example, purchases with IDs
        // a, null and b confirm the array [a, b].
        if (!notifyList.isEmpty()) {
            String[] notifyIds = notifyList.toArray( new String[notifyList.size()] );
            confirmNotifications( startId, notifyIds );
        }
    }

    /**
     * Passes the response code to the request with this ID.
     */
    private void completeRequest(long requestId, MarketTypes.ResponseCode code) {
        // The entry is removed even when no request matched, so each ID is answered at most once.
        BillingRequest request = requestsById.get(requestId);
        if ( request != null ) request.onResponseCode(code);
        requestsById.remove(requestId);
    }

    /**
     * Attempts to run pending requests.
     */
    private void runPendingRequests() {
        // Highest start ID among the requests that ran; entries of -1 never raise it, so a drain
        // of only direct calls stops nothing.
        int maxStartId = -1;
        for (;;) {
            BillingRequest request = pendingRequests.peek();
            if (request == null) break;
            // On failure the head stays queued and a new binding starts, so its onServiceConnected
            // retries from the same request.
            if ( !request.tryExecute() ) {
                bindMarketService(); // Bind again for the next run
                return;
            }
            // The request is removed only after it ran, so a failure partway keeps the rest of the
            // queue in order.
            pendingRequests.remove();
            if (maxStartId < request.getStartId()) maxStartId = request.getStartId();
        }
        // stopSelf(int) stops the service only if no newer start ID has arrived; draining requests
        // with start IDs 3 and 5 calls stopSelf(5).
        if ( maxStartId >= 0 ) stopSelf( maxStartId );
    }
}
