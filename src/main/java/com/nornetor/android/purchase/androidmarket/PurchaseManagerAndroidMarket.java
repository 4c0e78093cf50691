/*
 * Connects the generic PurchaseManager hooks to a BillingService. start() must run first: it
 * builds the billing service from the application context, this manager and the observer, creates
 * the Handler and asks whether billing is supported. Purchase and restore requests from
 * isSupported and onFlags are posted to that Handler. The package-private methods take billing
 * replies and turn them into a result code, transactions, flags or a started checkout page.
 */
package com.nornetor.android.purchase.androidmarket;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.nornetor.d.log.Logger;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseManager;

import java.lang.reflect.Method;

public class PurchaseManagerAndroidMarket extends PurchaseManager {
    private Handler handler;
    private BillingService billingService;

    @Override
    public void dispose() {
    	super.dispose();
    	// billingService is created only in start(), so dispose relies on start having run; the
    	// base class is disposed before the connection is closed.
    	this.billingService.disconnect();
    }

    @Override protected void initConfig(PropertySet config) {
    	super.initConfig(config);
    	// The text ID is stored as a raw number, and the small service image is given as 256 by
    	// 60.
    	config.set("SERVICE_NAME_TEXT_ID", Integer.valueOf(1634624621));
        config.set("SERVICE_IMAGE_SMALL_PATH", (Object) "AndroidMarket/marketlogo.png");
        config.setInt("SERVICE_IMAGE_SMALL_SIZE_X", 256);
        config.set("SERVICE_IMAGE_SMALL_SIZE_Y", Integer.valueOf(60));
    }

    // ============================================================================================
    // HOOK OVERRIDES
    //

    @Override protected void onCatalogLoaded(ProductStore catalog) {
    	super.onCatalogLoaded(catalog);
    }

    @Override
    public void start() {
        super.start();
        Context act = activity.getApplicationContext();

        // Create the service that we use to send requests to Android Market
        billingService = new BillingService();
        billingService.setup(act, this, observer);
        // A Handler built with no arguments posts to the looper of the thread that calls start(),
        // so the purchase and restore requests below run on that thread.
        handler = new Handler();
        billingService.checkBillingSupported();
    }

    /**
     * Checks nothing synchronously: it queues a purchase request for the product's ID with a null
     * payload and returns true at once.
     */
    @Override
	protected boolean isSupported(final Product product) {
        final String productId = product.getProductId();

        // post the purchase request to the handler's thread
		handler.post(new Runnable() { public void run() {
        	billingService.requestPurchase(productId, null);
        } });
		return true;
	}

    // requests a restore of the previous transactions
	@Override
	protected void onFlags(int flags) {
		// Each call queues a full restore whatever the flags value is.
		handler.post(new Runnable() { public void run() {
        	billingService.restoreTransactions();
        } });
	}

    private Activity activity;
    private MarketService observer;

    void onBillingChecked(boolean success) {
    	// Maps the boolean to a result code: true posts 0 and false posts 6.
    	postResult(success ? 0 : 6);
    }
    
    void handlePurchaseStatus(Context context, MarketTypes.PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String payload) {
		// product transaction lookup and update
		Product product = getProductTable().findProduct(productId);
		// A product ID that is not in the product table is dropped silently; otherwise the
		// purchase state is turned into its numeric code and posted with the purchase time and
		// order ID.
		if (product != null) {
			postTransaction(product, purchaseState.toCode(), purchaseTime, orderId, null);
		}
    }
    void onPurchaseStateResponse(Context context, BillingService.RequestPurchase request, MarketTypes.ResponseCode code) {
    }
	void onRestoreResponse(Context ctx, BillingService.RestoreTransactions request, MarketTypes.ResponseCode code) {
		// The response code is combined with the flags that getRequestedFlags currently reports.
		addFlags(code.toCode(), getRequestedFlags());
	}

	/**
	 * Parameter list matching Activity.startIntentSender(IntentSender, Intent, int, int, int), for
	 * finding that method by reflection.
	 */
	static private final Class[] startIntentSenderParamTypes = {
        IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE
    };
    /**
     * Reused argument array that is filled in place on each call, so it needs five slots in the
     * order of startIntentSenderParamTypes.
     */
    private Object[] startIntentSenderArgs;
    private Method startIntentSenderMethod;
	
	void launchBuyPage(PendingIntent pendingIntent, Intent intent) {
    	startBuyPageActivity(pendingIntent, intent);
    }

    /**
     * Starts the in-app checkout page for {@code pendingIntent}, passing {@code intent}
     * as the extra data.
     */
    private void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        if (startIntentSenderMethod != null) {
            // Invokes the activity's startIntentSender through reflection:
            //
            //     activity.startIntentSender(pendingIntent.getIntentSender(),
            //             intent, 0, 0, 0);
            try {
                startIntentSenderArgs[0] = pendingIntent.getIntentSender();
                startIntentSenderArgs[1] = intent;
                startIntentSenderArgs[2] = 0;
                startIntentSenderArgs[3] = 0;
                startIntentSenderArgs[4] = 0;
                // Any failure, including an exception thrown inside startIntentSender and wrapped
                // by invoke, is logged and not rethrown, so the caller gets no signal.
                startIntentSenderMethod.invoke(activity, startIntentSenderArgs);
            } catch (Exception e) {
            	Logger.log("PurchaseManagerAndroidMarket", "startBuyPageActivity", "error starting activity" + e);
            }
        } else {
            // Without the reflected method the pending intent is sent directly.
            try {
                // A cancelled pending intent is logged and swallowed in the same way as the
                // reflection failures.
                pendingIntent.send(activity, 0 /* code */, intent);
            } catch (PendingIntent.CanceledException e) {
            	Logger.log("PurchaseManagerAndroidMarket", "startBuyPageActivity", "error starting activity" + e);
            }
        }
    }

    protected PurchaseManagerAndroidMarket() {
        super(null, null);
    }

}
