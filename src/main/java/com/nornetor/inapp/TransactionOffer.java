/*
 * An offer whose availability comes from the advert manager and whose purchase opens a modal, then
 * finishes when that modal's visibility changes.
 */
package com.nornetor.inapp;

import com.nornetor.ads.VisibilityListener;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;

public class TransactionOffer extends Offer implements VisibilityListener {
    private GameEngine context;
    private Product pendingProduct;

    @Override
    protected boolean isAvailable(Price price, PurchaseManager pm) {
        return context.getAdvertManager().tryShowAdvert(1610, 555, 0);
    }

    @Override
    protected boolean canShow(Price price, PurchaseManager pm) {return true;}
    @Override
    protected boolean canPurchase(Product product, Price price, PurchaseManager pm) {
        AppScreen as = context.getBaseScene().getTopScene();
        // Refuses while the top scene has a pending request; otherwise it stores the product for
        // onVisibilityChanged and opens modal 555.
        if (as.hasPendingRequest())
            return false;
        pendingProduct = product;
        as.openModal(555);
        return true;
    }
    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only the first change after canPurchase acts: becoming visible posts a transaction with
        // result 0 and a fresh id, becoming hidden posts the item with 1, and the product is then
        // cleared.
        if (pendingProduct != null) {
            PurchaseManager pm = context.getPurchases();
            if (visible)
                pm.postTransaction(pendingProduct, 0, System.currentTimeMillis(), pm.newTransactionId(), null);
            else
                pm.postItem(pendingProduct, 1);
            pendingProduct = null;
        }
    }

    protected TransactionOffer() {super(null, null, null);}
}
