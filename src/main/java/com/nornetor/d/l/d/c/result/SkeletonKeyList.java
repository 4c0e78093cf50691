/*
 * Extends the store product list with level-set keys and two special product cases. createProduct
 * builds trajectory_extension itself when the base class returns none and category bit 8 is set.
 * It adds flags 9 to an existing stereoscopic_3d product. loadPriceList appends one
 * levelset_key_open product per slot from BaseLevel's stride up to its slot count, then the
 * levelset and master skeleton keys.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.c.scenes.StoreProducts;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.Product;

public class SkeletonKeyList extends StoreProducts {

	public SkeletonKeyList(GameEngine engine, String layoutId, int archetype, ObjectArray list, int filter) {
		super(engine, layoutId, archetype, list, filter);
	}
	
	@Override
	public Product createProduct(GameEngine engine, String id) {
		Product p = super.createProduct(engine, id);
		if (p == null) {
			if (id.equals("trajectory_extension")) {
				if ((getDefaultCategory() & 8) != 0) {
					p = new Product(id, engine.getLocalization(), 1886663216, 1886597680, 1885614640, 1885418032, 0x410);
				}
			}
		} else if (id.equals("stereoscopic_3d")) {
			p.addFlags(9);
		}
		
		return p;
	}
	
	@Override
	protected void loadPriceList(GameEngine engine) {
		super.loadPriceList(engine);
		addLevelsetKeys(engine, BaseLevel.getStride(), BaseLevel.getSlotCount(), true, true);
	}
	
	protected void addLevelsetKeys(GameEngine engine, int s, int e, boolean lastLevelKey, boolean masterKey) {
		// s is inclusive and e exclusive. When s >= e, no per-set key is added, and the flagged
		// skeleton keys are still appended.
		for (int n = s; n < e; n++) {
			addProduct(createLevelKey(engine, "levelset_key_open", n));
		}
		if (lastLevelKey) {
			addProduct(createProduct(engine, "skeleton_key_levelset"));
		}
		if (masterKey) {
			addProduct(createProduct(engine, "skeleton_key_master"));
		}
	}
}
