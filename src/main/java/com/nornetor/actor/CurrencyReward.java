/*
 * A reactive target that, when it times out, credits a configured number of units of a named
 * currency through the purchase manager, then runs a hit query and a slot request. The currency id
 * and unit count come first from the sprite's layer properties, with IAC_DEFAULT and 1 as
 * defaults, and readProperties can override them. writeProperties saves each value only when it
 * differs from its default, so default values are stored as absent keys.
 */
package com.nornetor.actor;

import com.nornetor.inapp.PurchaseManager;
import com.nornetor.inapp.UnitOffer;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.SceneNode;

public class CurrencyReward extends ReactiveTarget {

    private final PurchaseManager bank;
    private String currencyId;
    private int units;

    public CurrencyReward(GameEntityFactory d, int i, int j, SpriteState sprite, PurchaseManager bank, SceneNode m) {
        super(d, i, j, sprite, m);
        this.bank = bank;

        // These defaults apply when the sprite has no layer.
        String b1 = "IAC_DEFAULT";
        int c1 = 1;

        PropertyReader props = sprite.getLayer();
        if (props != null) {
            b1 = PropertyHelper.getStringOr(props, "currencyID",
                    "IAC_DEFAULT");
            c1 = PropertyHelper.getIntOr(props, "currencyNumUnits", 1);
        }

        setCurrencyId(b1);
        setUnits(c1);
    }

    public CurrencyReward(CurrencyReward cr1) {
        super(cr1);

        bank = cr1.bank;
        currencyId = cr1.currencyId;
        units = cr1.units;
    }

    @Override
    public Object copy() {
        return new CurrencyReward(this);
    }

    protected void setCurrencyId(String b1) {
        currencyId = b1;
    }

    protected void setUnits(int c) {
        units = c;
    }

    @Override
    protected void onTimedOut() {
        if (bank != null) {
            // The offer is looked up by currency id on each timeout. If no manager was given or no
            // offer matches, nothing is credited, but the hit query and the request still run.
            UnitOffer b1 = (UnitOffer) bank.getProductTable().findOffer(currencyId);
            if (b1 != null)
                b1.addUnits(bank, units);
        }
        getBody().findHitAt(this, null, getBounds().getWidth(),
        20012, 0, 1, null);

        getAttachedSlot().requestById(0, 2, false, null);
    }

    @Override
    public void writeProperties(PropertyAccessor b) {
        super.writeProperties(b);
        if (!"IAC_DEFAULT".equals(currencyId)) {
            PropertyHelper.setString(b, "currencyID", currencyId);
        }
        int c = units;
        if (c != 1) {
            PropertyHelper.setString(b, "currencyNumUnits",
            Integer.toString(c));
        }
    }

    @Override
    public void readProperties(PropertyReader reader) {
        super.readProperties(reader);
        String s = PropertyHelper.getString(reader, "currencyID");
        if (s != null) {
            setCurrencyId(s);
        }
        s = PropertyHelper.getString(reader, "currencyNumUnits");
        if (s != null) {
            // A value that is not an integer makes parseInt throw NumberFormatException.
            setUnits(Integer.parseInt(s));
        }
    }

}
