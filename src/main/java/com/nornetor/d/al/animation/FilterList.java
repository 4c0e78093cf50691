/*
 * Chains Filter objects held in an ObjectArray: an index passes only if every member accepts it,
 * and a node with a category yields 1 when any member counts non-zero, else 0.
 */
package com.nornetor.d.al.animation;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.scene.SceneNode;

public class FilterList extends ObjectArray implements Filter {

	
	public FilterList(final int capacity, final int grow) {
		super(capacity, grow);
	}
	
	@Override
	public boolean acceptsIndex(final int index) {
		// An empty list accepts every index.
		for (int i = 0, e = getSize(); i < e; i++) {
			if (!((Filter) elementAt(i)).acceptsIndex(index)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public int countAccepts(final SceneNode node, final int category) {
		int result = 0;
		// every filter is asked, even after one has accepted
		for (int i = 0, count = getSize(); i < count; i++) {
			if (((Filter) elementAt(i)).countAccepts(node, category) != 0) {
				result = 1;
			}
		}
		return result;
	}
}
