/*
 * Keeps a catalogue of products and the offers that price them. reset writes configuration
 * defaults, runs onInit, replaces the product list, and then builds one product per listed code
 * through createProduct. Each product is registered with addProduct. The offer list survives
 * reset, and offers must be added before products, because addProduct prices each product against
 * the offers present at that moment.
 */
package com.nornetor.inapp;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.listeners.Recyclable;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.d.properties.PropertyOwner;
import com.nornetor.d.properties.PropertySet;

public abstract class ProductStore implements Recyclable, PropertyOwner {
    private ObjectArray productList;
    private ObjectArray offerList = new ObjectArray(1, 2);
    private int revision;
    private final ObjectArray priceList;
    private final String prefix;
    private final int appType;
    private final int defaultCategory;
    private final PropertySet config = new PropertySet(8);
    private final GameEngine context;
    
    public ProductStore(GameEngine context, String prefix, int appType, ObjectArray priceList, int dc) {
        this.context = context;
        this.prefix = prefix;
        this.appType = appType;
        this.priceList = priceList;
        defaultCategory = dc;
    }
    
    @Override
    public void reset() {
        // Configuration is written first, then onInit runs, and only then is a fresh product list
        // created, so products from before the reset are dropped.
        writeConfig(config);
        onInit(context);
        productList = new ObjectArray(4, 4);
        loadPriceList(context);
    }

    public final boolean isLoaded() {return productList != null;}
    /**
     * Runs reset only while the product list is still null, so later calls do nothing.
     */
    public final void load() {if (!isLoaded()) reset();}

    protected final int getDefaultCategory() {return defaultCategory;}
    @Override public final PropertySet getProperties() {return config;}
    public static String joinKey(String base, String ext) {return base + "_" + ext;}
    /**
     * Returns the integer after the last underscore, or Integer.MIN_VALUE when there is none or it
     * does not parse: LEVEL_12 gives 12, LEVEL_ and LEVEL give MIN_VALUE, and A_-3 gives -3.
     */
    public static int parseSuffixNumber(String name) {
        final int length = name.length();
        int lastUnderscore = name.lastIndexOf('_');
        if (lastUnderscore == -1 || lastUnderscore >= length - 1)
            return Integer.MIN_VALUE;
        String suffix = name.substring(lastUnderscore + 1);
        try {
            return Integer.valueOf(suffix);
        }
        catch (NumberFormatException e) {return Integer.MIN_VALUE;}
    }
    public abstract Product createProduct(GameEngine context, String s);
    
    protected void writeConfig(PropertySet c) {
        c.setInt("PURCHASE_APP_TYPE", appType);
        c.setBoolean("HIDE_REDUNDANT", false);
        c.setBoolean("IAC_PRICES_INCLUDE_CURRENCY_NAME", true);
    }
    
    protected void loadPriceList(GameEngine context) {
        // A null list adds no products; each code is passed to createProduct, and registerProduct
        // skips a null result.
        if (priceList != null) {
            final int n = priceList.getSize();
            for (int i = 0; i < n; ++i) {
                registerProduct(createProduct(context, (String)priceList.elementAt(i)));
            }
        }
    }
    
    
    public final int getProductCount() {return productList.getSize();}
    final int getRevision() {return revision;}
    public void addProduct(Product product) {
        // A prefix-based title is applied only when the product has no title of its own and a
        // prefix was configured.
        if (product.getRawTitle() == null)
            if (prefix != null)
                product.setTitle(prefix + product.getProductId());
        productList.add(product);
        // Products carrying flag 512 are added without bumping the revision counter.
        if (!product.hasFlag(512))
            ++revision;
        // Every non-native offer that prices this product adds its own price.
        final int n = getOfferCount();
        for (int i = 0; i < n; ++i) {
            Offer o = getOffer(i);
            if (!o.getName().equals("NATIVE")) {
                // The base priceFor returns 0, so prices appear only when a subclass overrides it;
                // each positive result clears flag 16 and adds a Price named after the offer, with
                // the amount as its tier.
                int price = priceFor(product.getProductId(), o);
                if (price > 0) {
                    product.removeFlags(16);
                    product.addPrice(new Price(o.getName(), price));
                }
            }
        }
        // A product left with no prices at all gets the NATIVE price of tier 0.
        if (product.getPriceCount() == 0)
            product.addPrice(new Price());
    }
    public void registerProduct(Product product) {
        if (product != null)
            addProduct(product);
    }

    public Product getProduct(int index) {return (Product)productList.elementAt(index);}
    public final Product findProductOrDefault(String name, int def) {return (Product)NameSearch.findNameIn(productList, name, def);}
    public final Product findProduct(String name) {return findProductOrDefault(name, 0);}
    public void collectProducts(String match, int startPosition, ObjectArray list) {NameSearch.collectNamed(productList, match, startPosition, list);}
    public final Product findProductByName(String name) {
        int n = productList.getSize();
        for (int i = 0; i < n; ++i) {
            Product p = (Product)productList.elementAt(i);
            // Matches the display title, which is the product id when no title is set.
            if (name.equals(p.getDisplayTitle()))
                return p;
        }
        return null;
    }
    public final boolean isProductDone(String pid) {Product p = findProductOrDefault(pid, 0); return p == null ? false : p.isDone();}
    
    public void addOffer(Offer offer) {offerList.add(offer);}
    public final int getOfferCount() {return offerList.getSize();}
    public final Offer getOffer(int index) {return (Offer)offerList.elementAt(index);}
    public final Offer findOffer(String offer) {return (Offer)NameSearch.findNameIn(offerList, offer, 0);}
    protected int priceFor(String productId, Offer o) {return 0;}
    
    void resetProducts(boolean ownedOnly) {
        final int n = productList.getSize();
        for (int i = 0; i < n; ++i) {
            Product p = (Product)productList.elementAt(i);
            // With ownedOnly false, every product returns to state 0; otherwise only those with
            // flag 16 do.
            if (!ownedOnly || p.isOwned())
                p.setState(0);
        }
    }
    protected void onInit(GameEngine context) {
    }

}
