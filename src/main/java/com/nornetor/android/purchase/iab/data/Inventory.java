package com.nornetor.android.purchase.iab.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an in-app billing inventory: the SKU details and the purchases,
 * both keyed by SKU.
 */
public class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * Returns the details for a SKU, or null if it is not in the cache.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * Returns the purchase for a SKU, or null if there is none.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /**
     * Returns whether there is a purchase for the SKU.
     */
    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }


    /**
     * Returns the SKUs of the purchases of the given item type.
     */
    List<String> getSkusByType(String type) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            if(p.getItemType().equals(type)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
