/*
 * Builds the price label element for one price of a product. The price's own source element is
 * used first. Otherwise the label comes from the currency offer named by the price: rewarded video
 * gets a name element, and a positive tier becomes either the bare tier or a formatted string with
 * the offer's price. If neither gives a label, a generic name element is used, so getItemIcon
 * never returns null.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.inapp.Offer;
import com.nornetor.inapp.Price;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.inapp.PurchaseState;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.aj.text.NameElement;

public abstract class ProductIcons extends PurchaseState {

    private static ElementCounter buildItemIcon(PurchaseManager purchaser, Product item, Price price, 
        StringTable table, boolean includeCurrencyName) {
        ElementCounter result = null;
        String currencyId = price.getName();
        // No currency name, no matching offer, or a tier of 0 or less all give null here, which
        // the caller replaces with the generic label.
        if (currencyId != null) {
            ProductStore items = purchaser.getProductTable();
            Offer source = items.findOffer(currencyId);
            if (source != null) {
                boolean isVideo = source.getName().equals("REWARDED_VIDEO");
                if (isVideo) {
                    result = new NameElement(table, 2002875510);
                } else {
                    int priceCost = price.getTier();
                    if (priceCost > 0) {
                        if (!includeCurrencyName) {
                            // Tier 5 without the currency name gives the literal "5".
                            result = new LiteralElement(Integer.toString(priceCost));
                        } else {
                            String strf = table.getDescription(1886546275);
                            // The format string gets the tier and the offer's price for that tier
                            // as its two arguments.
                            String content = StringUtils.format(strf, new Object[] { new Integer(priceCost), source.getPrice(priceCost) });
                            result = new LiteralElement(content);
                        }
                    }
                } //if (regular currency)
            }
        }
        return result;
    } //buildItemIcon
    
    public static ElementCounter getItemIcon(PurchaseManager purchaser, Product item, int priceIndex, 
            StringTable table, boolean includeCurrencyName) {
        Price price = item.getPriceAt(priceIndex);
        ElementCounter result = price.getSource();
        if (result == null) {
            result = buildItemIcon(purchaser, item, price, table, includeCurrencyName);
            if (result == null) {
                //no price text could be built, so fall back to a generic one
                result = new NameElement(table, 1886745392);
            }
        }
        return result;
    } //getItemIcon
    
    
    public static ElementCounter getItemIconAuto(PurchaseManager purchaser, Product item, int priceIndex, StringTable table) {
        // Whether the currency name is included comes from the product table's
        // IAC_PRICES_INCLUDE_CURRENCY_NAME property.
        boolean includeCurrencyName = purchaser.getProductTable().getProperties().getBoolean("IAC_PRICES_INCLUDE_CURRENCY_NAME");
        return getItemIcon(purchaser, item, priceIndex, table, includeCurrencyName);
    } //getItemIconAuto

} //ProductIcons
