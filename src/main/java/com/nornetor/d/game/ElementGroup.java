/*
 * Holds a fixed array of Level children, registers itself as the level set of each, and answers
 * counts, lookups, dispatch and merges over them. The flagged-child count is computed on the first
 * getFlagCount call and kept after that. Saving writes each child that has a result as its kind
 * and data, ending with a marker; loading maps each kind read back to an array slot through the
 * campaign layout's xOf. A copy gets its children through ObjectArrayUtil.copyAll into a new array
 * attached to the copy, while the name counter and type are shared.
 */
package com.nornetor.d.game;

import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.Dispatcher;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.listeners.Subscriber;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.core.persist.Keyed;
import com.nornetor.core.persist.SaveIO;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ElementGroup extends FlagHolder implements Keyed, Copyable {
	private final int id;
	private final int kind;
	private final String type;
	private final ElementCounter names;
	private final Level[] children;
	private final int childCount;
	private String textA;
	private String textB;
	private int index;
	/**
	 * -1 means not yet counted; getFlagCount fills it on first use, and a copy starts again at -1.
	 */
	private int flagCount = -1;
	/**
	 * Stays -1 until setDepth is called.
	 */
	private int depth = -1;

	public ElementGroup(int parent, int id, String type,
			ElementCounter name, Level[] children) {
		this.id = parent;
		this.kind = id;
		this.type = type;
		this.names = name;
		this.children = children;
		attachChildren(this.children, this);
		// Star total is taken once here from the children given, so later changes to them do not
		// update it.
		childCount = Level.totalStars(children);
	}

	public ElementGroup(ElementGroup other) {
		this.id = other.id;
		this.kind = other.kind;
		this.type = other.type;
		this.names = other.names;
		Level[] children = other.children;
		this.children = (Level[]) ObjectArrayUtil.copyAll(children, new Level[children.length]);
		// Re-attaches so the new children point at this copy rather than at the group they came
		// from.
		attachChildren(this.children, this);
		this.childCount = other.childCount;
		this.textA = other.textA;
		this.textB = other.textB;
		this.depth = other.depth;
	}

	@Override
	public Object copy() {
		return new ElementGroup(this);
	}

	protected static void attachChildren(Level[] children, ElementGroup parent) {
		for (int i = 0; i < children.length; i++) {
			children[i].setLevelSet(parent);
		}
	}

	public final int getKind() {
		return kind;
	}

	public final String getName() {
		// The name is the first text of the shared counter.
		return names.textAt(0);
	}

	public final String getType() {
		return type;
	}

	public final int size() {
		return children.length;
	}

	public final int getFlagCount() {
		if (flagCount == -1) {
			// Passes 32 as setFlags and 2 as clearFlags over all children, with no output list, so
			// only the count comes back.
			flagCount = countFlagged(32, 2, null);
		}
		return flagCount;
	}

	public final Level getChild(int i) {
		return children[i];
	}

	public final int indexOfChild(int id) {
		// Searches the children by code starting at index 0.
		return FourCc.indexOfCode(children, id, 0);
	}

	public final int countFlagged(int setFlags, int clearFlags,
			ObjectArray list) {
		return FlagUtils.countFlagged(children, setFlags, clearFlags, 0,
				children.length, list);
	}

	public void setTextA(String textA) {
		this.textA = textA;
	}

	public final String getTextA() {
		return textA;
	}

	public void setTextB(String textB) {
		this.textB = textB;
	}

	public final String getTextB() {
		return textB;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}

	public boolean isFirstCompleted() {
		// Reads child 0, so an empty group throws ArrayIndexOutOfBoundsException.
		return getChild(0).isCompleted();
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public final int getDepth() {
		return this.depth;
	}

	void resetLevels() {
		for (int i = 0; i < children.length; i++) {
			// Clears flag 1 on every child.
			children[i].removeFlags(1);
		}
	}

	public final void dispatchRange(Subscriber subscriber, int offset, int count) {
		Dispatcher.notifyRange(children, offset, count, subscriber);
	}

	public final void dispatch(Subscriber subscriber) {
		// Notifies children from index 0 up to getFlagCount() - 1.
		dispatchRange(subscriber, 0, getFlagCount());
	}

	/**
	 * Writes only children whose hasResult is true, each as its id followed by its data. A marker
	 * value ends the list, so a child id equal to that marker would end reading early.
	 */
	@Override
	public void writeData(DataOutput data) throws IOException {
		// Tag 0 matches the case 0 branch that readData handles.
		SaveIO.writeTag(data, 0);
		for (int i = 0; i < children.length; i++) {
			Level child = children[i];
			if (child.hasResult()) {
				int id = child.getKind();
				data.writeInt(id);
				SaveIO.writeElement(child, data);
			}
		}
		// end-of-children marker
		data.writeInt(589505315);
	}

	@Override
	public void readData(DataInput in, int dataVersion)
			throws IOException {
		switch (dataVersion) {
		// Any other version reads nothing, leaving the children as they are.
		default:
			/* bad data version */
			break;
		case 0:
			GridIndexer go = Campaign.getLayout();
			boolean done = false;
			while (!done) {
				int id = in.readInt();
				switch (id) {
				case 589505315:
					done = true;
					break;
				default:
					// The layout's x of a kind is its slot in children; reading stops only at the
					// marker value.
					int offset = go.xOf(id);
					Level child = children[offset];
					SaveIO.readElement(child, in);
					break;
				}
			}
			break;
		}
	}

	public void mergeChildren(ElementGroup best) {
		// Merges only the common prefix, so with 5 children here and 3 in best, slots 0 to 2 take
		// best results.
		int length = Math.min(children.length, best.children.length);
		for (int i = 0; i < length; i++) {
			Level child = children[i];
			Level cellBest = best.children[i];
			child.mergeBest(cellBest);
		}
	}

	public void moveChild(int p1, int p2) {
		ArrayUtils.move(children, p1, p2);
		GridIndexer layout = Campaign.getLayout();
		int firstId = children[0].getKind();
		// Row and column come from the first child's kind after the move, so every reassigned
		// index shares them.
		int row = layout.zOf(firstId);
		int col = layout.yOf(firstId);
		// Only the span between the two positions is renumbered; moving 5 to 2 gives rowStart 2
		// and rowCount 4, covering slots 2 to 5.
		int rowStart = Math.min(p1, p2);
		int rowCount = Math.max(p1, p2) - rowStart + 1;
		Campaign.assignIndices(row, col, children, rowStart, rowCount);
	}

	public final int getChildCount() {
		return childCount;
	}
}
