package com.nornetor.actor;

import com.nornetor.arrays.ObjectArray;

/**
 * This list contains all the elements which comprise a {@link MeterNode}
 */
public abstract class ElementGroup
{
	private final MeterElement[] elements;

	public ElementGroup(MeterElement[] elements) {
		// The array is kept as given. An index outside it throws ArrayIndexOutOfBoundsException.
		this.elements = elements;
	}

	public final int size() {
		return elements.length;
	}

	public final MeterElement getElement(int i) {
		return elements[i];
	}

	public String[][] getTags() {
		return null;
	}

	public final void addTags(int gender, int index, ObjectArray tags) {
		int n = size();
		for (int i = 0; i < n; i++) {
			MeterElement elem = getElement(i);
			// Only the names of elements whose flags match the mask under the match code are added.
			if (elem.testFlags(gender, index))
				tags.addNonNull(elem.getName());
		}
	}
}
