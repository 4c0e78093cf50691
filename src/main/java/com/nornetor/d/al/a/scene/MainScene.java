/*
 * Builds the main title screen. The constructor registers the title tune and decides which
 * optional child scenes exist. The default child is a list holding a play button and either a
 * settings button or options buttons, plus frame buttons on the overlay. Presses are routed to
 * game-mode selection or to the promo child. onLayout sets needsRefresh, so the next onKindSet
 * with a positive kind starts the tune once and may show the free or bonus child. isBusy ties
 * input to those children: while the scene manager has a pending request or either child could
 * open, play and settings presses do nothing.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.ads.AdvertManager;
import com.nornetor.audio.ChannelTracker;
import com.nornetor.audio.SoundChannel;
import com.nornetor.audio.SoundEmitter;
import com.nornetor.audio.AudioFactory;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.engine.core.StoreLookup;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.OptionsMenuBuilder;
import com.nornetor.arrays.IntSequence;
import com.nornetor.gameservices.ServiceFilter;
import com.nornetor.gameservices.ServiceTask;
import com.nornetor.gameservices.TaskFilter;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.engine.analytics.AppTracker;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;

public class MainScene extends SceneTitle
{
   /**
    * Pairs of 508 with a button id; the constructor copies them into a larger set and merges it
    * into region 0.
    */
   private static final PairSet menuLayout = new PairSet(new int[] {
         (508), (27),
         (508), (28),
         (508), (29),
         (508), (30),
         (508), (31),
         (508), (32),
         (508), (19),
         (508), (20),
         (508), (21),
         (508), (66)
   });
   
   /**
    * Taken once per class load. createRenderState matches this id to give the title tune channel its
    * flag.
    */
   protected static final int tuneTitleId = BaseScene.nextSceneId();
   /**
    * Built from a base name and an extension; the constructor registers it as sound 1 of the state
    * tracker.
    */
   protected static final String tuneTitle = PathUtil.withExtension("Tune_Title", "mp3");

   private boolean needsRefresh;
   private boolean flagged;
   private StateNode optionsButton, settingsButton;
   private final ChannelTracker viewState = new ChannelTracker();
   /**
    * Screen id and index that tryOpenGameMode opens directly when there is only one game mode.
    */
   private int sceneId = (542), modeIndex = 0;
   
   /**
    * Fixed at construction; promo, bonus and free are null when their condition fails, and
    * isOpenable treats null as not openable.
    */
   private final BaseScene promoItem, bonusItem, freeItem, tutorialItem;

   public MainScene(SocialScene parent, int windowWidth, int windowHeight, ViewConfig info, boolean flagged)
   {
      super(parent, windowWidth, windowHeight, info);
      PairSet r = new PairSet(16, 32);
      r.addAll(menuLayout);
      mergeRegion(0, r);

      // Without a state tracker neither the tune nor the slots are set up, and onKindSet skips
      // playback for the same reason.
      SoundEmitter sfx = getStateTracker();
      if (sfx != null)
      {
         (sfx).addSound((1), (0), tuneTitle);
         setSlot((0), (-2));
         setSlot((1), tuneTitleId);
      }
      // The constructor's flagged argument only decides whether a promo child exists; the flagged
      // field is separate and set through setFlag.
      if (flagged)
         promoItem = createPromoItem();
      else promoItem = null;
      final GameEngine engine = parent.getContext();
      if (engine.getAppTracker() != null)
         bonusItem = createBonusItem();
      else bonusItem = null;
      final AdvertManager adManager = engine.getAdvertManager();
      // The free child exists only if an interstitial ad is active when this scene is constructed.
      if (adManager != null && adManager.isInterstitialActive())
         freeItem = createChild((561), (0), new ViewConfig());
      else freeItem = null;
      tutorialItem = createChild((552), (0), new ViewConfig());
      setDisplayTitle("SceneMain");
   }

   protected void setFlag(boolean flag)
   {
      this.flagged = flag;
   }

   @Override
   public void applyStyle(ResourceBank resources)
   {
      // When the flag is set, the game is started before the inherited styling runs.
      if (flagged)
      {
         ((BaseGameScreen) getGameManager()).startGame();
      }
      super.applyStyle(resources);
   }

   @Override
   protected SceneNode getDefaultChild()
   {
      final ListScene app = getApp();
      final Dispatcher overlay = getOverlay();
      // Order matters here: play button, then secondary buttons into the list, then frame buttons
      // on the overlay, with the list made the overlay's primary child.
      final BaseFrameNode list = app.addDefaultListItem();
      final TextLayout layout = app.getNode(9);
      accepts(app.newRefAt((1634759785)));
      addPlayButton(list, layout);
      addSecondaryButtons(list, layout);
      addFrameButtons(overlay);
      overlay.setPrimaryChild(list);
      return overlay;
   }

   protected void addPlayButton(ItemContainer container, TextLayout layout)
   {
      container.add(createPlayButton(layout));
   }

   protected void addSecondaryButtons(ItemContainer container, TextLayout layout)
   {
      final PropertySet options = getGameManager().getOptions();
      final ListScene app = getApp();
      if (options.getBoolean("SETTINGS_SCREEN_ENABLED"))
      {
         settingsButton = createSettingsButton(layout);
         container.add(settingsButton);
      }
      else
      {
         SceneNode button = addEntityWith((29), app.newRefAt((1751477360)), layout);
         sendScreenRequest(button.peekComponent(), 2, (549), (0));
         container.add(button);
         OptionsMenuBuilder.addMenuButtons(this, container, layout);
      }
      // createElement may return null, in which case no extra entry is added.
      final StateNode extra = app.createElement((30), layout, this);
      if (extra != null)
      {
         container.add(extra);
      }
   }

   protected final StateNode createPlayButton(TextLayout layout)
   {
      // Stored so canHandle can recognise presses by identity; a press on it leads to
      // tryOpenGameMode.
      return optionsButton = addEntityWith((27), getApp().newRefAt((1886151033)), layout);
   }

   protected StateNode createSettingsButton(TextLayout layout)
   {
      final StateNode button = addEntityWith((28), getApp().newRefAt((1936028788)), layout);
      // Without a promo child the button carries its own screen request; with one, canHandle shows
      // the promo child instead.
      if (promoItem == null)
      {
         BaseScene.sendScreenRequest(button.peekComponent(), 2, (526), (0));
      }
      return button;
   }

   protected void addFrameButtons(Dispatcher overlay)
   {
      if (getGame().getSettings().getBoolean("EXIT_APP_ENABLED"))
      {
         addChildNode(overlay);
      }
      // Bit 0x10 adds button 66 only when an invitable exists, bit 0x20 adds button 65 only when a
      // service matches; for example flags 0x30 with no invitables and two matches add only 65.
      final int buttonFlags = getGameManager().getOptions().getInt("MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS");
      if ((buttonFlags & 0x10) != 0 && getGame().getServices().countInvitables(null, 0) > 0)
      {
         overlay.attachAuto(addBlankEntity((66)));
      }
      if ((buttonFlags & 0x20) != 0 && countMatchingServices() > 0)
      {
         overlay.attachAuto(addBlankEntity((65)));
      }
   }

   @Override
   protected boolean advanceFocus()
   {
      // Returns true whether or not the tutorial child was shown.
      if (!isBusy())
      {
         getSceneManager().showView(tutorialItem);
      }
      return true;
   }

   @Override
   protected StateNode createSplitNode(int id, ElementCounter children)
   {
      return super.createSplitNode(id, children);
   }

   protected BaseScene createPromoItem()
   {
      return createChild((526), (0), new ViewConfig());
   }

   @Override
   public void onLayout()
   {
      super.onLayout();
      AppTracker tracker = getGame().getAppTracker();
      if ((tracker != null) && (tracker.eventLimitExceeded()))
      {
         tracker.resetEventCount();
      }
      // While the first screen is built the screen stack is still empty.
      if (getSceneManager() != null)
         getSceneManager().resetMode();
      // Consumed by the next onKindSet with a positive kind, which starts the title tune once.
      needsRefresh = true;
   }

   @Override
   protected boolean canHandle(SceneNode inputNode)
   {
      boolean processed = super.canHandle(inputNode);
      if (!processed)
      {
         // Starts as handled and is reset only in the last branch, so presses on the play or
         // settings button count as handled even when busy.
         processed = true;
         if (inputNode == optionsButton)
         {
            if (canAutoOpen())
               tryOpenGameMode();
         }
         else if (inputNode == settingsButton)
         {
            if (!isBusy())
               getSceneManager().showView(promoItem);
         }
         else
         {
            inputNode.getKind();
            processed = false;
         }
      }
      return processed;
   }

   /* With more than one game mode the mode selection screen is shown first. */
   protected boolean tryOpenGameMode()
   {
      final AppScreen sceneManager = getSceneManager();
      int sceneId, modeIndex;
      if (!isBusy())
      {
         sceneId = this.sceneId;
         modeIndex = this.modeIndex;
         ViewConfig info = null;
         // With NUM_GAME_MODES 2, the default target (542, 0) is wrapped in a Sprite with tag 1
         // inside the config, and screen 567 index 0 is opened carrying it; with a value of 1 or
         // less, (542, 0) is opened with a null config.
         if (((BaseGameScreen) getGameManager())
               .getHudManager().getBuffer().getInt("NUM_GAME_MODES") > 1)
         {
            Sprite attach = new Sprite(
                  1,
                  new ScreenParams(sceneId, modeIndex));
            info = new ViewConfig().setConfig(attach);
            sceneId = (567);
            modeIndex = 0;
         }
         sceneManager.attach(new Sprite(
               2,
               new ScreenParams(sceneId, modeIndex, info)));
         return true;
      }
      return false;
   }

   @Override
   protected SoundChannel createRenderState(AudioFactory source, int id)
   {
      final SoundChannel channel = super.createRenderState(source, id);
      // Only the channel made for the title tune id gets flag 16; channels for other ids pass
      // through unchanged.
      if (id == (tuneTitleId))
      {
         channel.addFlags(16);
      }
      return channel;
   }

   @Override
   protected void onKindSet(int kind)
   {
      super.onKindSet(kind);
      if (kind > 0)
      {
         if (needsRefresh)
         {
            SoundEmitter sfx = getStateTracker();
            if (sfx != null)
            {
               // An active tracker handle is reused for playback first; only if no voice exists
               // afterwards is slot 0 started anew.
               if (viewState.isActive())
               {
                  (sfx).playSoundWithListener(0, viewState.getHandle(), viewState);
               }
               if (!viewState.hasVoice())
               {
                  (sfx).playSlotAt((0), -1, 2, true, null, viewState);
               }
            }
            // Cleared even without a state tracker, so playback is tried at most once per layout.
            needsRefresh = false;
         }
         if (isOpenable(freeItem))
            getSceneManager().showView(freeItem);
         // The free child may show at once, while the bonus child needs getElapsed to reach 1000;
         // both requests can be made in the same call.
         if (getElapsed() >= 1000 && isOpenable(bonusItem))
            getSceneManager().showView(bonusItem);
      }
   }

   protected final boolean isOpenable(final BaseScene item)
   {
      // True only while this scene is opening with an open counter of exactly 1 and no pending
      // request, and the item exists, is closed and has an open counter of 0.
      return (isOpening()
            && !getSceneManager().hasPendingRequest()
            && (getOpenCounter() == 1)
            && (item != null)
            && item.isClosed()
            && (item.getOpenCounter() == 0));
   }

   protected boolean hasPendingItem()
   {
      return (isOpenable(freeItem)
            || isOpenable(bonusItem));
   }

   protected boolean isBusy()
   {
      return (getSceneManager().hasPendingRequest() || hasPendingItem());
   }

   @Override
   protected ServiceFilter createResultKey()
   {
      return new ServiceFilter(4);
   }

   @Override
   public boolean requestCallback(TaskFilter filter)
   {
      GameEngine engine = getGame();
      StoreLookup lookup = engine.getStoreLookup();
      // Without a store lookup the filter receives nothing and false is returned.
      if ((lookup != null))
      {
         /* populate list */
         ServiceTask task = new ServiceTask(engine.getServices());
         task.key = getResources().getName((1634759785));
         task.value = lookup.getTitle();
         filter.accepts(task);
         return true;
      }
      return false;
   }

   protected BaseScene createBonusItem()
   {
      // Null here, so bonusItem stays null and is never opened unless a subclass overrides this.
      return null;
   }

   protected boolean canAutoOpen()
   {
      return true;
   }
}
