/*
 * Product store for the app. On init it adds a NATIVE offer after the base setup. createProduct
 * maps known product ids to Product objects with localized text, and createLevelKey builds
 * numbered level-set keys. loadPriceList adds the basic app product according to
 * PURCHASE_APP_TYPE. The id helpers map 0-based indices to 1-based key suffixes and back.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.game.ui.PageNavRule;
import com.nornetor.engine.game.ui.ScrollDownAction;
import com.nornetor.engine.game.ui.ScrollUpAction;
import com.nornetor.inapp.Offer;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.store.LocalizedStrings;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.d.aj.text.SuffixedElement;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.aj.text.NameElement;

public class StoreProducts extends ProductStore {

    /**
     * Built through currencyId, which is joinKey("currency", "video").
     */
    public static final String VIDEO_GROUP = currencyId("video");
    
    public StoreProducts(GameEngine app, String rid, int appType, ObjectArray inventory, 
    int numSlots) {
        super(app, rid, appType, inventory, numSlots);
    } //constructor
    
    /**
     * Adds the native store offer once the store is initialised.
     */
    @Override
    protected void onInit(GameEngine app) {
        super.onInit(app);
        
        addNativeStore();
    }
    
    protected void addNativeStore() {
        LiteralElement source = new LiteralElement("NATIVE");
        // The same literal element is given for both of the offer's text arguments.
        Offer offer = new Offer("NATIVE", source, source);
        addOffer(offer);
    } //addNativeStore
    
    public static String prefixedId(String prefix, String id) {
        return joinKey(prefix, id);
    }
    
    public static String indexedId(String prefix, int index) {
        // Suffixes are 1-based: index 0 yields suffix "1".
        return joinKey(prefix, Integer.toString(index + 1));
    }
    
    public static int parseIndex(String key) {
        int index = parseSuffixNumber(key);
        // Integer.MIN_VALUE from parseSuffixNumber means no numeric suffix and maps to -1.
        // Otherwise a suffix of 3 gives index 2, the inverse of indexedId.
        if (index == Integer.MIN_VALUE) {
            index = -1;
        } else {
            index--; //source index uses 1-based numeric suffix
        }
        return index;
    } //parseIndex
    
    public static String currencyId(String shortName) {
        return prefixedId("currency", shortName);
    } //currencyId
    
    @Override
    public Product createProduct(GameEngine app, String pid) {
        Product result;
        LocalizedStrings table = app.getLocalization();
        // Unknown ids return null. The last argument is 1040 for every product except the lives
        // and level-skip ones, which use 544 and each get a navigation rule.
        if (pid.equals("app_basic")) {
            result = new Product(pid, table, 1886662704, 1886597168, 1885614128, 1885417520, 1040);
        } else if (pid.equals("remove_adverts")) {
            // remove_adverts is built from explicit elements so that its third text is a name
            // element followed by a second suffix element.
            result = new Product(pid, new NameElement(table, 1886662705),
                new NameElement(table, 1886597169),
                new SuffixedElement(new NameElement(table, 1885614129), new NameElement(table, 1886741100)),
                new NameElement(table, 1885417521),
                1040);
        } else if (pid.equals("stereoscopic_3d")) {
            result = new Product(pid, table, 1886662706, 1886597170, 1885614130, 1885417522, 1040);
        } else if (pid.equals("skeleton_key_master")) {
            result = new Product(pid, table, 1886662707, 1886597171, 1885614131, 1885417523, 1040);
        } else if (pid.equals("skeleton_key_levelset")) {
            result = new Product(pid, table, 1886662708, 1886597172, 1885614132, 1885417524, 1040);
            
        } else if (pid.equals("lives_add")) {
            result = new Product(pid, table, 1886662709, 1886597173, 1885614133, 1885417525, 544)
                .addRule(new ScrollUpAction());
        } else if (pid.equals("lives_refill")) {
            result = new Product(pid, table, 1886662710, 1886597174, 1885614134, 1885417526, 544)
                .addRule(new ScrollDownAction());
        } else if (pid.equals("level_skip")) {
            result = new Product(pid, table, 1886662711, 1886597175, 1885614135, 1885417527, 544)
                .addRule(new PageNavRule());
        } else {
            result = null;
        }
        return result;
    } //createProduct

    public Product createLevelKey(GameEngine app, String userId, int index) {
        Product result;
        // Only levelset_key_open is handled. For index 2 the id gets suffix 3, and every text ends
        // in the literal "3", matching indexedId.
        if (userId.equals("levelset_key_open")) {
            LocalizedStrings table = app.getLocalization();
            LiteralElement levelName = new LiteralElement(Integer.toString(index + 1));
            SuffixedElement itemName = new SuffixedElement(new NameElement(table, FourCc.packWithIndex(1263808560, 0)), levelName);
            SuffixedElement descCondensed = new SuffixedElement(new NameElement(table, FourCc.packWithIndex(1263743024, 0)), levelName);
            SuffixedElement descFull = new SuffixedElement(new NameElement(table, FourCc.packWithIndex(1262759984, 0)), levelName);
            result = new Product(indexedId(userId, index), itemName, descCondensed, descFull, 
                null, 1040);
        } else {
            result = null;
        }
        return result;
    } //createLevelKey
    
    @Override
    protected void loadPriceList(GameEngine app) {
        super.loadPriceList(app);
        
        Product next;
        
        PropertySet options = getProperties();
        int purchaseType = options.getInt("PURCHASE_APP_TYPE");
        // Type 0 adds app_basic with flags 16, 512 and 2, type 1 adds it without extra flags, and
        // any other type adds nothing. createProduct never returns null for app_basic.
        if (purchaseType == 0) {
            next = createProduct(app, "app_basic");
            next.addFlags(16);
            next.addFlags(512);
            next.addFlags(2);
            addProduct(next);
        } else if (purchaseType == 1) {
            next = createProduct(app, "app_basic");
            addProduct(next);
        }
    } //loadPriceList
            
} //StoreProducts
