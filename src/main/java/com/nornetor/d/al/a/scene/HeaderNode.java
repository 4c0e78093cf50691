/*
 * Selector button for buying one product at a given price index. It registers as a purchase
 * listener when built and unregisters in onRelease, refreshing its shown state whenever an event
 * concerns its product. A press with state code 0 tries consumeItem, then purchaseItem, or else
 * may open screen 544 for a priced item. onKindSet enables the button from processItemAt.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.c.scenes.ProductIcons;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralList;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;

public class HeaderNode extends SelectorView implements PurchaseListener {

	private final PurchaseManager manager;
	private final Product product;
	private final int index;
	private boolean attached = true;

	public HeaderNode(SocialScene scene, int width, int height, Binding attr, PurchaseManager m, Product p, int flags) {
		super(scene, width, height, attr);
		manager = m;
		product = p;
		index = flags;
		// The listener added here is removed in onRelease, so a node that is never released stays
		// registered.
		m.addListener(this);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		manager.removeListener(this);
	}

	/**
	 * Builds four literals: the product's icon text, two fixed descriptions from the string table,
	 * and the ten digit characters.
	 */
	public static ElementCounter createHeaderList(ListScene scene, Product p, int flags) {
		LiteralList table = new LiteralList(4);
		StringTable text = scene.getStringTable();
		table.setLiteral(0, ProductIcons.getItemIconAuto(scene.getContext().getPurchases(), p, flags, text).textAt(0));
		table.setLiteral(1, text.getDescription(1886745393));
		table.setLiteral(2, text.getDescription(1886745394));
		table.setLiteral(3, "0123456789");
		return table;
	}

	@Override
	protected void onStateChanged(int button, int action) {
		super.onStateChanged(button, action);
		if (action == 2) {
			if (product.getStateCode() == 0) {
				// purchaseItem is reached only when consumeItem returns true.
				if (manager.consumeItem(product, index)) {
					manager.purchaseItem(product, index);
				}
				else if (product.getPriceAt(index).getTier() > 0) {
					AppScreen screen = getEditor();
					// The Sprite for 544 is attached only when the current view does not already
					// match 544 and nothing is pending, so repeated presses do not stack it.
					if (!GridUtil.matches(screen.getCurrentView(), 544, -2)) {
						if (!screen.hasPendingRequest()) {
							screen.attach(new Sprite(130, new ScreenParams(544)));
						}
					}
				}
			}
		}
		// The refresh runs for actions 0 and 2 whatever the state code is.
		if (action == 0 || action == 2) {
			refreshState();
		}
	}

	protected void refreshState() {
		int s = product.getStateCode();
		// The state code becomes the selected size, e.g. state 0 gives size 0 and sets the
		// component flag to true.
		setSize(s + 0);
		peekComponent().setFlagState(s == 0);
	}

	@Override
	public void onPurchaseEvent(PurchaseEvent config) {
		// Products are compared by identity, so events for other Product objects are ignored.
		if (config.product == product) {
			refreshState();
		}
	}

	@Override
	protected void onKindSet(int kind) {
		super.onKindSet(kind);
		final boolean threshold = manager.processItemAt(product, index);
		updateEnabled(threshold);
	}

	@Override
	protected int resolveIndex(int kind) {
		return -1;
	}
}
