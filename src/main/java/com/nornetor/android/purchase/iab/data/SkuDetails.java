package com.nornetor.android.purchase.iab.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of one product as the billing service lists them.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        price = o.optString("price");
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
}
