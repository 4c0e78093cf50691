package com.nornetor.engine.game.ui;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.game.ShapeLayerBase;
import com.nornetor.d.l.a.techtree.NameSyncItem;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.al.a.scene.SocialScene;

/**
 * Scene that creates the game's own widgets.
 */
  
public class LevelObjectFactory extends SocialScene
{


protected LevelObjectFactory(GameEngine container, LayoutNode uikit, SceneLayer
				root, int boundsID, int titleID)
{
	super(container, root, uikit, boundsID, titleID);
	

}



/**
 * Returns the level game as the level's shape layer.
 */

public final ShapeLayerBase getLevelRoot()
{
	// The level game must be a ShapeLayerBase, or the cast fails.
	return (ShapeLayerBase) getLevelGame();
}




@Override
protected Object createObject(int styleID, int factoryFlags, Object item)
{

	Object widget = null;

	switch (styleID)
	{
		// Style 575 with flags 1 is the name-sync item
		case 575 :
			
			// Only style 575 with flags 1 builds a NameSyncItem, and then item must be an
			// ItemState. Other flags go to the parent factory.
			if (factoryFlags == 1) widget = new NameSyncItem(this, styleID, factoryFlags, 
						(ItemState) item, getLevelRoot().getActiveCache());				
			else widget =  super.createObject(styleID, factoryFlags, item);				
					
		default :
	}

	// Any style left without a widget, including every style other than 575, is built by the
	// parent factory.
	return widget == null ? super.createObject(styleID, factoryFlags, item) : widget;
}




}
