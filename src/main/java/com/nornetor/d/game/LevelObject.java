/*
 * Grid cell for one placed level object, carrying a kind string, an optional ShapeList and
 * options. The constructor passes the first two values to Cell, adds drop through addFlags and
 * hits through addFlagsAt(1, ...), and the cell defaults to two words.
 */
package com.nornetor.d.game;

import com.nornetor.d.grid.Cell;
import com.nornetor.d.shape.ShapeList;

public class LevelObject extends Cell
{
	private ShapeList props;
	public String       kind = "STANDARD";
	private ShapeOptions     stats;

	public LevelObject(int disp, int fire, int drop, int hits)
	{
		super(disp, fire);
		addFlags(drop);
		addFlagsAt(1, hits);
	}

	public void setProps(ShapeList val){props = val;}

	public final ShapeList getProps(){return props;}

	public void setStats(ShapeOptions val){stats = val;}

	public final ShapeOptions getStats(){return stats;}

	@Override
	protected int defaultWordCount(){return 2;}
}
