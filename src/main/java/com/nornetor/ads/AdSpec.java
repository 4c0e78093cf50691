/*
 * Holds an ad unit's id, optional name, count and rate, as passed to AdManager.addUnits.
 */
package com.nornetor.ads;

import com.nornetor.d.grid.PairSet;

public class AdSpec {
	private final int id;
	private String name;
	private int count;
	private float rate;

	public AdSpec(int id, String name, int count, float rate) {
		this.id = id;
		this.name = name;
		this.count = count;
		this.rate = rate;
	}

	public AdSpec(int id, int count, float rate) {
		this(id, null, count, rate);
	}

	public static AdSpec[] fromList(PairSet adIds) {
		// Null or empty input gives a null array rather than an empty one; otherwise each entry's
		// first value becomes an id with count 3 and rate 0.25.
		int n, count = adIds == null ? 0 : adIds.getCount();
		AdSpec[] spec = count == 0 ? null : new AdSpec[count];
		for (n = 0; n < count; n++) {
			spec[n] = new AdSpec(adIds.firstOf(n), 3, 0.25f);
		}
		return spec;
	}
	
	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final int getCount() {
		return count;
	}

	public final float getRate() {
		return rate;
	}
}
