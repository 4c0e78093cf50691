/*
 * Name tables that ShapeLayerBase registers under 2008. LAYER_NAMES ends in null.
 */
package com.nornetor.d.game;

public class LayerConstants extends LevelLabels {

	static final String[] LAYER_NAMES = {
		"GROUND",
		"BLOCK",
		"DECOR",
		"ENTITY_BASIC",
		null };

	static final String[] SHAPE_NAMES = {
		"SHAPE",
		"RECT",
		"FLOOR"
	};

}
