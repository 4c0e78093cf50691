/*
 * Static block helpers: the material and chain-name tables that BlockDefinitions reads, the
 * heavy-flag and body hooks that BaseBlock calls, and populateSlots, which fills a BattleScene's
 * child layers 5 and 8 with layer effects.
 */
package com.game.blocks;

import com.nornetor.d.game.Campaign;
import com.nornetor.actor.Camera;
import com.nornetor.actor.Swarm;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.LaunchWeaponBase;
import com.nornetor.d.l.d.actor.RibbonEmitter;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.l.d.actor.TypeNames;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.shape.ShapeNode;

public abstract class BlockHelper extends TypeNames {

	/**
	 * Used by createDefaults and by bindBank's qualifier set; each name must match a material
	 * title from releaseChildren.
	 */
	public static final String[] SOLID_MATERIALS = new String[] {
		"ICE", "WOODLIGHT", "WOODMEDIUM", "WOODHARD", "STONE"
	};
	public static final String[] BREAKABLE_MATERIALS = new String[] {
		"ICE", "WOODLIGHT", "STONE"
	};
	static final String[] CHAIN_TYPES = new String[] {
		"BASIC", "LARGE", "ROPE",
	};
	
	public static void markHeavy(LaunchWeaponBase sprite) {
		// Flag 16 is added only when the layout's y for the sprite's kind is 10 or more; 9 adds
		// nothing.
		if(Campaign.getLayout().yOf(sprite.getKind()) >= 10)
			sprite.addFlags(16);
	}
	public static Camera createBody(LaunchWeaponBase sprite) {
		// Ignores its argument; every sprite gets createGroundBox(110).
		return LaunchWeaponBase.createGroundBox(110);
	}
	public static void populateSlots(BattleScene view) {
		SpriteLayerBase sprites = view.getSpriteLayer();
		SceneNode layerImages = view.getChild(5);
		SceneNode actors = view.getChild(8);
		// Slots 0 and 1 match the two 20010 entries created in createDefaults; each slot goes to
		// both layers.
		int[] fanSizes = new int[] {
			0, 1, 
		};
		for(int m = 0; m < fanSizes.length; ++m) {
			int slot = fanSizes[m];
			layerImages.addChild(view.createLayerEffect(20010, slot, 256, true));
			actors.addChild(view.createLayerEffect(20010, slot, 256, true));
		}
		actors.addChild(view.createLayerEffect(20011, 0, 256, true));
		actors.addChild(view.createLayerEffect(20008, 0, 32, true));
		actors.addChild(view.createLayerEffect(20015, 0, 4, false));
		actors.addChild(view.createLayerEffect(20013, 0, 32, false));
		actors.addChild((Swarm)view.createLayerEffect(20009, 0, 512, false));
		if(sprites.getLevelObject(20017, 0) != null)
			actors.addChild(view.createLayerEffect(20017, 0, 256, true));

		int maxLabel = sprites.getEntryCount();
		for(int m = 0; m < maxLabel; ++m) {
			int index = m;
			ShapeNode label = sprites.getMaterial(index);
			// One 2012 effect per material index whose shape reports itself active; null entries
			// are skipped.
			if(label != null && label.getShape().isActive(label)) {
				actors.addChild(view.createLayerEffect(2012, index, 256, false));
			}
		}
		int steps = RibbonEmitter.segmentsNeeded(view.getBodyArea().getWidth());
		actors.addChild(view.createLayerEffect(20016, 0, steps, true));
		actors.addChild(view.createLayerEffect(20007, 0, 256, false));
		layerImages.addChild(view.createLayerEffect(20014, 0, 128, true));
	}
}
