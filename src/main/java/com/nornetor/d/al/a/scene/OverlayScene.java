/*
 * Base for purchase offer overlays. The constructor registers this scene as a purchase listener,
 * looks up each named product and creates a styled child scene for each one found, leaving null
 * slots for missing names. getDefaultChild builds a box with a joint bar sized to the number of
 * names. onPostLayout opens into that bar every item the manager's processItems accepts. A
 * successful purchase of any listed product closes the scene, and onRelease removes the listener.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.game.ui.LevelPanel;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;
import com.nornetor.inapp.PurchaseManager;

public abstract class OverlayScene extends SceneTitle implements PurchaseListener {	
	private static final PairSet overlayLayer = new PairSet(new int[]{585, 0});
	private ItemContainer overlayStyle;
	private boolean hasBeenShown;
	/**
	 * The panel comes from the view config value.
	 */
	private final LevelPanel sceneTarget;
	private final SaveGame levelState;
	
	public OverlayScene(SocialScene isd, int numButtons, int numListers, ViewConfig base, String[] overlays) {
		super(isd, numButtons, numListers, base);
		showBoundingBox("sceneOverlayBBoxLarge");
		setRegion(0, overlayLayer);
		sceneTarget = (LevelPanel) base.value;
		
		GameplayState ws = (GameplayState) isd.getContext().getBaseScene().getController();
		levelState = ws.getCurrentLevel();
				
		PurchaseManager manager = getGame().getPurchases();
		manager.addListener(this);
		
		ProductStore table = manager.getProductTable();
		int numListings = overlays.length;
		// Both arrays follow the order of overlays, so slot i of each stays null together when
		// name i is not found.
		overlayEntities = new Product[numListings];
		overlayItems = new BaseScene[numListings];
		
		Product product;
		for (int i = 0; i < numListings; i++) {
			product = table.findProduct(overlays[i]);
			if (product != null) {
				overlayEntities[i] = product;
				overlayItems[i] = createChild(585, 0, ViewConfig.wrap(product));
				
				LivesScene.styleLifeItem(overlayItems[i]);
			}
		}		
	}
	
	private Product[] overlayEntities;
	private BaseScene[] overlayItems;

	@Override
	protected void onRelease() {
		super.onRelease();
		
		// This undoes the addListener call in the constructor.
		getGame().getPurchases().removeListener(this);
		
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		// The split label and overlay depth are set only when no split label exists yet.
		if (getSplitMode() == ElementCounter.EMPTY) {
			setSplitMode(getApp().newRefAt(1280061488), false);
			Dispatcher dispatcher = createOverlay();
			dispatcher.setDepth(3);
		}
	}
	
	@Override
	protected SceneNode getDefaultChild() {
		ListScene ls = getApp();
		Dispatcher dispatcher = getOverlay();
		
		FloatControl box = (FloatControl) ls.newObjectOfType(505);
		JointNode bar = (JointNode) ls.newObjectOfType(23);
		bar.setGap(0, 1.7014117E38F, 9);
		// One child slot is made per requested name, counting names that were not found.
		bar.initChildrenWithFlag(overlayEntities.length, true);
		box.addChild(bar);
		overlayStyle = bar;
		dispatcher.setPrimaryChild(box);
		
		return dispatcher;
	}

	protected void drawOverlays(ItemContainer list, int target) {
		PurchaseManager manager = getGame().getPurchases();
		Product item;
		for (int i = 0, numListings = overlayEntities.length; i < numListings; i++) {
			item = overlayEntities[i];
			// Null slots are skipped, and only items that processItems accepts are opened.
			if (item != null && manager.processItems(item))
				overlayItems[i].openWith((SceneNode) list, -5);
		}
	}
	
	@Override
	protected void onPostLayout() {
		super.onPostLayout();
		hasBeenShown = false;
		// hasBeenShown is reset on each layout, so it records only focus advances since the last
		// layout.
		drawOverlays(overlayStyle, 0);
	}
	
	@Override
	protected boolean advanceFocus() {
		boolean progressed = super.advanceFocus();
		
		if (progressed) {
			hasBeenShown = true;
		}
		return progressed;
	}
	
	/**
	 * Returns 0 when there is no purchase manager or it is inactive.
	 */
	protected int countVisibleEntities() {
		int numVisible = 0;
		PurchaseManager manager = getGame().getPurchases();
		if (manager != null && manager.isActive()) {
			Product item;
			for (int i = 0, numListings = overlayEntities.length; i < numListings; i++) {
				item = overlayEntities[i];
				if (item != null && manager.processItems(item))
					numVisible++;
			}
		}
		return numVisible;
	}
	
	public boolean shouldShowOverlay() {
		// With 2 products accepted, the overlay shows if the open counter is 0 or less, or focus
		// has not advanced since layout; with 0 accepted it never shows.
		return countVisibleEntities() > 0 && (getOpenCounter() <= 0 || !hasBeenShown);
	}

	@Override
	public void onPurchaseEvent(PurchaseEvent e) {
		if (e.isSuccessful()) {
			Product ap = e.product;
			// The lookup compares by equality against the listed products; -1 means the purchase
			// is not one of them.
			if (ArrayUtils.indexOfEquals(overlayEntities, ap) != -1) {
				if (!isClosing())
					finishTransition();
			}
		}
	}
}
