/*
 * Builds the options screen. onCapture adds rows according to boolean options, and getDefaultChild
 * may append a reset row. Each row's id also serves as its kind and as the key for looking it up
 * again. Values move between rows and the PreferenceStore in both directions. onEnterBackground
 * loads stored values into the rows, and onPostLayout calls it. onExitBackground writes the rows
 * back, canHandle saves volume and 3D changes as they happen, and setNode refreshes the volume
 * rows on two event key codes. onDeactivate closes the current level when the chosen difficulty
 * differs from the saved one and no run is in progress.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.ads.AdvertManager;
import com.nornetor.engine.core.PreferenceStore;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.store.LocalizedStrings;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.PrefixedNameListElement;
import com.nornetor.d.aj.text.IntRangeElement;
import com.nornetor.d.aj.text.NameListElement;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.b.events.DelayedEvent;
import com.nornetor.bitpack.ArrayUtil;

public class OptionsScene extends SceneTitle
{
   /**
    * Label ids given to the vibration row's NameListElement; the second is also that row's own id.
    */
   private static final int[] optionIds = new int[]
   {
      (1986617966),
      (1986617977),
   };
   
   /**
    * Created only when a banner ad is active at construction; otherwise it stays null and no row
    * for it is added.
    */
   private BaseScene audioItem;
   
   public OptionsScene(SocialScene sceneApp, int x, int y, ViewConfig info)
   {
      super(sceneApp, x, y, info);
      setDisplayTitle("SceneOptions");
      AdvertManager adManager = getGame().getAdvertManager();
      if (adManager != null && adManager.isBannerActive())
      {
         audioItem = createChild((561),
               1, new ViewConfig());
         // Adds the (508, 82) pair for the button that canHandle answers by showing audioItem.
         mergeRegion(0, new PairSet(new int[] { 508, 82 }));
      }
   }

   @Override
   protected StateNode createSplitNode(final int id, final ElementCounter children)
   {
      StateNode frame = super.createSplitNode(id, children);
      // Every split node built for this screen gets flag 32 at index 3 on its component.
      frame.peekComponent().addFlagsAt(3, 32);
      return frame;
   }

   @Override
   protected SceneNode getDefaultChild()
   {
      Dispatcher overlay = getOverlay();
      BaseFrameNode fillSection = getApp().addDefaultListItem();
      // Option rows are filled first, so the reset row, when enabled, ends up after them.
      onCapture(fillSection);
      PropertySet properties = getGameManager().getOptions();
      final boolean resetOption = properties.getBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED");
      if (resetOption)
      {
         SceneNode row = fillSection.addFrame(
               (1919251301),
               this);
         row.setKind((1919251301));
      }
      addChildNode(overlay).peekComponent().addFlags(36);
      overlay.setPrimaryChild(fillSection);
      return overlay;
   }

   protected void onCapture(BaseFrameNode node)
   {
      PropertySet properties = getGameManager().getOptions();
      LocalizedStrings strings = getGame().getLocalization();
      // The language row appears only when more than one language is available, and it opens
      // screen 535 through a screen request.
      if (strings.getLanguageCount() > 1)
      {
         SceneNode button = node.addFrame(
               (1818324583),
               this);
         button.setKind((1818324583));
         BaseScene.sendScreenRequest(button.peekComponent(), 34, (535), (0));
      }
      if (audioItem != null)
      {
         node.add(addBlankEntity((82)));
      }
      final boolean audioOption = properties.getBoolean("AUDIO_ENABLED");
      if (audioOption)
      {
         final boolean singleOption = properties.getBoolean("AUDIO_CONTROL_SINGLE");
         // Single control gives one toggle row for the main volume; otherwise two slider rows
         // cover the main and background volumes.
         if (singleOption)
         {
            addToggleRow(node, (1987013729));
         }
         else
         {
            // Here the main volume row is framed with a different value id than its kind, while
            // the background row uses one id for both.
            addSliderRow(node, (1987013729), (1987013741), 0);
            addSliderRow(node, (1987013730), (1987013730), 0);
         }
      }
      final boolean vibrateOption = properties.getBoolean("VIBRATION_ENABLED");
      if (vibrateOption)
      {
         SceneNode selectNode = node.addFrame(
               (1986617977),
               this);
         selectNode.setKind((1986617977));
         selectNode.peekComponent().setTagged(0, (1986617977), 0);
         final NameListElement binding = new NameListElement(strings, optionIds);
         ((StateNode) selectNode).setFormatter(binding);
      }
      addSensitivityRow(node);
      final boolean stereoOption = properties.getBoolean("STEREO_3D_ENABLED");
      if (stereoOption)
      {
         addToggleRow(node, (862217317));
      }
      final boolean navigationWithDifficulty = properties.getBoolean("SHOW_DIFFICULTY_IN_OPTIONS");
      if (navigationWithDifficulty)
      {
         GameplayState state = (GameplayState) getGameManager().getController();
         final SaveGame savedGame = state.getCurrentLevel();
         // The difficulty row is offered only when the current level has no run in progress.
         if (savedGame.getRun() == null)
         {
            final int gameVersions = state.getProperties().getInt("NUM_DIFFICULTIES_COMPLETED");
            // One value per completed difficulty plus one: NUM_DIFFICULTIES_COMPLETED of 2 gives 3
            // entries, filled from the base id starting at index 0.
            int[] values = new int[gameVersions + 1];
            FourCc.fillPacked((1684811824), 0, values);
            SceneNode currentRow = node.addFrame(
                  (1935960422),
                  this);
            currentRow.setKind((1935960422));
            currentRow.peekComponent().setTagged(0, (1935960422), 0);
            final NameElement source = new NameElement(strings, (1935960422));
            final PrefixedNameListElement binding = new PrefixedNameListElement(strings, source, values);
            ((StateNode) currentRow).setFormatter(binding);
         }
      }
   }
   
   protected void addSensitivityRow(BaseFrameNode node)
   {
      final int baseNodeId = (1668506990);
      // Index 1 shifts the sensitivity range to 1..10 instead of 0..9.
      addSliderRow(node, baseNodeId, baseNodeId, 1);
   }
   
   protected void addSliderRow(BaseFrameNode node, final int itemId, final int valueId, final int index)
   {
      SceneNode row = node.addFrame(
            valueId,
            this);
      row.setKind(itemId);
      row.peekComponent().setTagged(0, itemId, 0);
      final LocalizedStrings stringStore = getGame().getLocalization();
      // The range runs from index to index + 9, so index 0 gives 0..9 and index 1 gives 1..10.
      final IntRangeElement binding = new IntRangeElement(
            stringStore.getDescription(valueId),
            index + 0,
            index + 9);
      ((StateNode) row).setFormatter(binding);
   }
   
   protected void addToggleRow(BaseFrameNode node, final int itemId)
   {
      final int valueId = itemId;
      // A toggle is a slider row with one id for kind and frame, so it gets the same 0..9 range.
      addSliderRow(node, itemId, valueId, 0);
   }
   
   @Override
   public void onPostLayout()
   {
      super.onPostLayout();
      // Loads stored preferences into the rows once layout has finished.
      onEnterBackground();
   }

   @Override
   protected void onDeactivate()
   {
      super.onDeactivate();
      final BaseGameScreen parent = (BaseGameScreen) getGameManager();
      final PropertySet properties = parent.getOptions();
      boolean displayDifficulty = properties.getBoolean("SHOW_DIFFICULTY_IN_OPTIONS");
      if (displayDifficulty)
      {
         final GameplayState game = parent.getGameState();
         final SaveGame savedGame = game.getCurrentLevel();
         if (savedGame.getRun() == null)
         {
            final int newDifficulty = game.getListeners().getInt("GAME_DIFFICULTY");
            // Closes the level only when no run is in progress and the stored difficulty differs
            // from the saved level's.
            if (savedGame.getDifficulty() != newDifficulty)
            {
               parent.closeLevel();
            }
         }
      }
   }

   @Override
   public void onEnterBackground()
   {
      super.onEnterBackground();
      final PreferenceStore preferences = getGameManager().getController().getListeners();
      // Each row is found by id and skipped when absent, so options that were not built leave
      // their preferences alone.
      final BaseFrameNode selectedItem = (BaseFrameNode) createOverlay().getPrimaryChild();
      final StateNode currentRow = (StateNode) selectedItem.findChild((1987013729));
      if (currentRow != null)
         (currentRow).setSize(preferences.getInt("SOUND_VOLUME"));
      final StateNode backgroundRow = (StateNode) selectedItem.findChild((1987013730));
      if (backgroundRow != null)
         (backgroundRow).setSize(preferences.getInt("SOUND_VOLUME_BACKGROUND"));
      final StateNode vibrateRow = (StateNode) selectedItem.findChild((1986617977));
      // The stored boolean becomes 0 or 1 through toBit; onExitBackground turns it back with
      // isNonZero.
      if (vibrateRow != null)
         (vibrateRow).setSize(ArrayUtil.toBit(preferences.getBoolean("VIBRATION_ENABLED")));
      final StateNode sensitivityRow = (StateNode) selectedItem.findChild((1668506990));
      if (sensitivityRow != null)
         (sensitivityRow).setSize(preferences.getInt("ACCELEROMETER_SENSITIVITY"));
      final StateNode stereoRow = (StateNode) selectedItem.findChild((862217317));
      if (stereoRow != null)
         (stereoRow).setSize(preferences.getInt("DEPTH_3D"));
      final StateNode currentMode = (StateNode) selectedItem.findChild((1935960422));
      if (currentMode != null)
         (currentMode).setSize(preferences.getInt("GAME_DIFFICULTY"));
   }
   
   @Override
   public void onExitBackground()
   {
      super.onExitBackground();
      final PreferenceStore preferences = getGameManager().getController().getListeners();
      final BaseFrameNode selectedItem = (BaseFrameNode) createOverlay().getPrimaryChild();
      final StateNode currentRow = (StateNode) selectedItem.findChild((1987013729));
      if (currentRow != null)
      {
         (preferences).setInt
               ("SOUND_VOLUME", (currentRow).getSize());
         // With single audio control, the one volume row also sets the background volume.
         final boolean audioSingle = getGameManager().getOptions().getBoolean("AUDIO_CONTROL_SINGLE");
         if (audioSingle)
            (preferences).setInt
                  ("SOUND_VOLUME_BACKGROUND", (currentRow).getSize());
      }
      final StateNode backgroundRow = (StateNode) selectedItem.findChild((1987013730));
      if (backgroundRow != null)
         (preferences).setInt
               ("SOUND_VOLUME_BACKGROUND", (backgroundRow).getSize());
      final StateNode vibrateRow = (StateNode) selectedItem.findChild((1986617977));
      if (vibrateRow != null)
         (preferences).set
            ("VIBRATION_ENABLED", ArrayUtil.isNonZero((vibrateRow).getSize()));
      final StateNode sensitivityRow = (StateNode) selectedItem.findChild((1668506990));
      if (sensitivityRow != null)
         (preferences).setInt
             ("ACCELEROMETER_SENSITIVITY", (sensitivityRow).getSize());
      final StateNode currentMode = (StateNode) selectedItem.findChild((1935960422));
      if (currentMode != null)
          (preferences).setInt
               ("GAME_DIFFICULTY", (currentMode).getSize());
   }
   
   @Override
   protected boolean canHandle(SceneNode node)
   {
      boolean processed = super.canHandle(node);
      if (!processed)
      {
         if (node.getX() == (508) && node.getY() == (82))
         {
            if (!audioItem.isShowing())
               getSceneManager().showView(audioItem);
            processed = true;
         }
         else
         {
            // Every other press is treated as a StateNode, and only the listed kinds are marked
            // handled; other kinds fall through unprocessed.
            final PreferenceStore preferences = getGameManager().getController().getListeners();
            final StateNode row = (StateNode) node;
            switch (node.getKind())
            {
            case (862217317):
               preferences.setInt("DEPTH_3D", row.getSize());
               processed = true;
               break;
            case (1919251301):
               // Reset restores the preferences and then moves the scene manager on with openNext.
               preferences.restore();
               getSceneManager().openNext();
               processed = true;
               break;
            case (1987013729):
               (preferences).setInt
               ("SOUND_VOLUME", row.getSize());
               // Mirrors onExitBackground, so a single volume control keeps both volume
               // preferences equal while it is being changed.
               final boolean audioSingle = getGameManager().getOptions().getBoolean("AUDIO_CONTROL_SINGLE");
               if (audioSingle)
                  (preferences).setInt
                     ("SOUND_VOLUME_BACKGROUND", row.getSize());
               processed = true;
               break;
            case (1987013730):
               (preferences).setInt
               ("SOUND_VOLUME_BACKGROUND", row.getSize());
               processed = true;
               break;
            default:
               break;
            }
         }
      }
      return processed;
   }
   
   @Override
   public void setNode(final Poolable _event)
   {
      super.setNode(_event);
      // Only events with index 1 are read as DelayedEvents; the two key codes below reload both
      // volume rows from preferences.
      if (_event.index == (1))
      {
         final DelayedEvent event = (DelayedEvent) _event;
         switch (event.keyCode)
         {
         case (-2147483643):
         case (-2147483642):
            final BaseFrameNode selectedItem = (BaseFrameNode) createOverlay().getPrimaryChild();
            syncSliderValue(selectedItem, (1987013729), "SOUND_VOLUME");
            syncSliderValue(selectedItem, (1987013730), "SOUND_VOLUME_BACKGROUND");
            break;
         default:
            break;
         }
      }
   }
   
   private void syncSliderValue(final BaseFrameNode selectedItem, final int valueId, final String propertyKey)
   {
      // A row that was not built is skipped, so syncing is harmless on layouts without that row.
      final StateNode currentRow = (StateNode) selectedItem.findChild(valueId);
      if (currentRow != null)
         (currentRow).setSize(getGameManager().getController().getListeners().getInt(propertyKey));
   }
}
