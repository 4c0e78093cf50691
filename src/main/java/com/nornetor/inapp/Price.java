/*
 * Holds a named price with a fixed integer tier and an optional source element that stays null
 * until setSource is called.
 */
package com.nornetor.inapp;

import com.nornetor.d.aj.text.ElementCounter;

public class Price {
    private ElementCounter source;
    private String name;
    private final int tier;

    public Price(String label, int price) {name = label; tier = price;}
    /**
     * The no-argument form yields the NATIVE price with tier 0.
     */
    public Price() {this("NATIVE", 0);}

    public final String getName() {return name;}
    public final int getTier() {return tier;}
    public void setSource(ElementCounter source) {this.source = source;}
    public final ElementCounter getSource() {return source;}
    public final boolean isNative() {return name.equals("NATIVE");}
}
