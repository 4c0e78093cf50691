/*
 * Runs BillingHelper's setup, inventory query and purchase flow against the service bound through
 * the shadow application, with a minimal BillingBinderAdapter as the activity. Each listener
 * appends what it receives to one shared list. await polls the main looper until the list reaches
 * a given size. So the asserts index the list in call order: setup result; query result and
 * inventory; then purchase result and purchase.
 */
package com.nornetor.android.purchase.iab.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import com.game.scene.BillingBinderAdapter;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.GameEngine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Billing as IabHelper.start runs it: the game activity is the BillingRemote, bound to the
 * billing service stand-in. Nothing is owned and a buy is refused, so nothing gets unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

	/** The game's activity as far as billing needs it. */
	static class Game extends BillingBinderAdapter {
		@Override public BaseScene createScene(GameEngine engine) { return null; }
		@Override public int getVersion() { return 1; }
	}

	private final List<Object> heard = new ArrayList<Object>();

	/**
	 * Runs up to 200 rounds of 10 ms, about two seconds, idling the main looper each time so
	 * callbacks posted there can run. The final assert fails if the count is not reached or is
	 * overshot.
	 */
	private void await(int count) throws InterruptedException {
		for (int i = 0; i < 200 && heard.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, heard.size());
	}

	@Test
	public void nothingIsOwnedAndABuyFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers a plain Binder for the billing component, so the helper's bindService connects
		// under Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
		Game game = new Game();
		// The helper is configured with the test activity before any helper is built.
		BillingHelper.configure(game, false);
		BillingHelper helper = new BillingHelper(app, "");

		helper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) { heard.add(result); }
		});
		await(1);
		assertTrue(((IabResult) heard.get(0)).isSuccess());

		helper.queryInventoryAsync(true, Arrays.asList("no_ads"), null, new BillingHelper.OnQueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) { heard.add(result); heard.add(inv); }
		});
		// The query listener adds two entries, the result and the inventory, so the list must
		// reach 3.
		await(3);
		assertTrue(((IabResult) heard.get(1)).isSuccess());
		Inventory inv = (Inventory) heard.get(2);
		assertFalse(inv.hasPurchase("no_ads"));
		// Without a purchase or details for the SKU, both lookups come back empty.
		assertNull(inv.getSkuDetails("no_ads"));

		helper.launchPurchaseFlow(game, "no_ads", 10001, new BillingHelper.OnIabPurchaseFinishedListener() {
			public void onPurchaseFinished(IabResult result, Purchase purchase) { heard.add(result); heard.add(purchase); }
		});
		// A refused buy still calls the listener, adding a failed result with a message and a null
		// purchase.
		await(5);
		IabResult buy = (IabResult) heard.get(3);
		assertFalse(buy.isSuccess());
		assertNotNull(buy.getMessage());
		assertNull(heard.get(4));
		// no purchase flow is pending, so a result coming back is not taken
		assertFalse(helper.handleActivityResult(10001, android.app.Activity.RESULT_OK, new android.content.Intent()));
	}
}
