package com.nornetor.android.purchase.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import com.fenvonex.app.FlingMonsterActivity;
import com.nornetor.android.core.AppSession;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;
import com.nornetor.inapp.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The engine's purchase manager as the phone activity wires it (IabHelper on the game's product
 * list), bound to the unpaid billing stand-in: after start nothing is owned, and a buy made the
 * way the store button makes it (consumeItem, then purchaseItem) leaves the product unbought.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	private final List<String> heard = new ArrayList<String>();

	/** Runs the manager's frames, with the main looper and billing's worker, until the event is heard. */
	private void await(PurchaseManager pm, String event) throws InterruptedException {
		for (int i = 0; i < 300 && !heard.contains(event); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			pm.transformFromIndex(16);
		}
		assertTrue("heard " + heard, heard.contains(event));
	}

	/** The phone's engine, once billing has started and found nothing owned. */
	private GameEngine start() throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
		GameEngine engine = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get().getSession();
		engine.getPurchases().addListener(new PurchaseListener() {
			public void onPurchaseEvent(PurchaseEvent e) {
				heard.add(e.index + ":" + (e.product == null ? "" : e.product.getProductId()) + ":" + e.resultCode);
			}
		});
		// setup answers OK (0:0), the inventory query then completes the request (2:0)
		await(engine.getPurchases(), "2::0");
		return engine;
	}

	@After
	public void unpaidAgain() {
		IInAppBillingService.Stub.setService(new IInAppBillingService.Unpaid());
	}

	@Test
	public void nothingIsOwnedAndABuyUnlocksNothing() throws Exception {
		GameEngine engine = start();
		PurchaseManager pm = engine.getPurchases();
		assertTrue(heard.contains("0::0"));
		assertEquals(2, pm.getState());
		ProductStore store = pm.getProductTable();
		for (int i = 0; i < store.getProductCount(); i++) {
			Product p = store.getProduct(i);
			assertEquals(p.getProductId(), 0, p.getStateCode());
			assertFalse(p.getProductId(), p.isDone());
		}
		assertFalse(engine.getAdvertManager().shouldSuppressAdverts());

		Product noAds = store.findProduct("remove_adverts");
		heard.clear();
		assertTrue(pm.consumeItem(noAds, 0));
		assertTrue(pm.purchaseItem(noAds, 0));
		assertEquals(1, noAds.getStateCode());
		// the stand-in refuses the buy intent; the failure comes back for the pending product
		await(pm, "3:remove_adverts:1");
		assertEquals(0, noAds.getStateCode());
		assertFalse(store.isProductDone("remove_adverts"));
		assertFalse(engine.getAdvertManager().shouldSuppressAdverts());
	}

	/**
	 * A buy that the service (the test's own) takes into its purchase flow: what the flow hands
	 * back to the activity unlocks nothing, whether the user cancelled or the purchase carries a
	 * signature that no key of the game's verifies.
	 */
	@Test
	public void whatThePurchaseFlowHandsBackUnlocksNothing() throws Exception {
		IInAppBillingService.Stub.setService(new IInAppBillingService.Unpaid() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String sku, String itemType) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
						new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		});
		AppSession session = (AppSession) start();
		Product noAds = session.getPurchases().getProductTable().findProduct("remove_adverts");
		Intent paid = new Intent().putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk").putExtra("INAPP_PURCHASE_DATA",
				"{\"productId\":\"com.teamhoncho.fmfl.remove_adverts\",\"purchaseToken\":\"t\",\"orderId\":\"o\"}");
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			heard.clear();
			assertTrue(session.getPurchases().purchaseItem(noAds, 0));
			assertTrue(session.activityResult(10001, result, paid));
			await(session.getPurchases(), "3:remove_adverts:1");
			assertEquals(0, noAds.getStateCode());
		}
		assertFalse(session.getPurchases().getProductTable().isProductDone("remove_adverts"));
		assertFalse(session.getAdvertManager().shouldSuppressAdverts());
	}
}
