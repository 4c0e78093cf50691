package com.nornetor.ads;

import com.nornetor.engine.core.AppScreen;

/**
 * Describes a possible ad display: the ad format, an optional screen and the
 * rectangle at which the ad can be presented.
 */
public class AdDescriptor {
	private final AppScreen ad;
	public final int width, height, left, top;
	public final int format;
	/**
	 * Always 0.
	 */
	public final int reserved = 0;

	/**
	 * Creates a new descriptor.
	 * 
	 * @param fmt         Format identifier.
	 * @param ad          Screen of the ad, may be null.
	 * @param w           Width of the target region.
	 * @param h           Height of the target region.
	 * @param l           Left coordinate.
	 * @param t           Top coordinate.
	 */
	public AdDescriptor(int fmt, AppScreen ad, int w, int h, int l, int t) {
		this.format = fmt;
		this.ad = ad;
		width = w;
		height = h;
		left = l;
		top = t;
	}

	public final AppScreen getAd() {
		return ad;
	}

	/**
	 * The label is the format name followed by the screen name, or by "width:height" when there is
	 * no screen or it has no name. For example, a 1613 ad with no screen at 320x50 gives "BANNER
	 * 320:50".
	 */
	public String describe(AdManager group) {
		String s = group.formatName(format);
		String name = null;
		if (ad != null)
			name = ad.getName();
		if (name == null) {
			name = Integer.toString(width) + ":" + Integer.toString(height);
		}
		return name != null ? s + " " + name : s;
	}
}
