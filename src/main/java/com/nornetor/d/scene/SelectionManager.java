package com.nornetor.d.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;

/**
 * Keeps a list of scene nodes as a selection group by listening to their state changes; states 2
 * and 3 count as selected. When an item becomes selected, every other selected item is cleared
 * unless mode is 2. Mode 1 also selects the first item added and, through canChange, refuses to
 * deselect the last selected item. activeCount and anchorIndex are kept up to date only from
 * onChanged.
 */
public class SelectionManager implements LoadListener {
	
	/**
	 * Starts at -1. Afterwards it is the index of the last item whose change arrived outside a
	 * bulk deselect.
	 */
	private int anchorIndex;
	private int activeCount;
	/**
	 * True while onChanged clears other items, so change notices raised by that loop leave the
	 * anchor unchanged.
	 */
	private boolean updating;

	private final int mode;

	private ObjectArray items;

	public SelectionManager(int mode, int minSize, int padSize) {
		this.mode = mode;
		items = new ObjectArray(minSize, padSize);
		setAnchorIndex(-0x1);
	}

	public final int getMode() {
		return mode;
	}

	public void add(SceneNode node) {
		items.add(node);
		// Registers this manager as the node's state listener. Example: in mode 1 the first add
		// makes size 1, so item 0 is set to state 3.
		node.onAction(this);
		if (mode == 0x1) {
			if (size() == 0x1) {
				setSelected(0x0, true);
			}
		}
	}

	public final boolean isSelected(int index) {
		return isActiveState(getItem(index).getState());
	}

	public void setSelected(int index, boolean flag) {
		SceneNode node = getItem(index);
		// Writes only when the selected-ness differs: selecting sets 3 and deselecting sets 0, so
		// an item already in state 2 is not moved to 3.
		if (flag != isActiveState(node.getState())) {
			if (flag) {
				node.setState(0x3);
			} else {
				node.setState(0x0);
			}
		}
	}

	@Override
	public boolean canChange(LoadContext context, int oldState, int newState) {
		// In mode 1 a selected item may be deselected only while more than one item is selected.
		return (mode != 0x1
				|| (isActiveState(newState) || !isActiveState(oldState) || (activeCount > 0x1)));
	}

	@Override
	public void onChanged(LoadContext context, int oldState, int newState) {
		SceneNode source = (SceneNode) context;
		int pos = indexOf(source);
		// Changes from nodes not in the list, or with identical old and new state, are ignored.
		if (pos != -0x1 && oldState != newState) {
			boolean isActive = isActiveState(newState);
			if (!updating)
				setAnchorIndex(pos);
			// Only moves into and out of the selected states (2 and 3) are counted.
			if (isActive && !isActiveState(oldState)) {
				activeCount++;
			} else if (!isActive && isActiveState(oldState)) {
				activeCount--;
			}
			// All modes except 2 are exclusive: the newly selected item at pos stays, and every
			// other selected item is set to state 0 through setSelected.
			if ((isActive) && (mode != 0x2)) {
				int cLimit = size();
				updating = true;
				for (int i = 0x0; i < cLimit; i++) {
					if (i != pos) {
						if (isSelected(i))
							setSelected(i, false);
					}
				}
				updating = false;
			}
		}
	}

	public void setAnchorIndex(int anchorIndex) {
		this.anchorIndex = anchorIndex;
	}

	public final int size() {
		return items.getSize();
	}

	public void removeAt(int pos) {
		((SceneNode) items.take(pos)).removeStateListener(this);
	}

	public final SceneNode getItem(int i) {
		return (SceneNode) items.elementAt(i);
	}

	public final int indexOf(SceneNode target) {
		return items.indexOfFrom(target, 0x0);
	}
	protected static boolean isActiveState(final int state) {
		return (state == 0x2)||(state == 0x3);
	}
}
