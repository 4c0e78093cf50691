/*
 * Drives an in-level overlay that swaps two blank entities, kinds 134 and 135, in and out of its
 * first slot. beforeEnter creates them, and onKindSet adds 135 while the controller can launch. It
 * adds 134 when the game is aborted or the first launcher has no ammo and no slots remain.
 * canHandle finishes the transition for 134, 135 and 56, and cycles every launcher's mode for 136.
 * Pause handling syncs the overlay shape with the game controller. The fixed skipTrajectory flag
 * decides whether resume and a LevelPanel report set it back to paused.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.d.al.a.scene.GameScene;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.engine.game.ui.LevelPanel;
import com.nornetor.d.al.animation.Limb;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.Launcher;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.math.MathUtil;

public class TrajectoryScreen extends GameScene {

	private static final PairSet trackData =
	new PairSet(new int[] {
		589, -2,
		508, 133,
		508, 56,
		508, 134,
		508, 135,
		528, 0,
	});
	
	
	private StateNode firstSlot;
	private StateNode secondSlot;
	/**
	 * Starts true and is never changed here. It gates the slot swapping in onKindSet.
	 */
	private boolean active = true;
	private final boolean skipTrajectory;
	
	public TrajectoryScreen(SocialScene host, int x, int y, ViewConfig view) {
		super(host, x, y, view);
		addFlagsAt(3, 32768);
		mergeRegion(0, trackData);
		
		setSlot(1, 0);
		setNext(568, 0);
		
		// Fixed once at construction: true when the input manager's flag 1 is not set. Later changes
		// to the flag do not reach this screen.
		skipTrajectory = !getGame().getInputManager().hasAnyFlag(1);		
	}
	
	protected final BattleScene getController() {
		return (BattleScene)getWorldState();
	}
	
	@Override
	protected Dispatcher createOverlayMenu() {
		Dispatcher out = super.createOverlayMenu();
		out.createShape();
		out.createBorder();		
		
		return out;
	}
	
	@Override
	protected void beforeEnter() {
		super.beforeEnter();
		getApp();
		Dispatcher grid = createOverlay();
		grid.addFlags(2097152);
		
		// An index of -1 means nothing is selected, and then no slot anchor is reset.
		int index = grid.getSelectedIndex();
		if (index != -1) {
			grid.slotAt(index).setUp(new Vector3(0, 0, 0));
		}
		
		// New entities are created on each beforeEnter and replace the previous ones. onKindSet
		// depends on both fields being set.
		firstSlot = addBlankEntity(134);
		secondSlot = addBlankEntity(135);
	}
	
	@Override
	protected void registerScene() {
		super.registerScene();
	}
	
	@Override
	public void onPostLayout() {
		super.onPostLayout();
		PurchaseManager purchasing = getGame().getPurchases();
		if (purchasing != null && purchasing.isActive()) {
			// A finished trajectory_extension purchase puts the first launcher in mode 1. An
			// absent or inactive purchase manager leaves the mode as it is.
			if (purchasing.getProductTable().isProductDone("trajectory_extension")) {
				BattleScene game = getController();
				game.getFirstLauncher().setMode(1);
			}
		}
	}
	
	@Override
	public void onDeactivate() {
		super.onDeactivate();
	}
	
	@Override
	protected void onKindSet(int kind) {
		super.onKindSet(kind);
		
		BattleScene game = getController();
		if (game.isActive()) {
			// With bit 2 of flag word 3 set, a positive kind ends the transition and no slot
			// swapping takes place.
			if (game.hasFlagWord(3, 2)) {
				if (kind > 0) {
					finishTransition();
				}
			} else if (active) {
				Dispatcher menu = createOverlay();
				Limb root = menu.firstSlot();
				boolean countTarget = game.hasFlagWord(3, 256);
				
				boolean ready = (game.canLaunch());
				boolean slots = game.getSlots().getSize() > 0;
				
				// When launching is possible, 134 is swapped out and 135 in. The television node
				// state is applied to 135 only when bit 256 is clear.
				if (ready) {
					if (root.hasChild(firstSlot)) {
						root.remove(firstSlot);
					}
					if (!root.hasChild(secondSlot)) {
						root.add(secondSlot);
						if (!countTarget) {
							applyNodeState(secondSlot);
						}
					}
				} else {
					// Otherwise 135 is removed only under bit 256. 134 is added once when the game
					// is aborted, or when the first launcher has zero ammo and there are no slots.
					if (root.hasChild(secondSlot) && countTarget) {
						root.remove(secondSlot);
					}
					
					if (game.isAborted() || ((game.getFirstLauncher().countAmmo() == 0) && !slots)) {
						if (!root.hasChild(firstSlot)) {
							root.add(firstSlot);
							applyNodeState(firstSlot);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Acts only on a television device: it flags the entity's component, sets its owner to child
	 * mode 1, and refreshes the owner.
	 */
	private void applyNodeState(StateNode node) {
		if (getGame().isTelevision()) {
			Node real = node.getDefaultComponent();
			real.addFlags(67108864);
			real.findOwner().setChildMode(1);
			real.refreshOwner();
		}
	}
	
	@Override
	protected boolean canHandle(SceneNode node) {
		boolean ok = super.canHandle(node);		
		int kind = node.getY();
		
		// 56 exits like 134, but without resetting the mode
		if (kind == 56) {
			kind = 134;
		}
		
		switch (kind) {
		case 134: 
		case 135: 
			// The original getY is read again here, so counter 0 is cleared only for a real 134.
			// Kinds 56 and 135 skip that step.
			if (node.getY() == 134) {
				GameSession game = getController();
				if (game.getCounter(0) > 0) {
					game.setCounter(0, 0);
				}
			}
			
			finishTransition();
			ok = true;
			
			break;
		case 136: {
			BattleScene battle = getController();
			ObjectArray launchers = battle.getLaunchers();
			int count = launchers.getSize();
			for (int n = 0; n < count; n++) {
				Launcher launcher = (Launcher)launchers.elementAt(n);
				// The new mode is isPrimary() + 1, passed through MathUtil.wrapRange with bounds 0
				// and 2.
				launcher.setMode(MathUtil.wrapRange(launcher.isPrimary() + 1, 0, 2));
			}
			ok = true;
			break;
			}
		}
		// Any other kind keeps the superclass result.
		return ok;
	}
	
	@Override
	public void onChanged(LoadContext node, int type, int state) {
		super.onChanged(node, type, state);
		
		// Pauses only for a LevelPanel child reporting type 3 with state 2, and only when
		// skipTrajectory is set.
		if ((node instanceof BaseScene) && (state == 2)) {
			if (node instanceof LevelPanel) {
				if (type == 3) {
					if (skipTrajectory) {
						onPauseChanged(true);
					}
				}
			}
		}
	}
	
	@Override
	protected void pauseGame() {
		// The synced state is set to not paused before the base pause runs.
		onPauseChanged(false);
		super.pauseGame();
	}
	
	@Override
	protected void resume() {
		super.resume();
		// After resuming, the overlay is synced back to paused when skipTrajectory is set.
		if (skipTrajectory) {
			onPauseChanged(true);
		}
	}
	
	@Override
	protected void onPauseChanged(boolean paused) {
		super.onPauseChanged(paused);
		// The game controller is a LevelPanel.
		syncSceneNodes(getGameController(), getOverlayMenu().getShape(), paused);
	}
}
