package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.al.a.scene.HeaderNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;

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
 * The store from the main menu: its products are each asked of the billing stand-in, which
 * refuses them, so they stay locked; restore finds nothing owned; back returns to the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	private final List<String> heard = new ArrayList<String>();

	/** The unpaid service, noting the product id of each buy request it answers. */
	private final IInAppBillingService.Unpaid billing = new IInAppBillingService.Unpaid()
	{
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String sku, String itemType)
		{
			heard.add("asked " + sku);
			return super.getPurchases(apiVersion, packageName, sku, itemType);
		}
	};

	@After
	public void unpaidAgain()
	{
		IInAppBillingService.Stub.setService(new IInAppBillingService.Unpaid());
	}

	private static BaseScene screen(GameEngine engine)
	{
		return engine.getBaseScene().getTopScene() == null ? null : engine.getBaseScene().getTopScene().getCurrentView();
	}

	/** Runs frames, with the main looper and billing's worker, until the screen is up. */
	private static void awaitScreen(GameEngine engine, int view) throws InterruptedException
	{
		for (int frame = 0; frame < 400 && (screen(engine) == null || screen(engine).getX() != view); frame++)
			frame(engine);
		assertEquals(view, screen(engine).getX());
	}

	private void awaitHeard(GameEngine engine, String what) throws InterruptedException
	{
		for (int frame = 0; frame < 300 && !heard.contains(what); frame++)
			frame(engine);
		assertTrue("heard " + heard, heard.contains(what));
	}

	private static void frame(GameEngine engine) throws InterruptedException
	{
		Thread.sleep(2);
		engine.tick();
		ShadowLooper.idleMainLooper();
	}

	/** A button's press as the screen hears it: the button goes to state 2. */
	private static void press(SceneNode button)
	{
		button.setState(2);
	}

	@Test
	public void storeAsksForEachProductAndKeepsItLocked() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
		IInAppBillingService.Stub.setService(billing);
		GameEngine engine = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get().getSession();
		engine.getPurchases().addListener(new PurchaseListener()
		{
			public void onPurchaseEvent(PurchaseEvent e)
			{
				heard.add(e.index + ":" + (e.product == null ? "" : e.product.getProductId()) + ":" + e.resultCode);
			}
		});
		awaitScreen(engine, 521);
		press(NodeUtils.findAt(screen(engine), 508, 30));
		awaitScreen(engine, 544);

		// each product row has its buy button: the first is asked for from its row, the second
		// from its product page (530), which the row's picture opens
		ObjectArray buy = new ObjectArray(4, 4);
		NodeUtils.collectAt(screen(engine), 508, 23, buy);
		assertEquals(3, buy.getSize());
		heard.clear();
		press((SceneNode) buy.elementAt(0));
		awaitHeard(engine, "3:remove_adverts:1");
		ObjectArray pictures = new ObjectArray(4, 4);
		NodeUtils.collectAt(screen(engine), 508, 24, pictures);
		press((SceneNode) pictures.elementAt(1));
		AppScreen views = engine.getBaseScene().getTopScene();
		BaseScene page = views.getViewAt(views.getViewCount() - 2);
		assertEquals(530, page.getX());
		press(NodeUtils.findAt(page, 508, 23));
		awaitHeard(engine, "3:skeleton_key_levelset:1");
		assertEquals("[asked com.teamhoncho.fmfl.remove_adverts, 3:remove_adverts:1, "
				+ "asked com.teamhoncho.fmfl.skeleton_key_levelset, 3:skeleton_key_levelset:1]", heard.toString());
		ProductStore products = engine.getPurchases().getProductTable();
		for (int i = 0; i < products.getProductCount(); i++)
			assertEquals(0, products.getProduct(i).getStateCode());
		assertFalse(products.isProductDone("remove_adverts"));
		assertFalse(engine.getAdvertManager().shouldSuppressAdverts());
		// the refused product's button shows it for sale again
		assertEquals(0, ((HeaderNode) buy.elementAt(0)).getSize());

		// restore asks what is owned: the inventory query succeeds and nothing comes back
		heard.clear();
		press(NodeUtils.findAt(screen(engine), 508, 59));
		awaitHeard(engine, "2::0");
		awaitHeard(engine, "3:skeleton_key_master:1");
		assertEquals(2, engine.getPurchases().getState());
		assertFalse(products.isProductDone("skeleton_key_master"));

		press(NodeUtils.findAt(screen(engine), 508, 7));
		awaitScreen(engine, 521);
	}

	/**
	 * By taps from the start, with the billing binding as the device's store app serves it: a card's
	 * picture opens its product page (530), whose buy is refused by the stand-in; the product stays
	 * for sale and the page stays up.
	 */
	@Test
	public void buyByTaps()
	{
		Launcher.storeApp();
		IInAppBillingService.Stub.setService(billing);
		Activity activity = MenuTest.start().get();
		GameEngine engine = Launcher.engine(activity);
		MenuTest.menu(activity, engine);
		MenuTest.tap(activity, engine, "508/81");
		assertTrue(MenuTest.tap(activity, engine, "508/30").endsWith(" 544 over 568 over 522"));
		assertTrue(MenuTest.tap(activity, engine, "508/24").endsWith(" 530 over 522"));
		heard.clear();
		assertTrue(MenuTest.tap(activity, engine, "508/23").endsWith(" 530 over 522"));
		assertEquals("[asked com.teamhoncho.fmfl.remove_adverts]", heard.toString());
		assertEquals(0, engine.getPurchases().getProductTable().findProduct("remove_adverts").getStateCode());
		assertTrue(Launcher.buttons(engine).contains("shows 0"));
	}

	/**
	 * By taps on the settings screen's store (526), whose cards are built with the menu, before its
	 * fonts: a card's product page draws; restore, a corner button, asks what is owned and finds nothing.
	 */
	@Test
	public void settingsStoreByTaps()
	{
		Launcher.storeApp();
		Activity activity = MenuTest.start().get();
		GameEngine engine = Launcher.engine(activity);
		MenuTest.menu(activity, engine);
		MenuTest.tap(activity, engine, "508/81");
		MenuTest.tap(activity, engine, "508/28");
		assertTrue(MenuTest.tap(activity, engine, "508/24").endsWith(" 526 over 516 over 530 over 522"));
		Launcher.input(activity, engine, "back");
		Launcher.settle(activity, engine);
		engine.getPurchases().addListener(e -> heard.add(e.index + ":" + e.resultCode));
		MenuTest.tap(activity, engine, "508/59");
		assertEquals("[2:0, 3:1, 3:1, 3:1]", heard.toString());
		assertEquals(2, engine.getPurchases().getState());
		assertFalse(engine.getPurchases().getProductTable().isProductDone("skeleton_key_master"));
	}
}
