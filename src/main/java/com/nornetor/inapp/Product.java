/*
 * Models one in-app product: its offer elements, title, attached prices, an optional save filter
 * and a purchase state with purchased and held unit counts. State codes 0 to 2 map to STATE_NAMES.
 * The state and counters are persisted either as a binary record through writeState and readState,
 * or as named properties through saveState and loadState. Each pair must agree on field order or
 * key format.
 */
package com.nornetor.inapp;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.PersistentState;
import com.nornetor.engine.core.StateCondition;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.node.Node;
import com.nornetor.engine.persist.Persistable;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.aj.text.ElementCounter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Product extends Node implements Persistable {
    private String title;
    private StateCondition filter;
    private ElementCounter primaryOffer;
    private ElementCounter secondaryOffer;
    private ElementCounter defaultOffer;
    private ElementCounter tertiaryOffer;
    private ElementCounter quaternaryOffer;
    private String category;
    private int state;
    private int unitsPurchased;
    /**
     * Number of units currently held.
     */
    private int unitsHeld;
    
    private final ObjectArray prices = new ObjectArray(1, 2);
    private int ordinal = 1;
    private int purchaseId = -1;
    
    public Product(String productCode, ElementCounter primary, ElementCounter secondary, ElementCounter def, ElementCounter third, int flags) {
        // Each instance passes the current value of a static counter shared by all products to the
        // Node constructor and advances it, so consecutive products get consecutive values.
        super(null, 1700, nextOrdinal++);
        setLabel(productCode);
        primaryOffer = primary;
        secondaryOffer = secondary;
        defaultOffer = def;
        tertiaryOffer = third;
        // State is set to 0 before the caller's flags are added, so state 0 itself contributes no
        // flag.
        setState(0);
        addFlags(flags);
    }
    // A tertiary key of 589505315 means the product has no tertiary offer.
    public Product(String productCode, StringTable st, int primaryKey, int secondaryKey, int defaultKey, int tertiaryKey, int flags) {
        this(productCode, new NameElement(st, primaryKey), new NameElement(st, secondaryKey), new NameElement(st, defaultKey), tertiaryKey != 589505315 ? new NameElement(st, tertiaryKey) : null, flags);
    }
    
    public final String getProductId() {return getName();}
    public final void setTitle(String title) {this.title = title;}
    /**
     * Falls back to the product id when no title has been set.
     */
    public final String getDisplayTitle() {String title = this.title; return title != null ?title : getProductId();}
    public final String getRawTitle() {return title;}
    public final ElementCounter getPrimaryOffer() {return primaryOffer;}
    public final ElementCounter getSecondaryOffer() {return secondaryOffer;}
    public final ElementCounter getOfferFor(StringTable st) {
        return defaultOffer;
    }
    public final ElementCounter getTertiaryOffer() {return tertiaryOffer;}
    public final ElementCounter getQuaternaryOffer() {return quaternaryOffer;}
    
    public void addPrice(Price p) {prices.add(p);}
    public final Price getPriceAt(int index) {return (Price)prices.elementAt(index);} 
    public final int getPriceCount() {return prices.getSize();}
    /**
     * A linear scan returns the first price whose name equals name, or null if none does; a null
     * name throws NullPointerException.
     */
    public Price findPriceByName(String name) {
        int n = getPriceCount();
        for (int i = 0; i < n; ++i) {
            Price p = getPriceAt(i);
            if (name.equals(p.getName()))
                return p;
        }
        return null;
    }
    public final Price getDefaultPrice() {return findPriceByName("IAC_DEFAULT");}

    protected boolean appliesTo(PersistentState ps) {return filter != null ?filter.canSave(ps) : true;}

    /**
     * State 2 also adds flag 128, and nothing in this class removes it, so the flag stays if the
     * state later returns to 0.
     */
    public void setState(int s) {state = s; if (s == 2) addFlags(128);}
    public final int getStateCode() {return state;}

    // Persisted names of the purchase states, indexed by state code.
    private static final String[] STATE_NAMES = {"UNPURCHASED", "PURCHASING", "PURCHASED"};

    /**
     * Throws ArrayIndexOutOfBoundsException for codes outside 0 to 2.
     */
    static String stateName(int s) {return STATE_NAMES[s];}
    /**
     * Unrecognised names fall back to 0, so for example PURCHASED gives 2 and an unknown string
     * gives 0.
     */
    static int stateIndex(String s) {int s_ = StringUtils.indexOf(STATE_NAMES, s); return s_ == -1 ? 0 : s_;}
    /**
     * Done means either the purchased state or flag 256, which is set independently of the state.
     */
    public boolean isDone() {return state == 2 || hasFlag(256);}
    
    private static int nextOrdinal;
    
    public void setPurchaseId(int id) {purchaseId = id;}
    public final int getPurchaseId() {return purchaseId;}
    public final int getOrdinal() {return ordinal;}
    public void setPurchasedUnits(int n) {unitsPurchased = n;}
    public final int getPurchasedUnits() {return unitsPurchased;}
    public void setHeldUnits(int n) {unitsHeld = n;}
    public final int getHeldUnits() {return unitsHeld;}
    public boolean isValid() {return unitsPurchased >= 0 && unitsHeld >= 0;}

    @Override
    public void writeState(DataOutput to) throws IOException {
        // The record is a leading 1, then state, purchased units and held units, each a 4-byte
        // int, and readState must read them in this exact order.
        to.writeInt(1);
        to.writeInt(state);
        to.writeInt(unitsPurchased);
        to.writeInt(unitsHeld);
    }

    @Override
    public void readState(DataInput from) throws IOException {
        // The leading int is read and discarded; state goes through setState, so flag 128 is
        // restored for state 2.
        from.readInt();
        setState(from.readInt());
        unitsPurchased = from.readInt();
        unitsHeld = from.readInt();
    }

    public void saveState(PropertySet s) {
        // Each key is a field name qualified by PRODUCT joined with the product id, built the same
        // way in loadState.
        String pid = PropertyHelper.joinUnderscore("PRODUCT", getProductId());
        s.set(PropertyHelper.qualify("STATE", pid), Product.stateName(state));
        s.setInt(PropertyHelper.qualify("NUM_UNITS_PURCHASED", pid), unitsPurchased);
        s.setInt(PropertyHelper.qualify("NUM_UNITS_HELD", pid), unitsHeld);
    }

    public void loadState(PropertySet s) {
        String pid = PropertyHelper.joinUnderscore("PRODUCT", getProductId());
        // Missing keys leave current values untouched: state is kept when no string is stored, and
        // the counts default to their present values.
        String st = s.getString(PropertyHelper.qualify("STATE", pid));
        if (st != null)
            setState(Product.stateIndex(st));
        unitsPurchased = s.getIntOr(PropertyHelper.qualify("NUM_UNITS_PURCHASED", pid), unitsPurchased);
        unitsHeld = s.getIntOr(PropertyHelper.qualify("NUM_UNITS_HELD", pid), unitsHeld);
    }

    public final String getCategory() {return category;}
    
    public final boolean isOwned() {return hasFlag(16);}
    /**
     * Replaces any earlier condition rather than adding one and returns this for chaining;
     * appliesTo treats a null filter as always applicable.
     */
    public Product addRule(StateCondition condition) {this.filter = condition; return this;}
    public final StateCondition getFilter() {return filter;}
}
