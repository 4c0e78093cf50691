/*
 * An offer backed by a held unit count: it is shown only when a price's tier fits within the
 * units, purchases go through the manager's tryPurchase, and the count is saved under a key built
 * from the offer name.
 */
package com.nornetor.inapp;

import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertySet;

public class UnitOffer extends Offer {
    private int units;

    public final int getUnits() {return units;}
    protected void removeUnits(PurchaseManager pm, int numUnits) {
        // Adds numUnits, so negative values subtract; the result is clamped at 0 and the manager
        // is flagged for a pending restore.
        units += numUnits;
        if (units < 0)
            units = 0;
        pm.setPendingRestore(true);
    }
    public void addUnits(PurchaseManager pm, int numUnits) {removeUnits(pm, numUnits);}
    protected boolean trySpendUnits(PurchaseManager pm, int amt) {
        // With 10 units, spending 4 leaves 6 and returns true, while spending 11 changes nothing
        // and returns false.
        if (amt <= units) {
            removeUnits(pm, -amt);
            return true;
        }
        return false;
    }
    @Override
    public void saveState(PropertySet c) {
        c.setInt(PropertyHelper.qualify("NUM_UNITS_HELD", PropertyHelper.joinUnderscore("CURRENCY", getName())), units);
    }

    public final int getMaxUnits() {return 9999999;}

    @Override
    public void loadState(PropertySet c) {
        // Keeps the current count when no value is stored.
        units = c.getIntOr(PropertyHelper.qualify("NUM_UNITS_HELD", PropertyHelper.joinUnderscore("CURRENCY", getName())), units);
    }

    @Override
    protected boolean canShow(Price price, PurchaseManager pm) {return price.getTier() <= getUnits();}
    @Override
    protected boolean canPurchase(Product product, Price price, PurchaseManager pm) {return pm.tryPurchase(product, price);}
    protected UnitOffer() {
        super(null, null, null);
    }

}
