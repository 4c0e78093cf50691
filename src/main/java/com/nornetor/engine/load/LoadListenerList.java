package com.nornetor.engine.load;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;

/**
 * Several LoadListeners that stand as one: a change goes ahead only when every listener allows
 * it, and each listener is told of it, in the order they were added.
 */
public class LoadListenerList implements LoadListener {

	private final ObjectArray listeners;

	public LoadListenerList(int size, int padSize) {
		listeners = new ObjectArray(size, padSize);
	}

	public final void add(LoadListener listener) {
		listeners.add(listener);
	}

	public final boolean remove(LoadListener listener) {
		return listeners.remove(listener);
	}

	public final boolean contains(LoadListener listener) {
		return listeners.contains(listener);
	}

	public final int size() {
		return listeners.getSize();
	}

	public final LoadListener get(int index) {
		return (LoadListener) listeners.elementAt(index);
	}

	public boolean canChange(LoadContext context, int oldState, int newState) {
		int count = listeners.getSize();
		for (int i = 0; i < count; i++) {
			if (!get(i).canChange(context, oldState, newState))
				return false;
		}
		return true;
	}

	public void onChanged(LoadContext context, int oldState, int newState) {
		int count = listeners.getSize();
		for (int i = 0; i < count; i++) {
			get(i).onChanged(context, oldState, newState);
		}
	}
}
