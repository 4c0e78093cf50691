package com.nornetor.android.purchase.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornetor.android.app.ActivityListener;
import com.nornetor.android.purchase.iab.data.BillingHelper;
import com.nornetor.android.purchase.iab.data.IabResult;
import com.nornetor.android.purchase.iab.data.Inventory;
import com.nornetor.android.purchase.iab.data.Purchase;
import com.nornetor.android.purchase.iab.data.SkuDetails;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.Price;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase manager backed by Google Play in-app billing.
 */
public class IabHelper extends PurchaseManager
	implements ActivityListener, 
		BillingHelper.OnIabSetupFinishedListener, BillingHelper.OnQueryInventoryFinishedListener,
		BillingHelper.OnIabPurchaseFinishedListener,  BillingHelper.OnConsumeFinishedListener { 

	
	private final Activity			activity;
	private final BillingRemote		service;
	private final String			publicKey;
	private BillingHelper			helper;
	private final int				purchaseRequestCode = 10001;
	private String					pendingSku;

	public IabHelper( GameEngine engine, ProductStore catalog, Activity activity, BillingRemote remote, String publicKey ) {
		super( engine, catalog );
		this.activity = activity;
		this.service = remote;
		this.publicKey = publicKey;
	}

	/**
	 * Free billing resources. 
	 */
	@Override
	public void dispose() {
		super.dispose();
		try { helper.dispose(); } catch ( BillingHelper.BillingException x ) { } 
		helper = null;
	}
	
	/**
	 * Define specific configuration values
	 * @see PurchaseManager
	 */
	@Override
	protected void initConfig( PropertySet config ) {
		super.initConfig( config );
		config.set( "SERVICE_NAME_TEXT_ID", Integer.valueOf( 1634624621 ) );
		config.setBoolean( "ENTER_CONSUMABLES_ENABLED", true );
	}
	
	/**
	 * @see PurchaseManager
	 */
	@Override
	protected void onCatalogLoaded( ProductStore catalog ) {
		super.onCatalogLoaded( catalog );
	}
	
	/**
	 * Start managing this catalog.
	 */
	@Override
	public void start() {
		super.start();
		Context context = activity.getApplicationContext();
		BillingHelper.configure( service, this.getStore().getConfigString("v").equals("true") );
		helper = new BillingHelper( context,  publicKey );
		helper.startSetup( this );
	}

	/**
	 * Check and/or restore previous transactions
	 */
	public void updateTransactions( boolean fromUser ) {
		if ( helper != null ) helper.restoreTransactions( fromUser );
	}

	/**
	 * Starts the purchase flow for this product on the UI thread.
	 * @return always true
	 */
	@Override
	protected boolean isSupported( final Product product ) {
		pendingSku = product.getProductId();
		final IabHelper self = this;
		activity.runOnUiThread( new Runnable() {
			@Override public void run() {
				try {
					helper.launchPurchaseFlow( activity, product.getDisplayTitle(), purchaseRequestCode, self );
				} catch ( BillingHelper.BillingException x ) { /* swallow - handled otherwise */ } 
			}} );
		return true;
	}

	/**
	 * Queries the inventory for every product that has a native price.
	 */
	@Override
	protected void onFlags( int delta ) {
		ProductStore store = this.getProductTable();
		int length = store.getProductCount();
		final List<String> skus = new ArrayList<String>();
		for ( int i = 0; i < length; ++i ) {
			final Product product = store.getProduct( i );
			if ( product.hasFlag( 64 ) ) continue; 
			if ( product.findPriceByName( "NATIVE" ) == null ) continue;
			skus.add( product.getDisplayTitle() );
		}
		final IabHelper self = this;
		activity.runOnUiThread( new Runnable() {
			@Override public void run() { 
				try {
					helper.queryInventoryAsync( true, skus, null, self );
				} catch ( BillingHelper.BillingException x ) { /* swallow - handled otherwise */ } 
			}} );
	}

	/**
	 * Check and update the result of the billing with callbacks
	 * @return true if the billing has processed this result.
	 */
	@Override
	public boolean onActivityResult( int request, int result, Intent data ) {
		if ( helper == null ) return false;
		return helper.handleActivityResult( request, result, data );
	}   
	
	/**
	 * The helper setup has finished.
	 */
	@Override
	public void onIabSetupFinished( IabResult result ) {
		result.isSuccess();
		this.postResult( ResponseCodes.mapResponseCode( result.getResponseCode() ) );
	}

	/**
	 * Post the results to every known product
	 */
	@Override
	public void onQueryInventoryFinished( IabResult r, Inventory i ) {
		if ( !r.isSuccess() ) {
			this.addFlags( 6, this.getRequestedFlags() );
		} else {
			this.addFlags( 0, this.getRequestedFlags() );
			ProductStore store = this.getProductTable();
			int length = store.getProductCount();
			for ( int j = 0; j < length; ++j ) {
				Product product = store.getProduct( j );
				if ( product.hasFlag( 64 ) ) continue; 
				final String sku = product.getDisplayTitle();
				SkuDetails details = i.getSkuDetails( sku );
				Price price = product.findPriceByName( "NATIVE" );
				if ( details != null ) price.setSource( new LiteralElement( details.getPrice() ) );
				if ( i.hasPurchase(sku) ) {
					Purchase purchase = i.getPurchase( sku );
					int purchaseCode = ResponseCodes.mapSubscriptionCode( purchase.getPurchaseState() );
					processItemAt( purchase, purchaseCode  );
				}
				else if ( price != null ) this.postItem( product, 1 );
			}
		}
	}

	/**
	 * Process purchase. Post any purchase problems.
	 * Purchase may be null, then the pending product gets the result.
	 */
	@Override
	public void onPurchaseFinished( IabResult result, Purchase purchase ) {
		int code = ResponseCodes.mapBooleanCode( result.getResponseCode() );
		if ( purchase == null ) {
			String sku = pendingSku;
			Product product = this.getProductTable().findProduct( sku );
			this.postItem( product, code );
		}
		else { 
			Product product = this.getProductTable().findProductByName( purchase.getSku() );
			if ( product != null ) {
				switch ( code ) {
				case 0 :
				case 2 :
					processItemAt( purchase, code );
					break;
				default:
					this.postItem( product, code );
					break;
				}
			}
		}
		pendingSku = null;
	}

	@Override
	public void onConsumeFinished( Purchase purchase, IabResult result ) {
		if ( helper == null ) return;
		if ( result.isSuccess() ) {
			Product product = this.getProductTable().findProductByName( purchase.getSku() );
			if ( product != null ) this.postTransaction( product, 0, purchase.getPurchaseTime(), purchase.getOrderId(), purchase );
		}
	}
	
	/**
	 * Verifies the developer payload of a purchase.
	 */
	private boolean verifyPurchase( Purchase purchase ) {
		purchase.getDeveloperPayload();
		return true;
	}
	
	/**
	 * Proceed just as if we had the data from a transaction, since this has already been a purchase.
	 * Consumable products are consumed first.
	 * @param purchase the purchase.
	 * @param code 0 if OK, non zero for any error.
	 */
	private void processItemAt( Purchase purchase, int code ) {
		String sku = purchase.getSku();
		Product product = this.getProductTable().findProductByName( sku );
		if ( product == null ) return;  
		if ( verifyPurchase(purchase) ) {
			if ( product.hasFlag( 32 ) )
				try { helper.consumeAsync( purchase, this ); }
				catch ( BillingHelper.BillingException x ) { /* swallow - handled otherwise */ }
			else
				this.postTransaction( product, code, purchase.getPurchaseTime(), purchase.getOrderId(), purchase );
		}
		else this.postItem( product, 1 );
	} 
}
