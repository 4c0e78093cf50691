/*
 * Named column slot that keeps a lazily created list of Lookup dictionaries and resolves a value
 * to a name, or a name to a value, by asking each dictionary in insertion order, where the first
 * hit wins. With no dictionaries it answers null or -1.
 */
package com.nornetor.d.grid;

import com.nornetor.arrays.ObjectArray;

public class ValueSlot {

	private ObjectArray entries;
	public final String label;
	public final int key;
	/**
	 * Largest getCount among the added dictionaries; starts at 0.
	 */
	private int maxKey = 0;
	
	
	public ValueSlot(final int key, final String label) {
		this.key = key;
		this.label = label;
	}
	
	public void add(final Lookup d) {
		if (entries == null) {
			entries = new ObjectArray(4, 8);
		}
		entries.add(d);
		final int e = d.getCount();
		if (e > maxKey) {
			maxKey = e;
		}
	}
	
	public String findName(final int value) {
		if (entries != null) {
			String name;
			for (int i = 0, e = entries.getSize(); i < e; i++) {
				name = ((Lookup) entries.elementAt(i)).getText(value);
				if (name != null) {
					return name;
				}
			}
		}
		return null;
	}
	
	public int findValue(final String name) {
		if (entries != null) {
			int v;
			for (int i = 0, e = entries.getSize(); i < e; i++) {
				v = ((Lookup) entries.elementAt(i)).indexOf(name);
				if (v != -1) {
					return v;
				}
			}
		}
		return -1;
	}
}
