/*
 * A level-select row with a ribbon sprite and two text lines. The first is a caption formatted
 * with the campaign's level-set count plus one; the second is a fixed subcaption. apply puts these
 * three children in slots 0 to 2. onAction then shifts the two lines vertically by fractions of
 * the ribbon's height.
 */
package com.game.scene;

import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.l.d.c.result.SimpleRowBase;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.listeners.Holder;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.LiteralElement;

public class LabelPanel extends SimpleRowBase {
	/**
	 * Multiplied by the ribbon height in onAction; the default of 0 leaves a line in place.
	 */
	protected static float firstRowOffset;
	protected static float secondRowOffset;

	public LabelPanel(LevelSelectScene p, int arg1, int arg2) {
		super(p, arg1, arg2);
	}

	@Override
	public void apply(TileGroup layouts, Holder le) {
		LevelSelectScene owner = (LevelSelectScene)getStage();
		SpriteLayer ribbon = owner.createSprite(layouts.getFirstBitmap(), layouts.getFirstTile(), owner.getAverageScale());
		setChild(0, ribbon);

		StringTable strings = owner.getStringTable();
		String glyph3 = strings.getNameAt(1818588024, 2);
		// The controller must be a GameplayState whose current level is a Campaign, or these casts
		// throw.
		Campaign glyph = (Campaign)((GameplayState)owner.getContext().getBaseScene().getController()).getCurrentLevel();

		TextNode caption = owner.createTextNode();
		// With 4 level sets, the caption format receives 5.
		caption.setFormat(new LiteralElement(StringUtils.format(glyph3, new Integer(glyph.getLevelSetCount()+1))), owner.getNode(4), 36);
		setChild(1, caption);

		String glyph4 = strings.getNameAt(1668248431, 2);
		TextNode subcaption = owner.createTextNode();
		subcaption.addFlagsAt(2, 16);
		subcaption.setFormat(new LiteralElement(glyph4), owner.getNode(16), 36);
		setChild(2, subcaption);
	}

	@Override
	protected void onAction(BoundingBox seed) {
		super.onAction(seed);
		// Child 0 must exist because its bounds are read directly; rows 1 and 2 may be absent.
		SceneNode back = getChild(0);
		float sy = back.getBounds().getHeight();
		SceneNode row1 = getChild(1);
		if (row1 != null) {
			row1.getValidTransform().translateVector(1, 0, firstRowOffset*sy, 0);
		}
		SceneNode row2 = getChild(2);
		if (row2 != null) {
			row2.getValidTransform().translateVector(1, 0, secondRowOffset*sy, 0);
		}
	}
}
