/*
 * Runs one launch-and-hit level as a scene body. buildResult creates the numbered child layers,
 * finds the launchers in the physics layer, sets the camera path and the root drag sprite, and
 * registers score entries for cells; onBodyCreated then arranges layouts and counts the target
 * bodies. Each frame, transformFromIndex advances an idle clock and a numbered state machine: 100
 * at start, 101 after a launch, 2 between shots, 102–104 after result 6, and 105–107 after result
 * 5, with 107 calling endPlay. Launcher callbacks forward to the launcher together with the shared
 * threats list. onHit, explode and implode update scores, effect counts and the counters that
 * onBuilt reads for its sound cue.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.game.CountingHolder;
import com.nornetor.d.game.LevelHandler;
import com.nornetor.d.game.LevelScores;
import com.nornetor.d.game.MapNode;
import com.nornetor.d.game.RequestGate;
import com.nornetor.map.hooks.LevelDataXml;
import com.nornetor.actor.BaseEffect;
import com.nornetor.actor.Beam;
import com.nornetor.actor.Camera;
import com.nornetor.actor.CompositeBody;
import com.nornetor.actor.ElementGroup;
import com.nornetor.actor.MeterNode;
import com.nornetor.actor.SpriteEffect;
import com.nornetor.actor.TargetActor;
import com.nornetor.actor.TextEffect;
import com.nornetor.actor.TransformState;
import com.nornetor.d.grid.CellIndex;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.TripleSet;
import com.nornetor.d.al.layout.MultiTouchNode;
import com.nornetor.d.pool.Poolable;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.text.font.TextLayout;
import com.nornetor.scene.mesh.CameraNode;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.particle.ParticleSystem;
import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;

public abstract class BattleScene extends CompositeBody implements LaunchListener
{

   /**
    * Slots that have been launched and are still tracked; hasPendingWork keeps the idle clock at
    * zero while any remain, and onBuilt empties the list.
    */
   private ObjectArray slots = new ObjectArray(3,3);
   /**
    * Listeners passed with every launcher notification; buildResult adds the root drag sprite, and
    * addThreat keeps entries unique.
    */
   private ObjectArray threats = new ObjectArray(4,4);
   /**
    * Idle milliseconds after which the aim condition holds while a launch is still possible, for
    * example 32 frames of 16 ms.
    */
   private int launchThreshold = 500;
   private int unusedLimit = 4000;
   /**
    * Longer idle limit used when the launcher is out of ammo, no launch is ready and score entries
    * are still queued.
    */
   private int maxIdleTime = 7000;
   /**
    * Set once the aim condition holds; transformFromIndex then runs finishCycle in the same call
    * when the frame time is positive, and finishCycle clears it.
    */
   private boolean readyToFire;
   private boolean aborted;
   /**
    * Hits on non-countable glyphs since the last launch; zero makes onBuilt's cue independent of
    * the random roll.
    */
   private int hitCount;
   /**
    * Bounces of bodies with flag 33554432 since the last launch; any such bounce suppresses
    * onBuilt's cue.
    */
   private int bounceCount;
   /**
    * Chance that onBuilt plays its cue when non-countable glyphs were hit.
    */
   private float fireChance = 0.33f;
   /**
    * Cells allowed for spawning, filled by addSpawnCell and tested by resolveSpawn; registerCells
    * uses a separate local grid of the same name.
    */
   private PairSet spawnGrid = new PairSet(4,8);
   /**
    * Deadline for leaving state 100, compared with getElapsed; raised to at least 2000 after
    * request 19 is sent.
    */
   private int chargeTarget;
   /**
    * Fixed score bounds exposed by the getters; nothing in this class changes them.
    */
   private int minScore = 500,
         maxScore = 750;
   /**
    * Launchers found in the physics layer by buildResult; null until then, which dispose and
    * getFirstLauncher check.
    */
   private ObjectArray launchers;
   /**
    * Idle clock in milliseconds, summed from frame times only while play isn't paused and nothing
    * is pending.
    */
   private int elapsedTime;
   /**
    * Scratch buffer for countEffects, allocated only by initEffects(true).
    */
   private ObjectArray effectBuffer;
   /**
    * Flagged bodies counted at the latest recount; zero is one of the conditions for canLaunch and
    * complete.
    */
   private int lastEffectCount;
   /**
    * Baseline count from initEffects; when it is zero, hits skip recounting.
    */
   private int effectTotal;
   /**
    * Sprite created for mode 20006 and attached to child 9; resetLaunchers calls reset on it
    * first, so it must exist before that call.
    */
   private Rider ammoRack;

   /**
    * Shared argument buffer passed with request 19 in state 100.
    */
   private static final int[] REQUEST_ARGS = new int[1];
   /**
    * Mass boundary for damage overlays: cameraScale squared times 10, so a scale of 0.5 gives 2.5.
    */
   private final float scaleFactor;
   private final TripleSet damageTable = new TripleSet(4, 4);

   public BattleScene (SpriteLayerBase layer, LaunchWeaponBase settings,
         LevelHandler levels,
         String name,
         LaunchStats stats,
         float cameraScale)
   {
      super (layer, settings.getKind(),
            settings, levels,
            name, stats,
            cameraScale, 9.81f, 0.05f);
      // The stereo option adds bit 2048 to flag word 3 before the other flag changes below.
      if (layer.getContext().getBaseScene().getOptions().getBoolean("STEREO_3D_ENABLED"))
      {
         addFlagsAt(3, 2048);
      }
      setFlag(12, false);
      // The editor's touch handling is turned on with a pick epsilon of 0.001.
      MultiTouchNode touchNode = getEditor();
      touchNode.setEnabled(true);
      touchNode.getPickQueue().setEpsilon(0.001f);
      scaleFactor = 1 * cameraScale * cameraScale * 10;
      // Strength follows the layer scale; explode multiplies it by 200 for its force.
      setStrength(layer.getScale() * 1.0f);
      addFlagsAt(4, 4);
      addFlagsAt(3, 1536);
   }

   @Override
   public void reset()
   {
      // Clears the shared lists and counters so the scene can run again; after this,
      // getFirstLauncher returns null through its size check until buildResult builds a new list.
      super.reset();
      threats.clear();
      launchers.clear();
      slots.clear();

      resetElapsed();
      ammoRack = null;
      effectBuffer = null;
      effectTotal = lastEffectCount = 0;
      aborted = false;
   }

   public final SpriteLayerBase getSpriteLayer()
   {
      return (SpriteLayerBase)getStage();
   }

   public final LaunchWeaponBase getLevelDef()
   {
      return (LaunchWeaponBase)getTitle();
   }

   @Override
   protected Camera createCamera()
   {
      return getLevelDef().createBody();
   }

   public final DragFlingSprite getRootNode()
   {
      // Child 0 holds the drag sprite placed at the end of buildResult.
      return (DragFlingSprite)getChild(0);
   }

   //a gesture that reaches the battle's own node, and no shot, drags and flings the view
   @Override
   public void setNode (Poolable event)
   {
      getRootNode().setNode (event);
   }
   
   @Override
   public final SceneNode getPhysicsLayer()
   {
      // Child 6 is the physics layer created in createLayers.
      return getChild(6);
   }
   
   @Override
   public final SceneNode getBackgroundLayer()
   {
      return getChild(3);
   }

   @Override
   public final SceneNode getForegroundLayer()
   {
      return getChild(10);
   }
   
   public final SceneNode getEffectsLayer()
   {
      return getChild(8);
   }
   
   public void addThreat (LaunchListener listener)
   {
      // Duplicates are ignored, so each listener is passed along once per notification.
      if (!threats.contains (listener))
      {
         threats.add (listener);
      }
   }

   public void removeThreat (LaunchListener listener)
   {
      // Removing an absent listener does nothing.
      if (threats.contains (listener))
      {
         threats.remove (listener);
      }
   }

   @Override
   public void onLoaded (Launcher launcher,
         TargetActor slot,
         boolean whileDragging)
   {
      // The launcher receives the threats list so each listener hears about the load.
      launcher.notifyLoaded (slot, threats, whileDragging);
   }

   @Override
   public void onUnloaded (Launcher launcher,
         TargetActor slot,
         boolean whileDragging)
   {
      launcher.notifyUnloaded (slot, threats, whileDragging);
   }
   
   @Override
   public void onLaunched (Launcher launcher,
         TargetActor slot,
         Vector3 g,
         float speed)
   {
      // The flung slot stays tracked until onBuilt clears it, which keeps hasPendingWork true in
      // the meantime.
      addSlot((SceneNode)slot);
      
      // The cell entry was created as a CountingBody by registerCells or markCell, and is claimed
      // here.
      CountingBody s = (CountingBody)getSettings().findEntry(slot.getX(), slot.getY());
      s.claim();
      
      launcher.notifyLaunched (slot, g, speed, threats);
      // The counters restart for each shot, and state 101 waits in transformFromIndex for the aim
      // condition before onBuilt runs.
      hitCount = bounceCount = 0;
      setState (101);
   }

   @Override
   public void onBuilt (Launcher launcher)
   {
      // Runs once a shot has settled: slots are dropped and listeners reset, then the score is
      // recomputed before the cue check.
      clearSlots();
      launcher.notifyReset (threats);
      recomputeScore();
      // Cue 17 plays only when no counted body bounced, targets remain, and either nothing
      // non-countable was hit or a roll under fireChance succeeds; with hits, a roll of 0.2 plays
      // it and a roll of 0.5 doesn't.
      if (bounceCount == 0 &&
          getRemainingEffects() > 0 &&
         (hitCount == 0 || MathUtil.randomFloat() < fireChance))
      {
         getSoundManager().playSoundDefault (17);
      }
      // In state 2, transformFromIndex skips its per-state switch until another call changes the
      // state.
      setState(2);
   }

   @Override
   public void onAmmoSelected (Launcher launcher, TargetActor slot)
   {
      // Makes sure the selected cell has a score entry before the launcher is told.
      markCell (slot.getX(), slot.getY());
      launcher.notifyAttached (slot, threats);
   }

   public void releaseSlot (TargetActor slot)
   {
      // Unlike onLaunched, a missing entry is tolerated here.
      CountingBody s = (CountingBody)getSettings().findEntry (slot.getX(), slot.getY());
      if (s != null)
      {
         s.release();
      }
   }

   protected void addSlot (SceneNode slot)
   {
      slots.add (slot);
   }

   private void removeSlotAt (int index)
   {
      slots.take (index);
   }

   protected final void removeSlot (SceneNode slot)
   {
      removeSlotAt (slots.indexOf (slot));
   }

   protected void clearSlots()
   {
      slots.clear();
   }

   protected final boolean hasSlot (SceneNode car)
   {
      return slots.contains (car);
   }

   public final ObjectArray getSlots()
   {
      return slots;
   }

   public final int countActiveSlots()
   {
      // Counts tracked slots whose actor reports solid; non-solid ones stay listed but aren't
      // counted.
      int n = slots.getSize();
      int active = 0;
      for (int s=0; s<n; s++)
      {
         TargetActor slot = (TargetActor)slots.elementAt(s);
         if (slot.isSolid())
         {
            active++;
         }
      }
      return active;
   }

   //true while slots, activity or effect children remain
   protected boolean hasPendingWork()
   {
      // Any launched slot, any attachment span, or any visible child in the two effect groups
      // (children 5 and 8) counts.
      return slots.getSize() > 0 ||
             getAttachment().getCountSpan() > 0 ||
             NodeUtils.countVisible (getChild(5).getChildList(),
                     true) > 0 ||
             NodeUtils.countVisible (getChild(8).getChildList(),
                     true) > 0;
   }

   //paused while the play timer is stopped (GameSession.stopPlay clears flag 1 of word 3), and once
   //the run's result is settled (trySetState sets flag 8), so the idle clock ends no further cycle
   protected final boolean isPaused()
   {
      return !hasFlagWord (3, 1) || hasFlagWord (3, 8);
   }

   protected boolean hasQueuedItems()
   {
      // True while the score table has any entry; registerCells fills it at build time.
      return getSettings().count() > 0;
   }

   //drops the removed child from the slot list
   @Override
   public void moveChildToStage (SceneNode slot, int flags, boolean towardMapCamera)
   {
      // The node looked up is the slot's child at index flags, not the slot itself, and only a
      // match is removed before the base class moves it.
      int index = slots.indexOfFrom (slot.getChild(flags), 0);
      if (index != -1)
      {
         removeSlotAt (index);
      }
      super.moveChildToStage (slot, flags, towardMapCamera);
   }

   @Override
   public void onPlayStarted()
   {
      super.onPlayStarted();
   }

   @Override
   protected void onPlayStopped()
   {
      super.onPlayStopped();
   }

   @Override
   public void dispose()
   {
      // The launchers are reset while the effect groups that they read are still children. A
      // world that was never built (see GameSession.onBankChanged) has none.
      if (launchers != null)
         resetLaunchers (false);
      super.dispose();
   }

   @Override
   protected BoundingBox buildResult (LevelDataXml level)
   {
      SpriteLayerBase layer = getSpriteLayer();
      RenderFactory renderer = (RenderFactory)layer.getViewport();
      // The layers must exist before the meters and the level definition fill them.
      createLayers();
      // The meters are filled before setup, which in stereo reads the sky meter's sprite.
      MeterNode backMeter = (MeterNode)getChild (3);
      if (backMeter != null)
      {
         backMeter.refreshElements();
      }
      MeterNode frontMeter = (MeterNode)getChild (10);
      if (frontMeter != null)
      {
         frontMeter.refreshElements();
      }
      // The level definition applies the level data to this scene and supplies the bounds returned
      // at the end.
      BoundingBox bounds = getLevelDef().applyAll (this,
            level,
            getConfig());
      // The launcher list is created here and filled from the physics layer that applyAll
      // populated.
      launchers = new ObjectArray(1, 1);
      findLaunchers (launchers);
      ammoRack = (Rider)layer.createSpriteForMode (20006);
      // Child 9 is the square created in createLayers to hold the rack.
      attachTo (9, ammoRack);
      TrackSegment track = (TrackSegment)getBodyConfig();
      //path ends come from the tech layer's markers when present
      SceneNode stateGroup = getChild (11);
      // Index of the first tech-layer marker of type 2005 with argument 1, or -1; the call with 0
      // finds the other end.
      int ussLeft = GridUtil.indexOfMatch (stateGroup.getChildList(),
            stateGroup.hasFlag (16),
                  2005,
                  1);
      int ussRight = GridUtil.indexOfMatch (stateGroup.getChildList(),
            stateGroup.hasFlag (16),
                  2005,
                  0);
      BoundingBox2 cameraLimits = getBodyArea();
      Vector3 p1 = new Vector3();
      Vector3 p2 = new Vector3();
      // Each end falls back to the other end's marker, so a single marker sets both points to the
      // same place. With no marker, the x values come from the last launcher's transform and 65
      // percent across the camera area, with y from the track's zoom and z from its origin y.
      if (ussLeft != -1)
      {
         computeLaunchPoint (stateGroup.getChild (ussLeft),
               track,
               p1);
      }
      else if (ussRight != -1)
      {
         computeLaunchPoint (stateGroup.getChild (ussRight),
               track,
               p1);
      }
      else
      {
         p1.x = getFirstLauncher().getTransform().getComponent (0);
         p1.y = track.getZoom();
         p1.z = track.getOriginY();
      }
      if (ussRight != -1)
      {
         computeLaunchPoint (stateGroup.getChild (ussRight),
               track,
               p2);
      }
      else if (ussLeft != -1)
      {
         computeLaunchPoint (stateGroup.getChild (ussLeft),
               track,
               p2);
      }
      else
      {
         p2.x = cameraLimits.pointAtX (0.65f);
         p2.y = track.getZoom();
         p2.z = track.getOriginY();
      }
      track.setPath (p1, p2);
      CameraNode camera = renderer.createState();
      setTransform (camera);
      DragFlingSprite rootSprite = (DragFlingSprite)layer
         .createSpriteForMode (106);
      // The drag range is three quarters of the track target's width, so a width of 400 gives 300.
      rootSprite.setRange (track.getTarget().getWidth() * 0.75f);
      // The root sprite gets load events directly and launch notifications through the threats
      // list.
      onAction ((LoadListener)rootSprite);
      addThreat ((LaunchListener)rootSprite);
      // Titles with flag 8 (isRootFlagged) start at 101, scenes with flag 16 in set 3 start at
      // 102, and all others start at 104.
      int rootSpiteStartState = isRootFlagged() ?
            101 :
               hasFlagWord (3, 16) ?
                     102 :
                        104;
      rootSprite.attachCamera (camera);
      rootSprite.setState (rootSpiteStartState);
      // Placing it at child 0 is what getRootNode and setNode reach.
      setChild (0, rootSprite);
      // registerCells reads the launcher list filled above, so it has to run after findLaunchers.
      registerCells();
      return bounds;
   }

   @Override
   protected void onBodyCreated()
   {
      super.onBodyCreated();

      // The decor layers (children 4 and 7) get their stored runs applied first.
      restoreLayout (getChild (4));
      restoreLayout (getChild (7));
      ElementGroup layout = getRenderState().getLeftGroup();
      // Each tag group of the left meter is collected from the background layer and given its own
      // layout range under the Background label.
      String[][] names = layout.getTags();
      int n;
      if (names != null)
      {
         n = names.length;
         SceneNode l = getBackgroundLayer();
         ObjectArray selection
            = new ObjectArray(4,
                  8);
         for (int i=0; i<n; i++)
         {
            NodeUtils.collectNamed (l, 0, names[i], selection);
            LayoutUtil.assignRanges (selection,
                  Integer.MAX_VALUE,
                  null,
                  1,
                  "Background");
            selection.clear();
         }
      }

      // Named elements of the left group whose background node lacks flag 524288 get their runs
      // restored; unnamed or missing ones are skipped.
      n = layout.size();
      SceneNode childLayer = getBackgroundLayer();
      for (int i=0; i<n; i++)
      {
         String name = layout.getElement (i).getName();
         if (name != null)
         {
            SceneNode l = NodeUtils.findByName (childLayer,
                  name);
            if (l != null &&
                !l.hasFlag (524288))
            {
               restoreLayout (l);
            }
         }
      }

      ObjectArray allLaunchers = getLaunchers();
      int launcherCount = allLaunchers.getSize();
      Launcher launcher;
      ObjectArray launcherBackLayout
         = new ObjectArray(2, 4);
      ObjectArray launcherFrontLayout
         = new ObjectArray(2 * launcherCount, 4 * launcherCount);
      // Each launcher's back nodes get a separate range labeled by index, such as Launcher0Back,
      // while the front nodes of all launchers are pooled into one LaunchersFront range after the
      // loop.
      for (int i=0; i < launcherCount; i++)
      {
         launcher = (Launcher)allLaunchers.elementAt (i);
         launcher.onAttach (launcherBackLayout);
         LayoutUtil.assignRanges (launcherBackLayout,
               Integer.MAX_VALUE,
               null,
               1,
               "Launcher" + i + "Back");
         launcherBackLayout.clear();
         launcher.onDetach (launcherFrontLayout);
      }
      LayoutUtil.assignRanges (launcherFrontLayout,
            Integer.MAX_VALUE,
            null,
            1,
            "LaunchersFront");
      SceneNode main = getChild (6);
      // Physics children are arranged with the pair table 20100/-2 and 20101/-2, then the layer
      // itself is arranged and sorted.
      LayoutUtil.arrangeNodeChildren (main,
                          Integer.MAX_VALUE,
                          new PairSet (new int[] {
                                20100, -2,
                                20101, -2
                      }),
                      1,
                      null);
      LayoutUtil.arrangeNode (main);
      sortPhysicsLayer(main);
      // The two effect groups get back and front ranges; child 8 is the same node that
      // getEffectsLayer returns.
      LayoutUtil.arrangeNodeChildren (getChild(5), Integer.MAX_VALUE, null,
            1, "EffectsBack");
      LayoutUtil.arrangeNodeChildren (getEffectsLayer(), Integer.MAX_VALUE, null,
            1, "EffectsFront");
      // The level's targets are counted once it is built: the baseline that hits recount.
      initEffects (true);
   }

   protected void sortPhysicsLayer (SceneNode mainLayer)
   {
      // Dispatches over the whole physics tree with arguments 2 and 8; being protected, it can be
      // overridden for another ordering.
      NodeUtils.dispatchToTree (mainLayer,
            2,
            8);
   }

   private void computeLaunchPoint (SceneNode flagYardSlot,
         TrackSegment track,
         Vector3 dest)
   {
      Transform gridPos = flagYardSlot.getTransform();
      BoundingBox stateBounds = flagYardSlot.getBounds();
      // The launch point is the marker's transform offset by its bounds corner, and z is the
      // camera distance at which the marker's width fills the track's field of view.
      dest.x = gridPos.getComponent (0) + stateBounds.getX();
      dest.y = gridPos.getComponent (1) + stateBounds.getY();
      dest.z = CameraNode.distanceForExtent (stateBounds.getWidth(),
               track.getFov());
   }

   protected void createLayers()
   {
      SpriteLayerBase layer = getSpriteLayer();
      TransformState def = getRenderState();
      // Flag word 3 bit 128 adds 32768 to the flags of the physics layer and both effect groups.
      int labelFlags = hasFlagWord (3, 128) ?
            32768 :
               0;
      ElementGroup g = def.getLeftGroup();
      // Background (child 3) and foreground (child 10) exist only when the render state has left
      // and right groups, which is why buildResult null-checks them.
      if (g != null)
      {
         setChild (3, (SceneNode)layer.newObjectWithData (2002,
                     this));
      }
      if (def.getRightGroup() != null)
      {
         setChild (10, (SceneNode)
                     layer.newObjectWithData (2003,
                           this));
      }
      // Child 9 is created empty; buildResult attaches the ammo rack there.
      setChild (9, layer.createSquare (8, true));
      SceneNode main = layer.createSquare (16, true);
      main.setLabel("Physics");
      int layerFlags = labelFlags | 0x10;
      // The physics flags combine 0x10, the optional label bit and two fixed high bits, and the
      // bounds are refreshed afterwards.
      main.addFlags (0x20000 |
            layerFlags |
            0x10000);
      main.refreshBounds();
      setChild (6, main);

      setChild (4, createDecorLayer("DecorBack"));
      setChild (7, createDecorLayer("DecorFront"));

      SceneNode effects = layer.createSquare (8, true);
      effects.addFlags (layerFlags);
      setChild (5, effects);

      // Child 8 serves as the slot group, the effects layer and the group that findCandidate
      // searches when its flag is true.
      SceneNode slotGroup = layer.createSquare (16, true);
      slotGroup.addFlags (layerFlags);
      setChild (8, slotGroup);

      SceneNode tech = layer.createSquare (16, true);
      // Tech markers stay hidden unless layout mask 1 is set, but buildResult still reads them for
      // the path.
      if (!LayoutNode.testMask (1))
      {
         tech.setVisible(false);
      }
      tech.setLabel("Tech");
      tech.addFlags (229392);
      setChild (11, tech);
   }

   private SceneNode createDecorLayer (String name)
   {
      // Decor groups use size argument 32 where the other layers use 8 or 16, and they carry flags
      // 196608.
      SceneNode decorGroup = getSpriteLayer().createSquare (32,
                true);
      decorGroup.setLabel(name);
      decorGroup.addFlags (196608);
      return decorGroup;
   }
   
   private void restoreLayout (SceneNode l)
   {
      if (l != null)
      {
         // Runs are applied only when computeRuns finds some, but children are recycled either
         // way; a null layer is ignored.
         IntArray selection = NodeUtils.computeRuns (l);
         if (selection!=null)
         {
            NodeUtils.applyRuns (l, selection);
         }
         LayoutUtil.recycleChildren (l);
      }
   }

   public int findLaunchers (ObjectArray buffer)
   {
      SceneNode stateGroup = getPhysicsLayer();
      // Children matching type 20020 are appended to buffer and their count is returned.
      return GridUtil.collectMatches (stateGroup.getChildList(),
                            stateGroup.hasFlag (16),
                            20020,
                            -2,
                            buffer);
   }

   public final ObjectArray getLaunchers()
   {
      return launchers;
   }

   public final Launcher getFirstLauncher()
   {
      // Null before buildResult or with no launchers. Otherwise the last launcher found.
      if (launchers == null || launchers.getSize() == 0)
      {
         return null;
      }
      return (Launcher)launchers.lastElement();
   }

   protected final Launcher getActiveLauncher()
   {
      // The active launcher is the same one that getFirstLauncher returns.
      return getFirstLauncher();
   }

   public void resetLaunchers (boolean hide)
   {
      // The rider is idled before launchers return theirs. Only onStateEntered hides the launchers;
      // dispose leaves them awake.
      ammoRack.reset (true);
      ObjectArray all = getLaunchers();
      int n = all.getSize();
      for (int i=0; i<n; i++)
      {
         Launcher l = (Launcher)all.elementAt (i);
         // A loaded launcher is emptied; the hide flag then deactivates it.
         l.clearIfLoaded();
         if (hide)
         {
            l.setActive (false);
         }
      }
   }

   /**
    * Sets every launcher active or not without touching its loaded ammo (a launcher turns itself
    * active again when it is loaded, state 101).
    */
   public void setLaunchersEnabled (boolean enabled)
   {
      ObjectArray all = getLaunchers();
      for (int i=0, n=all.getSize(); i<n; i++)
      {
         ((Launcher)all.elementAt (i)).setActive (enabled);
      }
   }

   public final Rider getAmmoRack()
   {
      return ammoRack;
   }

   protected int countEffects (ObjectArray buffer)
   {
      SceneNode stateGroup = getPhysicsLayer();
      // Counts physics children carrying flag 33554432 across the full child capacity and stores
      // them in buffer.
      return FlagUtils.countFlagged (stateGroup.getChildList(),
            33554432,
            1,
            0,
            stateGroup.getChildCapacity(),
            buffer);
   }

   protected void initEffects (boolean reset)
   {
      if (reset)
      {
         // A new buffer is created only on reset; recountEffects reuses it.
         effectBuffer = new ObjectArray(32,
            64);
      }
      // For example, 12 flagged bodies at build give a total and a remaining count of 12; if hits
      // leave 9, a recount makes the remaining count 9 while the total stays 12.
      effectTotal = countEffects (effectBuffer);
      lastEffectCount = effectTotal;
   }

   protected void recountEffects()
   {
      lastEffectCount = countEffects (effectBuffer);
   }

   public final int getEffectTotal()
   {
      return effectTotal;
   }

   protected final int getRemainingEffects()
   {
      return lastEffectCount;
   }
   
   @Override
   protected void prepareOverlay()
   {
      SpriteLayerBase layer = getSpriteLayer();
      layer.createSquare (8, true);
      layer.addAllToBatch (new PairSet (new int[]
      {
         -2, -2
      }));
   }

   @Override
   protected void onStateChanged (int frameNumber, int state)
   {
      // The base class handles the change first.
      super.onStateChanged (frameNumber, state);
      
      switch (state)
      {
         case 101:
         // Entering 101 restarts the idle clock, so the aim delay counts from the launch.
         resetElapsed();
         break;
         
         case 104:
         {
            // Entering 104 hides effect 20014 in child 8, if it is present.
            SpriteEffect sound = (SpriteEffect)
            findCandidate (20014, 0, true);
            if (sound != null)
            {
               sound.setVisible(false);
            }
         }
         break;
      
      }
   }

   protected void resetElapsed()
   {
      elapsedTime = 0;
   }

   @Override
   public void transformFromIndex (int elapsedTime)
   {
      super.transformFromIndex (elapsedTime);
      // With observers attached, only the base update runs.
      if (hasObservers())
      {
         return;
      }
      if (getState() != 0)
      {
         // Outside state 0, bodies inside the current bounds are woken with mode 3, and
         // BoundingBox2.releaseAll follows the box's use.
         BoundingBox2 b = BoundingBox2.fromMatrix (getBounds());
         wakeBodies (getPhysicsLayer(), b, 3);
         BoundingBox2.releaseAll();
      }
      final Launcher launcher = getActiveLauncher();
      boolean aimed;
      // Aim is judged only when play isn't paused, nothing is pending and the launcher has launch
      // types; pending work holds the clock at zero.
      if (isPaused())
      {
         aimed = false;
      }
      else if (hasPendingWork())
      {
         resetElapsed();
         aimed = false;
      }
      else if (launcher.getLaunchTypes() != null)
      {
         int ammo = launcher.countAmmo();
         this.elapsedTime += elapsedTime;
         // When the launcher is out of ammo and no launch is possible, aim holds once no entries
         // are queued or after 7000 ms; otherwise it holds after 500 ms. With 16 ms frames and
         // ammo left, that is the 32nd frame at 512 ms.
         aimed = ammo <= 0 && !isLaunchReady() ?
               !hasQueuedItems() || this.elapsedTime >= maxIdleTime :
               this.elapsedTime >= launchThreshold;
         if (aimed)
         {
            readyToFire = true;
         }
      }
      else
      {
         aimed = false;
      }
      int current = getState();
      // State 2 skips this switch; the steps after it still run.
      if (current != 2)
      switch (current)
      {
         case 100:
         {
            // Only frames with positive time advance state 100. The first sends request 19 and
            // sets a deadline of at least 2000; later ones move to state 2 once getElapsed reaches
            // it.
            if (elapsedTime > 0)
            {
               if (chargeTarget == 0)
               {
                  getPlayPointHelper().requestById (19, 2, false, REQUEST_ARGS);
                  if (chargeTarget < 2000)
                  {
                     chargeTarget = 2000;
                  }
               }
               else
               if (getElapsed() >= chargeTarget)
               {
                  setState (2);
               }
            }
         }
         break;

         case 101:
         {
            // Settling a shot sets state 2 through onBuilt.
            if (aimed)
            {
               onBuilt (launcher);
            }
         }
         break;
         
         case 102:
         {
            // Request 20 together with flag word 3 bit 512 leads to 103, which waits until the
            // gate is idle; otherwise the state goes straight to 104.
            if (getPlayPointHelper().requestById (20, 3, false, null) &&
                hasFlagWord (3, 512))
            {
               setState (103);
            }
            else
            {
               setState (104);
            }
         }
         break;
         
         case 103:
         if (!getPlayPointHelper().isBusy())
         {
            setState (104);
         }
         break;
         
         case 105:
         {
            // Same pattern with request 21 and bit 1024; 106 waits for the gate, then 107 calls
            // endPlay on each frame it stays there.
            if (getPlayPointHelper().requestById (21, 3, false, null) &&
                hasFlagWord (3, 1024))
            {
               setState (106);
            }
            else
            {
               setState (107);
            }
         }
         break;

         case 106:
            if (!getPlayPointHelper().isBusy())
            {
               setState (107);
            }
            break;

         case 107:
            endPlay();
            break;
         
      }
      // Aim also ends the cycle: finishCycle may settle the result, and game states 5 and 6 route
      // to 105 and 102.
      if (readyToFire &&
          elapsedTime > 0)
      {
         finishCycle();
         switch (getGameState())
         {
            case 5:
            {
               setState (105);
            }
            break;
            
            case 6:
            {
               setState (102);
            }
         }
      }
      // While time advances, request 22 is started whenever the gate is idle and its current
      // request isn't 20.
      if (elapsedTime > 0)
      {
         RequestGate queue = getPlayPointHelper();
         //keep a request running
         if (!queue.isBusy() &&
             queue.getCurrentRequest() != 20)
         {
            queue.requestById (22, 2, true, null);
         }
      }
   }

   protected boolean hasEffectsQueued (Launcher launcher)
   {
      // The launcher argument is ignored here; only the remaining effects matter.
      return getRemainingEffects() > 0;
   }

   protected int getLaunchScore()
   {
      return getScore();
   }
   
   protected int getRequiredScore()
   {
      // The required score is the level's first threshold.
      return getLevelDef().thresholdAt (0);
   }
   
   public final boolean isAborted()
   {
      return aborted;
   }
   
   public boolean canLaunch()
   {
      // All four must hold: not aborted, ammo left, no remaining counted bodies, and a score at
      // the threshold; a score of 499 against a threshold of 500 fails.
      return !isAborted() &&
            getFirstLauncher().countAmmo() > 0 &&
            getRemainingEffects() == 0 &&
            getLaunchScore() >= getRequiredScore();
   }

   protected boolean isLaunchReady()
   {
      return canLaunch();
   }

   @Override
   public final int getLevelIndex()
   {
      // Returns the segment of the level's thresholds that the current score falls in.
      return getLevelDef().segmentOf (getScore());
   }

   protected void finishCycle()
   {
      // The score is recomputed before the result check; completion follows when ammo is gone, the
      // run is aborted, or a launch is already possible.
      recomputeScore();
      if (getFirstLauncher().countAmmo() == 0 ||
          isAborted() ||
          shouldFinish())
      {
         complete();
      }
      // Cleared in every case, so each aim ends one cycle.
      readyToFire = false;
   }

   protected boolean shouldFinish()
   {
      return canLaunch();
   }

   @Override
   public boolean complete()
   {
      // Result 6 when the launch conditions other than shots left hold (a goal reached with the
      // last shot is won), otherwise result 5.
      if (!isAborted() && getRemainingEffects() == 0 && getLaunchScore() >= getRequiredScore())
      {
         return trySetState (6);
      }
      return trySetState (5);
   }

   @Override
   protected void onStateEntered (int finishedState)
   {
      // Every finished-state entry resets and hides the launchers.
      super.onStateEntered (finishedState);
      resetLaunchers (true);
   }

   @Override
   public boolean isCleared()
   {
      // True while the last launcher still has ammo.
      return getFirstLauncher().countAmmo() > 0;
   }

   public void addSpawnCell (int x, int y)
   {
      spawnGrid.add (x, y);
   }

   public final PairSet getSpawnGrid()
   {
      return spawnGrid;
   }

	/* Returns false if the cell (slot[0], slot[1]) is not in the spawn grid.
	 * When slot[1] is -2 it is replaced by the launch slot for slot[0].
	 */
	public final boolean resolveSpawn (int [] slot)
	{
		final int x = slot[0],
		   y = slot[1];
		if (spawnGrid.find (x, y, true) == -1)
		{
			return false;
		}
		if (y == -2)
		{
			slot[1] = getLaunchSlot (x);
		}
		return true;
	}

   public TargetActor getSlotAt (int x, int y)
   {
      // Loads ammo at the cell on the last launcher and reselects before returning the loaded
      // slot.
      Launcher l = getFirstLauncher();
      TargetActor slot =  l.loadAmmo (x, y);
      l.reselect();
      return slot;
   }

   @Override
   protected void onBounce (TargetActor s, float maxSpeed)
   {
      super.onBounce (s, maxSpeed);
      // Only bounces of bodies with the counted-effect flag feed bounceCount.
      if (s.hasFlag (33554432))
      {
         bounceCount++;
      }
   }

   @Override
   protected void onHit (TargetActor s)
   {
      super.onHit (s);
      SpeedLimitedBody glyph = (SpeedLimitedBody)s.getDef();
      // Glyph flag 32768 skips all effects and damage; the score entry, the recount and the hit
      // counter below still apply.
      if (!glyph.hasFlagWord (0, 32768))
      {
         MapNode cell = s.getData();
         // Cell state 1 always explodes with force. Otherwise glyph flag 4096 chooses implode
         // (with 8192) or explode, with force when 16384 is set. Failing both, state 2 or flag
         // 2048 spawns hit effect 20008 at the body's width and plays sound 4.
         if (cell.state == 1)
         {
            explode (s, true, 1.0f);
         }
         else if (glyph.hasFlagWord (0, 4096))
         {
            boolean applyForce = glyph.hasFlagWord (0, 16384);
            if (glyph.hasFlagWord (0, 8192))
            {
               implode (s, applyForce, 1f);
            }
            else
            {
               explode (s, applyForce, 1f);
            }
         }
         else
         if (cell.state == 2 || glyph.hasFlagWord (0, 2048))
         {
            findHitAtDefault (s,
                  null,
                  s.getBounds().getWidth(), 20008,
                  null);
            getSoundManager().playSoundSimple (4, -1, 3);
         }
         // Damage runs after whichever effect branch was taken.
         applyDamage (s);
      }
      // The cell's score entry, if there is one, is incremented on every hit.
      CountingHolder station = getSettings().findEntry (
            s.getX(),
            s.getY());
      if (station != null)
      {
         station.increment();
      }
      // Levels with no counted bodies at build time never recount.
      if (getEffectTotal() > 0)
      {
         recountEffects();
      }
      // hitCount counts only non-countable glyphs, which feeds the sound check in
      // onBuilt.
      if (!glyph.isCountable())
      {
         hitCount++;
      }
      // Flag word 3 bit 64 makes each hit update the score at once instead of waiting for onBuilt.
      if (hasFlagWord (3, 64))
      {
         recomputeScore();
      }
   }

   @Override
   protected void onScored (TargetActor s, int flag)
   {
      super.onScored (s, flag);
      // The points text appears at the actor's transform x and y.
      Transform trans = s.getTransform();
      showPoints (flag,
            trans.getComponent (0),
            trans.getComponent (1));
   }

   public TextEffect showPoints (int points, float x, float y)
   {
      SpriteLayerBase layer = getSpriteLayer();
      // Text effect 20007 comes from child 8.
      TextEffect text = (TextEffect)findCandidate (20007,
            0,
            true);
      // The font node index is MathUtil.digitCount of the points, capped at 4; the 1 and the -1
      // cancel, so a count of 6 selects node 4.
      int pointsExp1 = 1 + Math.min (MathUtil.digitCount (points, 10), 4) - 1;
      TextLayout renderable = layer.getNode (pointsExp1);
      // Vector3.obtain is paired with Vector3.release after drawing.
      Vector3 score = Vector3.obtain();
      score.set (x, y, 0);
      float scale = 1;
      text.drawNumber (score, renderable, scale, points);
      Vector3.release();
      return text;
   }

   public ParticleSystem createLayerEffect (int node,
         int forever,
         int particlesBlock,
         boolean shoveable)
   {
      // Creates the system on the stage; shoveable ones get bit 64 in flag word 3.
      ParticleSystem p = (ParticleSystem)getStage().newObjectNoData (node, forever);
      if (shoveable)
      {
         p.addFlagsAt (3, 64);
      }
      // Bits 2180 of word 2 are cleared before 2048 is set, so 2048 ends up set whatever the mask
      // held.
      p.removeFlagsAt (2, 2180);
      p.addFlagsAt (2, 2048);
      p.getValidTransform().push();
      // Particles are allocated and reset only for a positive block size.
      if (particlesBlock > 0)
      {
         p.allocate (particlesBlock);
         p.reset();
      }
      return p;
   }
   
   public void explode (TargetActor scorePoint,
         boolean isFront, final float burstParameter2d)
   {
      // With an outer width of 10 and a parameter of 1, the diameter is 15, the hit spread is 60
      // and the blast radii are 15 and 90, with force equal to strength times 200.
      final float burstDiameter = scaleByPower (1.5f, burstParameter2d);
      final float angleSpread = getSpreadAngle (burstDiameter);
      Vector3 center = scorePoint.getDef().shape;
      findHitAtDefault (scorePoint,
            center,
            angleSpread,
            20009,
            null);
      // Only front explosions push the physics children; hit effect 20009 is spawned either way.
      if (isFront)
      {
         applyExplosion (getChild(6).getChildList(),
               scorePoint,
               center,
               burstDiameter,
               burstDiameter * 6f,
               getStrength() * 200 * burstParameter2d,
               0,
               2.5f);
      }
      //small or large sound
      if (burstParameter2d <= 1)
      {
         getSoundManager().playSoundSimple (9, -1, 3);
      }
      else
      {
         getSoundManager().playSoundSimple (10, -1, 3);
      }
   }

	public void implode (TargetActor targetObject,
            boolean myAllies,
            float cloudBlastRadius)
   {
      SpriteLayerBase layer = (SpriteLayerBase)getStage();
      // The shock radius is half the filter extent length times the parameter; the damage spread
      // is 0.99 times the outer width times the parameter, times 4.
      final float shockWaveRadius =
            targetObject.getFilter().getExtent().length() * 0.5f * cloudBlastRadius,
            damageRadius = getSpreadAngle (scaleByPower (0.99f,
            cloudBlastRadius));
      Vector3 center = targetObject.getDef().shape;
      findHitAtDefault (targetObject,
            		center,
            		damageRadius,
            		20009,
            		null);
      // With myAllies set, physics children get a blast from the shock radius out to half a base
      // size beyond it, with force equal to mass times the parameter and a direction argument of
      // -1 where explode passes 0.
      if (myAllies)
      {
         applyExplosion (getChild(6).getChildList(),
               targetObject,
               center,
               shockWaveRadius,
               shockWaveRadius + layer.getBaseSize() * 0.5f,
               getMass() * cloudBlastRadius,
               -1,
               2.5f);
      }
      getSoundManager().playSoundSimple (11, -1, 3);
   }

   protected float scaleByPower (float baseArcAngle, final float burstParameter2d)
   {
      // Scales a base factor by the outer width and the burst parameter.
      return baseArcAngle *
            getOuterWidth() *
            burstParameter2d;
   }

   /**
    * Damage overlays by (cell state, mass column 1 or 2). No level data fills it yet, so every
    * lookup gives -1.
    */
   protected final TripleSet getDamageTable()
   {
      return damageTable;
   }

   public boolean applyDamage (TargetActor slot)
   {
      MapNode d = slot.getData();
      String effectName = d.getTag();
      SpriteLayerBase layer = getSpriteLayer();
      // Nothing happens and false is returned unless the layer has a material named by the cell's
      // tag.
      boolean hasEffect = layer.hasMaterial (effectName);
      boolean applied = false;
      if (hasEffect)
      {
         BoundingBox b = slot.getBounds();
         Transform axes = slot.getTransform();
         final float leftSide =    axes.getComponent (0), y = axes.getComponent (1),
               plus = axes.getComponent (2), offset = axes.getScale (2);
         // Beam 2012, indexed by the material, comes from child 8 and fires across the body's
         // bounds at the camera zoom.
         Beam beam = (Beam)findCandidate (2012,
               			layer.indexOfName (effectName),
			            true);
         Camera cam = getBodyConfig();
         beam.fireAt (b,
               layer.countCells (b),
               leftSide,
               y,
               plus,
               offset,
               cam.getZoom());
         float mass = slot.getFilter().getLength();
         // Column 1 is used for a mass below scaleFactor, else column 2; with scaleFactor 2.5, a
         // mass of 2 uses column 1. A result of -1 adds no overlay.
         int overlay = getDamageTable().thirdOf (
                  		d.state,
                  		mass < scaleFactor ? 1 : 2);
         if (overlay != -1)
         {
            slot.addFlagsAt (2, overlay);
         }
         applied = true;
      }
      return applied;
   }
   
   @Override
   public BaseEffect findCandidate (int gsGang,
   		int shmegroove,
   		boolean stepOnIt)
   {
      // True searches child 8, false searches child 5.
      return (BaseEffect)(stepOnIt ?
            NodeUtils.findAt (
            		getChild(8),
                              gsGang,
                              shmegroove) :
            NodeUtils.findAt (
                  getChild(5),
                        gsGang,
                        shmegroove));
   }

   protected void registerCells()
   {
      SpriteLayerBase layer = getSpriteLayer();
      // The highlighted cells come from the title, computed against the layer's container and the
      // config.
      PairSet selection = getTitle().computeHighlight (layer.getContainer(),
            getConfig());
      int n = selection.getCount();
      CellIndex cells = layer.getContainer();
      LevelScores scores = getSettings();
      ObjectArray launchers = getLaunchers();
      int nLauncher = launchers.getSize();
      // A local grid, distinct from the spawnGrid field, merges each launcher's target histogram;
      // launchers without launch types add nothing.
      PairSet spawnGrid
         = new PairSet(8 * 2,
            8 * 2);
      for (int i=0; i < nLauncher; i++)
      {
         PairSet targets = ((Launcher)launchers.elementAt (i)).getLaunchTypes();
         if (targets != null)
         {
            spawnGrid.addAll (GridUtil.toHistogram (targets));
         }
      }
      // Every launcher target cell is marked first, so each gets a CountingBody entry. onLaunched
      // casts the entry it finds for a flung slot to CountingBody.
      spawnGrid.sort();
      int nTargets = spawnGrid.getCount();
      for (int i=0; i < nTargets; i++)
      {
         markCell (spawnGrid.firstOf (i),
                    spawnGrid.secondOf (i));
      }
      // Highlighted cells still without an entry get one chosen by countability; cells missing
      // from the container are skipped.
      for (int i=0; i < n; i++)
      {
         int _x = selection.firstOf (i), _y = selection.secondOf (i);
         if (scores.findEntry (_x, _y) == null)
         {
            SpeedLimitedBody s =
               (SpeedLimitedBody)cells.find (_x, _y);
            if (s != null)
            {
               scores.addEntry (s.isCountable() ?
                     new CountingBody(s) :
                        new CountingHolder(s));
            }
         }
      }
   }

   protected void markCell (int x, int y)
   {
      LevelScores scores = getSettings();
      // Adds an entry only when none exists, and always as a CountingBody whatever the cell's
      // countability, so repeated calls add nothing.
      if (scores.findEntry (x, y) == null)
      {
         SpeedLimitedBody s = 
            (SpeedLimitedBody)getSpriteLayer()
               .getContainer()
                     .find (x, y);
         scores.addEntry (new CountingBody(s));
      }
   }

   @Override
   public void collectNames (int order, ObjectArray layerAccumulator)
   {
      // Names follow the base class's own, then the left group's tags, then the four layer labels
      // set in createLayers.
      super.collectNames (order, layerAccumulator);
      ElementGroup layout = getRenderState().getLeftGroup();
      if (layout != null)
      {
         layout.addTags (0, 4, layerAccumulator);
      }
      layerAccumulator.add ("DecorBack");
      layerAccumulator.add ("Physics");
      layerAccumulator.add ("DecorFront");
      layerAccumulator.add ("Tech");
   }

   public final int getMinScore()
   {
      return minScore;
   }

   public final int getMaxScore()
   {
      return maxScore;
   }

   protected float getSpreadAngle (float arcAngleDegrees)
   {
      // The spread is four times the given value.
      return arcAngleDegrees * 4f;
   }

   @Override
   protected int getInitialState()
   {
      // State 100 is the start state that transformFromIndex handles.
      return 100;
   }
   
   protected int getLaunchSlot (int x)
   {
      // Always 0 here, so resolveSpawn turns a -2 row into 0 unless a subclass overrides this
      // method.
      return 0;
   }
   
}
