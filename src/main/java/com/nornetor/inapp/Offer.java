/*
 * Describes an offer named by a product id with two price elements, plus hooks that subclasses
 * override to decide whether it is available, shown or purchasable, and to persist state.
 */
package com.nornetor.inapp;

import com.nornetor.engine.naming.Named;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.aj.text.ElementCounter;

public class Offer implements Named {
    private final String productId;
    private final ElementCounter primaryPrice;
    private final ElementCounter secondaryPrice;
    
    public Offer(String pid, ElementCounter primary, ElementCounter secondary) {productId = pid; primaryPrice = primary; secondaryPrice = secondary;}
    @Override public final String getName() {return productId;}
    public final ElementCounter getPrimaryPrice() {return primaryPrice;}
    public final ElementCounter getSecondaryPrice() {return secondaryPrice;}
    /**
     * Index 1 selects the primary price, and every other index, including 0 and negatives, yields
     * the secondary one.
     */
    public final ElementCounter getPrice(int index) {
        if (index == 1)
            return getPrimaryPrice();
        return getSecondaryPrice();
    }
    protected boolean isAvailable(Price price, PurchaseManager pm) {return true;}
    protected boolean canShow(Price price, PurchaseManager pm) {return true;}
    /**
     * Unless overridden, purchase is allowed exactly when the manager reports the product as
     * supported.
     */
    protected boolean canPurchase(Product product, Price price, PurchaseManager pm) {return pm.isSupported(product);}
    public void loadState(PropertySet c) {}
    public void saveState(PropertySet c) {}
}
