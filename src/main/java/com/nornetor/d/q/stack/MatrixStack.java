/*
 * Preallocates a fixed array of Transform items through the subclass's createItem and moves an
 * index over it instead of allocating on each push. A subclass constructor must call init, which
 * fills every slot and makes slot 0 current. push and pop move the index by one and pass the new
 * slot to setCurrent, which subclasses may override. pushCopy also concatenates the previous slot
 * into the new one.
 */
package com.nornetor.d.q.stack;

abstract public class MatrixStack {

	protected Transform current;
	private int size;
	private int index;
	private Transform[] items;

	protected abstract Transform createItem();

	protected final void init(int size) {
		this.size = size;
		this.items = new Transform[size];
		for (int i = 0; i < size; i++) {
			items[i] = createItem();
		}
		setCurrent(items[0]);
	}

	public final int getIndex() {
		return index;
	}

	public final Transform getCurrent() {
		return current;
	}

	public void reset() {
		index = 0;
		setCurrent(items[index]);
		current.push();
	}

	protected void push() {
		index++;
		setCurrent(items[index]);
	}

	public Transform pushCopy() {
		push();
		current.concat(items[index - 1]);
		return current;
	}

	public void pop() {
		index--;
		setCurrent(items[index]);
	}

	protected void setCurrent(Transform T) {
		current = T;
	}
}
