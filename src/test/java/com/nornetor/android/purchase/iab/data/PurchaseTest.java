/*
 * Tests the billing data classes. Purchase reads its fields from the JSON string it is given.
 * Inventory stores purchases and product details by SKU. IabResult and
 * BillingHelper.getResponseDesc turn response codes into messages.
 */
package com.nornetor.android.purchase.iab.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Purchases and product details as the billing service reports them, kept in the inventory. */
public class PurchaseTest
{
	@Test
	public void purchaseDataIsReadFromItsJson() throws Exception
	{
		Purchase p = new Purchase("inapp", "{\"orderId\":\"GPA.1\",\"productId\":\"no_ads\",\"purchaseTime\":1500000000000,"
				+ "\"purchaseState\":0,\"developerPayload\":\"x\",\"purchaseToken\":\"tok\"}", "sig");
		assertEquals("no_ads", p.getSku());
		assertEquals("GPA.1", p.getOrderId());
		assertEquals(1500000000000L, p.getPurchaseTime());
		assertEquals("tok", p.getToken());
		// With no purchaseToken key, the token is read from a token key instead.
		assertEquals("t2", new Purchase("inapp", "{\"productId\":\"a\",\"token\":\"t2\"}", null).getToken());
	}

	@Test
	public void inventoryIsKeyedBySku() throws Exception
	{
		Inventory inv = new Inventory();
		inv.addPurchase(new Purchase("inapp", "{\"productId\":\"coins\"}", "s"));
		inv.addPurchase(new Purchase("subs", "{\"productId\":\"vip\"}", "s"));
		inv.addSkuDetails(new SkuDetails("{\"productId\":\"coins\",\"price\":\"$0.99\"}"));
		assertTrue(inv.hasPurchase("coins"));
		assertFalse(inv.hasPurchase("gems"));
		assertNull(inv.getPurchase("gems"));
		assertEquals("$0.99", inv.getSkuDetails("coins").getPrice());
		// Only the inapp purchase is listed for that type; the subs purchase is kept apart.
		assertEquals(Arrays.asList("coins"), inv.getSkusByType("inapp"));
	}

	@Test
	public void resultsDescribeServiceAndHelperCodes()
	{
		assertTrue(new IabResult(0, null).isSuccess());
		// A blank message is replaced by the code's description, here OK for code 0.
		assertEquals("OK", new IabResult(0, " ").getMessage());
		// A non-blank message gets the description added in parentheses; code 7 reads as item
		// already owned.
		assertEquals("Bad (response: Item already owned)", new IabResult(7, "Bad").getMessage());
		assertFalse(new IabResult(7, "Bad").isSuccess());
		// Codes are formatted as code, colon, then text. Negative codes use the helper's table; a
		// code outside its table, such as -1009 or 12, falls back to an unknown text.
		assertEquals("-1003:Purchase signature verification failed", BillingHelper.getResponseDesc(-1003));
		assertEquals("-1009:Unknown IAB Helper Error", BillingHelper.getResponseDesc(-1009));
		assertEquals("12:Unknown", BillingHelper.getResponseDesc(12));
	}
}
