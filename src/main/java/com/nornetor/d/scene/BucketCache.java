/*
 * Groups scene nodes into lists keyed by a (kind, Y) pair. items holds the keys and buckets holds
 * the node lists, and a key's index in items is the index of its list in buckets. dispose disposes
 * each list and nulls both fields, so the cache must not be used afterwards.
 */
package com.nornetor.d.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.DisposeUtil;

public class BucketCache implements Disposable {
	
	private PairSet items = new PairSet(16, 16);
	
	/**
	 * Always 16; the size argument only sets the initial sizes of items and buckets.
	 */
	private final int capacity;
	private final BaseScene owner;
	
	private boolean autoCreate;
	private ObjectArray buckets;
	
	public BucketCache(BaseScene owner, boolean autoCreate, int size) {
		capacity = 16;
		this.owner = owner;
		this.autoCreate = autoCreate;
		items = new PairSet(size, size);
		buckets = new ObjectArray(size, size);
	}	
	@Override
	public void dispose() {
		for (int loop = 0x0, max = buckets.getSize(); loop < max; loop++) {
		 	DisposeUtil.disposeAll((ObjectArray) buckets.elementAt(loop));
		}
		buckets = null;
		items = null;
	}	
	protected ObjectArray getBucket(int type, int state, boolean create) {
		int pos = items.find(type, state, create);
		// -1 means the key is absent, so a new bucket is appended and its index used.
		if (pos == -1) {
			pos = createBucket(type, state);
		}
		return (ObjectArray) buckets.elementAt(pos);
	}
	protected ObjectArray getOrCreateBucket(int type, int state) {
		return getBucket(type, state, true);
	}
	public void add(SceneNode node) {
		ObjectArray arr = getOrCreateBucket(node.getKind(), node.getY());
		arr.add(node);
	}
	protected int createBucket(int type, int state) {
		// The new key's index is the count before adding, and one list is appended alongside it,
		// which keeps items and buckets aligned. Example: with two buckets, the new pair gets
		// index 2.
		int pos = items.getCount();
		items.add(type, state);
		buckets.add((Object) new ObjectArray(16));
		return pos;
	}
}
