/*
 * Integer x and y grid position built on FlagArray; GridUtil reads the package-private fields
 * directly, and the copy constructor passes the source to FlagArray, then copies both coordinates.
 */
package com.nornetor.d.grid;

import com.nornetor.d.flags.FlagArray;

public class GridCell extends FlagArray implements Locatable {

	int x;
	int y;
	
	
	public GridCell(final int x, final int y) {
		setX(x);
		setY(y);
	}
	
	public GridCell(final GridCell copy) {
		super(copy);
		x = copy.x;
		y = copy.y;
	}
	
	public void setX(final int x) {
		this.x = x;
	}
	
	@Override
	public final int getX() {
		return x;
	}
	
	public void setY(final int y) {
		this.y = y;
	}
	
	@Override
	public final int getY() {
		return y;
	}
}
