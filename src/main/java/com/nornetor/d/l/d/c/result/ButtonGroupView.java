/*
 * Builds and drives a panel with a button panel, a tile-board bar and a progress square, and
 * slides the bar into place. On each tick the panel moves baseOffset between 0 and 1. onAction
 * turns that value into an offset applied on top of positionBar's computed spot. getDefaultChild
 * registers this object with the scene manager and the run's root node, and onDeactivate removes
 * both registrations. onChanged responds to events from the session, the root node and the bar: it
 * starts the bonus count or completes the session. Key presses and tick updates can push the
 * reward overlay or the info list as views.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.engine.core.StateListener;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.DragFlingSprite;
import com.nornetor.engine.game.ui.LevelPanel;
import com.nornetor.d.grid.PairSet;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.ArmNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.OverlayScene;

public class ButtonGroupView extends LevelPanel implements StateListener {
   /**
    * Shared by every instance, this table is handed to setRegion(0, ...) in the constructor.
    */
   private static final PairSet defaultSlots = new PairSet(new int[] { 590, -2,  600, -2, 604, -2 });
   private final EntryList infoButton;
   private OverlayScene rewardButton;
   /**
    * Starts at 9 and is not changed here. Bits 1 and 8 choose the sign of the two slide offsets in
    * onAction, the exact value 9 selects corner placement in positionBar, and the value is passed
    * to the bar through setFlags.
    */
   private int visibleButtonCount = 9;
   /**
    * baseOffset is the slide progress, kept in 0..1 by onKindSet. lastTopY stays NEGATIVE_INFINITY
    * until positionBar runs for the first time.
    */
   private float targetX, targetY, baseOffset, lastTopY = Float.NEGATIVE_INFINITY;
   private float leftGap, rightGap;
   /**
    * fadeDuration is the number of ticks for a full slide. With 33-tick frames, adjust is 33/333 ≈
    * 0.099, so going from 0 to 1 takes about 10 frames.
    */
   private int remainingTicks, timeoutTicks, eventCount, fadeDuration = 333;
   /**
    * Set by createInfoButton during construction and passed to the tile board in getDefaultChild.
    */
   private boolean hasHighlight;
   
   public ButtonGroupView (final LevelScene level, final int id, final int flags, final ViewConfig config) {
      super(level, id, flags, config);
      setRegion(0, defaultSlots);

      // The reward overlay is created only when both a filter set and purchases exist. Otherwise
      // rewardButton stays null, and handleKey and getLabels check for that.
      if (BaseLevel.getFilterSet() != null && getGame().getPurchases() != null)
        rewardButton = (OverlayScene)createChild(534, 0, ViewConfig.wrap(this));
      infoButton = createInfoButton();
      // Both gaps read the same key, at indices 0 and 1. onAction uses them to inset child 3 from
      // the right edge (pb.maxX - leftGap) and the bottom edge (pb.minY + rightGap).
      leftGap = level.getScaledValue("buttonGroupEdgeGapIdeal", 0);
      rightGap = level.getScaledValue("buttonGroupEdgeGapIdeal", 1);
   }

   protected TileBoardPanel getBarNode() {
      // Slot 4 of the host holds the TileBoardPanel that getDefaultChild places there.
      return (TileBoardPanel)getHost().getChild(4);
   }
   
   @Override
   protected SceneNode getDefaultChild() {
      final BattleScene m = (BattleScene)getLevelModel().getRun();
      final LevelScene app = (LevelScene)getApp();
      // The frame has six slots. Slot 2 holds an arm node 15 scaled units wide, slot 3 the button
      // panel, slot 4 the tile board, and slot 5 the progress square.
      final SceneNode frame = app.createDefault(6);
      final ArmNode d2 = (ArmNode)app.newObjectOfType(26);
      d2.setFlag(1, false);
      d2.setBounds(15 * app.getAverageScale(), 0, 15 * app.getAverageScale(), 0);
      final SceneNode progressNode = app.createSquare(16, true);
      frame.setChild(5, progressNode);
      frame.setChild(2, d2);
      final ButtonPanel panel = (ButtonPanel)app.newObjectOfType(590);
      panel.setModel(m);
      panel.refreshBounds();
      frame.setChild(3, panel);
      final TileBoardPanel tbp = (TileBoardPanel)app.newObjectOfType(600);
      // The tile board is linked to the button panel and the progress node, and onAction makes it
      // report back to this panel.
      tbp.attachLevel(m, panel, progressNode, hasHighlight);
      tbp.onAction((LoadListener)this);
      tbp.setFlags(visibleButtonCount);
      tbp.refreshBounds();
      frame.setChild(4, tbp);
      // When the run is already active, layout is arranged right away instead of waiting for later
      // events.
      if (m.isActive()) {
        LayoutUtil.arrangeNodeChildren(this, -1, null, 1, null);
        LayoutUtil.arrangeNode(this);
      }
      // These two registrations are undone in onDeactivate. Removing either registration there
      // leaves a listener behind after the panel deactivates.
      getSceneManager().addAttachment((StateListener)this);
      m.getRootNode().onAction((LoadListener)this);
      return frame;
   }

   private EntryList createInfoButton() {
      final LevelScene a0 = (LevelScene)getApp();
      final PairSet filterSet = a0.getButtonFilter(false);
      final EntryList result;
      if (filterSet != null) {
         result = (EntryList)createChild(528, 0, ViewConfig.wrap(filterSet));
         final Campaign lm = (Campaign)getLevelModel();
         if (lm.getGameMode() == 0) {
            final TileSprite v1 = a0.findTile(20037, 0, lm.buildEntry(getGame()));
            if (v1 != null && filterSet.containsAll(v1.getPairs())) hasHighlight = true;
         }
      } else result = null;
      return result;
   }
   
   protected final SceneNode getFrameNode() {
      // Returns the ArmNode from slot 2, which positionBar uses for its fallback offset.
      return getHost().getChild(2);
   }
   
   @Override
   protected void onPostLayout() {
     super.onPostLayout();
   }
   
   @Override
   protected void onDeactivate() {
      getSceneManager().removeListener((StateListener)this);
      ((BattleScene)getLevelModel().getRun()).getRootNode().removeStateListener((LoadListener)this);
      super.onDeactivate();
   }

   @Override
   protected void onAction(final BoundingBox pb) {
      final SceneNode anchor = getHost();
      final SceneNode barNode = getBarNode();
      final BoundingBox barBounds = barNode.getBounds();
      final float expanded;
      {
         // The slide distance is 1.2 times the bar width, so a width of 100 gives 120. With null
         // bounds it is 0, and positionBar is skipped.
         expanded = barBounds == null ? 0 : barBounds.getWidth() * 1.2f;
      }
      final float curveRadius, taperRadius;
      {
         // With visibleButtonCount 9, bits 1 and 8 are both set, so both offsets become -120 in
         // the example above.
         curveRadius = (visibleButtonCount & 1) != 0 ? -expanded : expanded;
         taperRadius = (visibleButtonCount & 8) != 0 ? -expanded : expanded;
      }
      // The offsets are blended toward 0 by baseOffset, so the bar's displacement shrinks as the
      // slide progresses.
      setTargetX(MathUtil.lerp(curveRadius, 0, baseOffset));
      setTargetY(MathUtil.lerp(taperRadius, 0, baseOffset));
      if (barBounds != null) positionBar(pb, targetX, targetY, barNode);
      anchor.getChild(3).getValidTransform().setPosition(
          pb.maxX - leftGap, pb.minY + rightGap, 0);
   }
   
   /**
    * The bar's min corner is placed on the focus node's (maxX, minY) corner, mapped into this
    * node's space. Without a focus target, or when visibleButtonCount is not 9, LayoutUtil
    * computes the spot inside the frame. The ox and oy slide offsets are then added. Each
    * Vector3.obtain and Transform.obtain is paired with a release, and the inner pair is released
    * before the outer target vector.
    */
   protected void positionBar(final BoundingBox pb, final float ox, final float oy, final SceneNode bar) {
      final BoundingBox barBounds = bar.getBounds();
      final SceneNode refNode = getActiveTarget().findDefaultTarget();
      final BoundingBox refBounds = refNode == null ? null : refNode.getBounds();
      final Transform t = bar.getValidTransform();
      final Vector3 target = Vector3.obtain();
      target.z = 0;
      if (visibleButtonCount == 9 && refBounds != null) {
         // place the bar against the focus node's corner, expressed in this node's space
         final Transform tp = t.obtain(1);
         final Vector3 offset = Vector3.obtain();
         refNode.transferTo(this, tp);
         offset.set(refBounds.maxX, refBounds.minY, 0);
         tp.addVector(offset, 1);
         // Subtracting the bar's own min bounds makes the bar's bounding corner, not its origin,
         // land on the reference point.
         target.x = offset.x  - barBounds.minX;
         target.y = offset.y - barBounds.minY;
         Vector3.release();
         t.release(1);
      } else {
        final ArmNode frame = (ArmNode)getFrameNode();
        final BoundingBox frameBounds = frame.getBounds();
        LayoutUtil.computeOffset(frameBounds, barBounds, 0, 0, visibleButtonCount, target);
      }
      // the vertical position is fixed by the first layout
      final float lastY = lastTopY;
      if (lastY == Float.NEGATIVE_INFINITY) lastTopY = target.y;
      else target.y = lastY;
      target.x += ox;
      target.y += oy;
      t.setPositionVector(target);
      Vector3.release();
   }

   protected final void setTargetX (final float tx) {
      targetX = tx;
   }
   
   protected final void setTargetY (final float ty) {
      targetY = ty;
   }

   protected final int getRemainingTicks () {
      return remainingTicks;
   }

   protected void resetTimeout() {
      // Restarts the countdown from remainingTicks, which onKindSet then counts down.
      timeoutTicks = getRemainingTicks();
   }

   @Override
   public void onChanged(final LoadContext source, final int index, final int event) {
      super.onChanged(source, index, event);
      final BattleScene battleModel = (BattleScene)getSession();
      if (source == battleModel) switch (event) {
         case 104:
            releaseFocus();
            if (!canActivate())
               activateButton();
            break;
      } else if (source == battleModel.getRootNode()) {
         if (index == 107 && event == 103) activateButton();
      } else {
         final SceneNode controls = getHost();
         if (controls != null && source == controls.getChild(4) && event == 101) {
            if (remainingTicks > 0) resetTimeout(); else onTimeout();
         }
      }
   }

   /**
    * Returns false when the root sprite is in state 107. Otherwise it asks computeFlingTarget for
    * a target and returns whether beginFlingTo accepted it. With the default hook returning false,
    * event 104 leads to activateButton unless a subclass overrides the hook.
    */
   protected boolean canActivate() {
      final DragFlingSprite ds = ((BattleScene)getSession()).getRootNode();
      final int rootState = ds.getState();
      boolean wantsInput;
      if (rootState != 107) {
      final Vector3 v = Vector3.obtain();
      wantsInput = computeFlingTarget(v);
      if (wantsInput) wantsInput = ds.beginFlingTo(v);
      Vector3.release();
      } else
         wantsInput = false;
      return wantsInput;
   }
   
   protected void activateButton() {
      getBarNode().startBonusCount();
   }

   @Override
   public boolean handleKey (final int keyCode) {
      final BattleScene bcb = (BattleScene)getLevelModel().getRun();
      final OverlayScene rb = rewardButton;
      if (rb != null && rb.shouldShowOverlay())
        if (rewardButton.isClosed()) {
          if (bcb.getCounter(0) > 0) {
            getSceneManager().pushView(rewardButton);
            return true;
          }
        }
      return false;
   }
   
  @Override
  public boolean isAnimating () {
    final BattleScene battle = (BattleScene)getSession();
    if (battle.getFirstLauncher().getLaunchCount() == 0) return false;
    if (battle.isAborted()) return false;
    return true;
  }
   
  @Override
  public boolean getLabels () {
    final OverlayScene rb = rewardButton;
    // True while the reward overlay exists and is open.
    return rb != null && rb.isClosed() == false;
  }
  
  @Override
  protected void onKindSet(final int deltaTicks) {
     super.onKindSet(deltaTicks);
     if (deltaTicks > 0) expireInfoButton();
     final int timeoutTicks0 = timeoutTicks;
     if (timeoutTicks0 > 0) {
        timeoutTicks = timeoutTicks0 - deltaTicks;
        if (timeoutTicks <= 0) {
           timeoutTicks = 0;
           onTimeout();
        }
     }
     final SceneNode panelNode = getBarNode();
     // If the bar has no bounds, the slide is not advanced and markDirty is skipped.
     if (panelNode.getBounds() == null) return;
     final BattleScene battleModel = (BattleScene)getSession();
     final DragFlingSprite rootNode = battleModel.getRootNode();
     final int rootState = rootNode.getState();
     float adjust = (float)deltaTicks / fadeDuration;
     final float loc = baseOffset;
     // The bar slides in while the root is in state 100, 105 or 106 and the first launcher has
     // ammo; in any other case it slides back out.
     if ((rootState == 100 || rootState == 105 || rootState == 106) && battleModel.getFirstLauncher().countAmmo() > 0) {
        if (loc < 1) baseOffset = Math.min(loc + adjust, 1);
     } else if (loc > 0) baseOffset = Math.max(loc - adjust, 0);
     markDirty();
  }

  private void expireInfoButton() {
    final EntryList ib = infoButton;
    // The info list is pushed only when it exists, is not showing, has an open counter of 0, and
    // the session attachment's span is 0.
    if (ib != null && !ib.isShowing() && infoButton.getOpenCounter() == 0 && getSession().getAttachment().getCountSpan() == 0)
      getSceneManager().pushView(infoButton);
  }
  
  @Override
  public void onStateChanged(final BaseScene screen) {
    // Counts changes of the top visible view. The first change is skipped, and later ones retry
    // showing the info list.
    if (screen == getSceneManager().getTopVisibleView()) {
      if (eventCount > 0) expireInfoButton();
      ++eventCount;
    }
  }

  protected void onTimeout() {
    // Completes the session once the countdown in onKindSet reaches zero or bar event 101 arrives
    // with no remaining ticks.
    getSession().complete();
  }

   /**
    * Subclass hook: fill target and return true to request a fling from canActivate.
    */
   protected boolean computeFlingTarget(final Vector3 target) {
      return false;
   }
   
   @Override
   public void onLevelReady() {
   }
}
