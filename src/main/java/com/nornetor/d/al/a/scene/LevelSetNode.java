/*
 * Selector view built from a LevelMarker, plus a static helper that finds the level-set unlock
 * product for a group and opens a purchase scene for it.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.c.scenes.StoreProducts;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.engine.game.ui.LevelMarker;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ViewConfig;

public class LevelSetNode extends SelectorView {

	public LevelSetNode(SocialScene scene, int width, int height, LevelMarker m) {
		super(scene, width, height, m);
	}
	
	/**
	 * Returns null when the game has no purchase manager or no product matches the id built from
	 * "levelset_key_open" and attr.getKind(); otherwise it creates child 530 wrapping the product.
	 * The product table must be a StoreProducts and the created child a ProductPurchaseScene, or
	 * the casts fail.
	 */
	public static ProductPurchaseScene findOpenLevelSet(BaseScene page, ElementGroup attr) {
		PurchaseManager manager = page.getGame().getPurchases();
		if (manager != null) {
			StoreProducts table = (StoreProducts) manager.getProductTable();
			Product p = table.findProduct(StoreProducts.indexedId("levelset_key_open", attr.getKind()));
			if (p != null) {
				return (ProductPurchaseScene) page.createChild(530, 0, ViewConfig.wrap(p));
			}
		}
		return null;
	}
}
