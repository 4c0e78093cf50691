/*
 * Builds the failure screen for a level: retry and exit buttons, an optional skip button tied to a
 * purchasable product, and an optional widget for when no lives are left. visit creates the
 * buttons, either at once from the root frame in getDefaultChild or through the dispatcher as its
 * PairVisitor. canHandle routes presses to retryAction, exitAction or the two widgets. The scene
 * listens to purchase events from construction until onRelease, and a successful skip purchase
 * while it is on screen makes the same request as the right button.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.LivesManager;
import com.nornetor.d.game.StepValue;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.text.font.TextLayout;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.PairVisitor;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;

public class WorldFailedScene extends SceneTitle implements PairVisitor, PurchaseListener {
	/**
	 * The ids 0x36, 0x37 and 0x4F paired with 508 are the ones the left, right and skip button
	 * factories pass to addEntityWith.
	 */
	private static final PairSet requiredPairs = new PairSet(new int[]{508, 0x36, 508, 0x37, 508, 0x4F});
	private TextLayout resultLayer;
	private StateNode leftButton;
	private StateNode rightButton;
	private StateNode skipButton;
	/**
	 * Null unless both a lives manager and a purchase manager exist.
	 */
	private final BaseScene levelWidget;
	private TextLayout background;
	protected final Sprite retryAction;
	protected final Sprite exitAction;
	/**
	 * skipLevel is looked up only when purchases are active; skipWidget also needs the current
	 * level's result to be -1, and a null skipWidget means no skip button is made.
	 */
	private final Product skipLevel;
	private final BaseScene skipWidget;
	

	public WorldFailedScene(SocialScene p1, int p2, int p3, ViewConfig p4, TextLayout background, Sprite retry, Sprite exit) {
		super(p1, p2, p3, p4);
		this.background = background;
		this.retryAction = retry;
		this.exitAction = exit;
		this.setRegion(0, requiredPairs);
		this.setSlot(2, 0);
		this.setSlot(3, 0);
		
		// build the widget
		BaseGameScreen screen = (BaseGameScreen) getGameManager();
		PurchaseManager purchaser = getGame().getPurchases();
		Campaign campaign = (Campaign) screen.getCurrentLevel();
		LivesManager lives = campaign.getLives();
		if (lives != null && purchaser != null)	{
			this.levelWidget = createChild(533, 0, ViewConfig.wrap(campaign));
		}	else	{
			this.levelWidget = null;
		}
		if (purchaser != null && purchaser.isActive())	{
			this.skipLevel = purchaser.getProductTable().findProduct("level_skip");
			if (this.skipLevel != null && ((StepValue) campaign.getCurrentLevel()).getResult() == -1)	{
				this.skipWidget = createChild(530, 0, ViewConfig.wrap(this.skipLevel));
			}	else	{
				this.skipWidget = null;
			}
			// The listener registered here is removed in onRelease.
			purchaser.addListener(this);
		}	else	{
			this.skipLevel = null;
			this.skipWidget = null;
		}
		setDisplayTitle("SceneGameWorldFailed");
	}
	
	public WorldFailedScene(SocialScene p1, int p2, int p3, ViewConfig p4, TextLayout background)	{
		// Uses the default actions: retry is Sprite(1, ScreenParams(0x22C)), and exit goes to the
		// current screen id.
		this(p1, p2, p3, p4, background, createRetryAction(), createExitAction((BaseGameScreen) p1.getContext().getBaseScene()));
	}

	@Override
	protected void onRelease()	{
		super.onRelease();
		PurchaseManager purchaser = getGame().getPurchases();
		if (purchaser != null)	{
			purchaser.removeListener(this);
		}
	}
	
	public static Sprite createRetryAction()	{
		return new Sprite(1, new ScreenParams(0x22C));
	}
	
	
	public static Sprite createExitAction(BaseGameScreen p)	{
		return new Sprite(4, new ScreenParams(p.getScreenId()));
	}

	@Override
	protected SceneNode getDefaultChild() {
		ListScene list = getApp();
		Dispatcher m = getOverlay();
		// layout
		FloatControl selector = (FloatControl) list.newObjectNoData(505, 0);
		TextLayout resultLayer = list.getNode(9);
		layoutItems(m, selector, background);
		layoutExtras(selector, resultLayer, this.background);
		// visit nodes at root
		this.resultLayer = list.getNode(7);
		SceneNode candidate = getRootFrame();
		if (candidate != null)	{
			visit(candidate, candidate);
			selector.childAdded(candidate);
		}	else	{
			// rightButton is set only once visit has run, so the mode below depends on that.
			m.setEntry((PairVisitor) this);
		}
		StateNode node = this.rightButton; 
		if (node != null)	{
			node.peekComponent().setMode(65541);
		}
		m.setPrimaryChild(selector);
		return m;
	}
	
	/**
	 * Hook for the frame whose buttons are built at once; returning null defers them to the
	 * dispatcher.
	 */
	protected SceneNode getRootFrame()	{
		ListScene list = getApp();
		return list.addDefaultListItem();
	}
	
	protected void layoutItems(Dispatcher m, FloatControl selector, TextLayout resultLayer)	{
		// The default ignores its parameters; subclasses override it to lay out their own items.
		ListScene list = getApp();
		accepts(list.newRefAt(1920234105));
	}
	
	@Override
	public void visit(ItemContainer s0, ItemContainer s1)	{
		// Left and skip buttons go into the second container and the right button into the first;
		// a factory returning null leaves its place empty.
		leftButton = createLeftButton(this.resultLayer);
		if (leftButton != null)	{
			s1.add(leftButton);
		}
		rightButton = createRightButton(this.resultLayer);
		if (rightButton != null)	{
			s0.add(rightButton);
		}
		if (skipWidget != null)	{
			skipButton = createSkipButton(this.resultLayer);
			if (skipButton != null)	{
				s1.add(skipButton);
			}
		}
	}
	
	protected StateNode createLeftButton(TextLayout layer)	{
		ListScene ls = getApp();
		return addEntityWith(0x36, ls.newRefAt(2036691827), layer);
	}

	protected StateNode createRightButton(TextLayout layer)	{
		ListScene ls = getApp();
		return addEntityWith(0x37, ls.newRefAt(1852796783), layer);
	}
	
	protected StateNode createSkipButton(TextLayout layer)	{
		return addEntityWith(0x4F, null, layer);
	}
	
	@Override
	public void onPostLayout()	{
		super.onPostLayout();
		// When bit 0x40000 of flag word 3 is set, the exit request fires right after layout.
		if (this.hasFlagWord(3, 0x40000))	{
			requestRetry();
		}	
	}
	
	@Override
	public void onDeactivate()	{
		super.onDeactivate();
		BaseGameScreen gameManager = (BaseGameScreen) getGameManager();
		// Quitting the level follows the base deactivation.
		gameManager.quitLevel();	
	}

	@Override
	protected boolean canHandle(SceneNode p1) {
		boolean handled = super.canHandle(p1);
		if (!handled)	{
			AppScreen root = getSceneManager();
			// The skip button first opens the purchase widget if it is closed; if it is already
			// open, the press falls through and is treated like the right button.
			if (p1 == this.skipButton)	{
				// purchase skip
				if (this.skipWidget.isClosed())	{
					getSceneManager().showView(this.skipWidget);
					handled = true;
				}
			} 
			if (!handled)	{
				if (p1 == rightButton || p1 == this.skipButton || p1.getX() == 508 && p1.getY() == 7)	{
					requestRetry();
					handled = true;
				}	else if (p1 == leftButton)	{
					BaseGameScreen root1 = (BaseGameScreen)getGameManager();
					LivesManager lives = root1.getCurrentLevel().getLives();
					// When lives are tracked and none are left, the lives widget is pushed instead
					// of retryAction.
					if (lives != null && lives.getLives() == 0 )	{
						getSceneManager().pushView(this.levelWidget);				
					}	else {
						root.attach(this.retryAction);
					}
					handled = true; 
				}
			}
		}
		return handled;
	}
	
	protected boolean requestRetry()	{
		AppScreen root = getSceneManager();
		// A request is attached only when none is pending, so repeated presses do not queue
		// duplicates; the return value tells callers whether it was attached.
		if (!root.hasPendingRequest())	{
			root.attach(this.exitAction);
			return true;
		}
		return false;
	}

	@Override
	protected boolean advanceFocus() {
		return requestRetry();
	}
	
	@Override
	public void onPurchaseEvent(PurchaseEvent event) {
		// Matches the product by identity and acts only while this scene is the current view.
		if (event.product == this.skipLevel && event.isSuccessful())	{
			AppScreen root = getSceneManager();
			if (root.getCurrentView() == this)	{
				requestRetry();
			}
		}
	}
	
	/**
	 * Hook for subclasses; it does nothing here.
	 */
	protected void layoutExtras(FloatControl selector, TextLayout fg, TextLayout bg) {
	}
}
