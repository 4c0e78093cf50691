/*
 * Builds one-based "row.column" labels from a layout index, with yOf as row and xOf as column, so
 * y 0 and x 2 give "1.3".
 */
package com.nornetor.d.game;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;

public abstract class LevelLabels {
	static final String[] NAMES = { null, null, null, null, null,
			"FOCUS_MARKER", "NULL", "PATH" };

	public static ElementCounter labelFor(int index) {
		GridIndexer layout = Campaign.getLayout();
		int row = layout.yOf(index);
		int col = layout.xOf(index);
		return new LiteralElement(row + 1 + "." + (col + 1));
	}
}
