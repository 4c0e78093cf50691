/*
 * Stand-in for outside code: Google Mobile Ads SDK (com.google.android.gms.ads), under the member
 * names that com.nornetor.android.ads.admob calls. A plain ad-service stand-in: a load succeeds with
 * a blank ad, showing one calls the opened and closed callbacks at once; no ad is served.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize a = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in dp. */
    public int a() {
        return width;
    }

    /** Height in dp. */
    public int b() {
        return height;
    }
}
