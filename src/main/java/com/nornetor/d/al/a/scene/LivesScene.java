/*
 * Offers ways to gain lives. The constructor looks up the lives_add, lives_refill and video group
 * products, keeps those that exist and creates a styled child scene of type 585 for each one.
 * getDefaultChild builds a box holding a joint bar, and onPostLayout opens every life item into
 * the box's first child. Once the scene's state is nonzero and the level has lives left, onKindSet
 * closes the scene.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.c.scenes.StoreProducts;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.text.font.TextLayout;

public class LivesScene extends SceneTitle {
	/**
	 * An empty pair set, so no region pairs are registered.
	 */
	private static final PairSet pairs = new PairSet(new int[0]);
	
	/**
	 * addNonNull keeps only the products that were found, so lifeItems has zero to three entries,
	 * in lookup order.
	 */
	private ObjectArray lifeStatusList = new ObjectArray(4, 8);
	private final SaveGame levelState;
	private BaseScene[] lifeItems;

	public LivesScene(SocialScene main, int numButtons, int numListers, ViewConfig base) {
		super(main, numButtons, numListers, base);
		showBoundingBox("sceneOverlayBBoxLarge");
		setRegion(0, pairs);
		
		// The view config value must be the SaveGame whose lives onKindSet checks.
		levelState = (SaveGame) base.value;
		
		ProductStore table = getGame().getPurchases().getProductTable();
        lifeStatusList.addNonNull(table.findProduct("lives_add"));
        lifeStatusList.addNonNull(table.findProduct("lives_refill"));
        lifeStatusList.addNonNull(table.findProduct(StoreProducts.VIDEO_GROUP));
		
		int numListings = lifeStatusList.getSize();
		lifeItems = new BaseScene[numListings];
		
		for (int i = 0; i < numListings; i++) {
			lifeItems[i] = setBehavior((Product) lifeStatusList.elementAt(i));
			styleLifeItem(lifeItems[i]);
		}
	}

	@Override
	protected void onRelease() {
		super.onRelease();
	}
	
	/**
	 * OverlayScene uses this too: it scales the bounds to 0.85 and clears dimming.
	 */
	public static void styleLifeItem(BaseScene scene) {
		scene.setBoundsSize(0.85F);
		scene.setDimmed(false);
	}
	
	protected BaseScene setBehavior(Product item) {
		BaseScene lifeItem = createChild(585, 0, ViewConfig.wrap(item));
		return lifeItem;
	}
	
	@Override
	protected SceneNode getDefaultChild() {
		ListScene list = getApp();
		Dispatcher dispatcher = getOverlay();
		FloatControl box = (FloatControl) list.newObjectOfType(505);
		getSecondaryStyle();
		TextLayout layout = list.getNode(8);
		
		setSplitMode(list.newRefAt(1818850938), false);
		dispatcher.setDepth(3);

		JointNode bar2 = (JointNode) list.newObjectOfType(23);
		bar2.setGap(0, 1.7014117E38F, 9);
		// The bar always gets 3 children, however many products were found.
		bar2.initChildrenWithFlag(3, true);
		applyLifeItemLayout(bar2, layout, 0);
		box.addChild(bar2);
		dispatcher.setPrimaryChild(box);
		
		return dispatcher;
	}
	
	/**
	 * An empty hook for subclasses; getDefaultChild calls it with the bar, layout 8 and index 0.
	 */
	protected void applyLifeItemLayout(ItemContainer args, TextLayout layout, int i) {
	}

	@Override
	protected void onPostLayout() {
		super.onPostLayout();
		Dispatcher dispatcher = createOverlay();
		FloatControl box = (FloatControl) dispatcher.getPrimaryChild();
		SceneNode style = box.getChild(0);
		BaseScene lifeItem;
		for (int i = 0; i < lifeItems.length; i++) {
			lifeItem = lifeItems[i];
			// Every item opens into the box's first child, which is the joint bar, with -5 as the
			// second argument.
			lifeItem.openWith(style, -5);
		}
	}

	@Override
	protected void onKindSet(int kind) {
		super.onKindSet(kind);
		// With a nonzero state and at least one life, the scene closes itself unless it is already
		// closing.
		if (getState() != 0) {
			if (levelState.getLives().getLives() > 0) {
				if (!isClosing()) {
					finishTransition();
				}
			}
		}
	}
}
