/*
 * Builds the main menu's sprite setup on top of the level-select scene. The superclass's build
 * hooks are overridden to register tile groups, each keyed by layout id and slot pairs such as
 * 508/59 and pointing at fragments of a named texture sheet. createObject later turns layout ids
 * into view objects, and some of those read the registered groups back by fragment index. Each add
 * method follows the same steps: translate a sheet name, describe a pixel grid, derive its texture
 * grid with scaled(sheetSize), then register fragments of it. Purchase icons and color cards are
 * registered only when setPurchaseManager is called.
 */
package com.game.ui.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.text.font.BitmapFont;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.n.texture.TransformedTileGroup;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.l.d.c.result.CellInfo;
import com.nornetor.d.l.d.c.result.ProgressState;
import com.nornetor.d.l.d.c.result.TauntFailure;
import com.nornetor.engine.level.layout.actor.result.ResultRow;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.ab.control.ItemBaseView;
import com.nornetor.d.l.a.techtree.CellFlagSelector;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.TextLineNode;
import com.nornetor.d.al.a.scene.PauseMenuScene;
import com.nornetor.d.al.a.scene.SceneTitle;
import com.game.scene.ButtonGroupPanel;
import com.game.scene.ChartWidget;
import com.game.scene.GameScene;
import com.game.scene.LevelSelectScene;
import com.game.scene.NameplateCard;
import com.game.scene.PanelSprite;
import com.game.scene.HudPanel;
import com.game.scene.ResultPanel;
import com.game.scene.ScorePanel;
import com.game.scene.SpinningIcon;

/**
 * Every override except createObject calls the superclass version first, so the base content
 * exists before this class adds to it.
 */
public class MainMenuScene extends LevelSelectScene
{
  /**
   * Constructor.
   */
  public MainMenuScene(GameEngine gameEngine)
  {

    super(gameEngine);
    // A 1024x340 region split into 1 column and 3 rows, the three tutorial pages of a sheet in setupLayer.
    backdropRect = new Grid(
      0, 0, 1024, 340, 1, 3,
      36);
  }

  @Override
  protected void initProperties(PropertySet config)
  {
    // Keys are set after super.initProperties, so these values are written last for this scene.
    super.initProperties(config);
    config.setInt(
      "sceneBGSubTypeOverlayDefault",
      2);
    config.setInt(
      "sceneBGSubTypeFullScreenDefault", -1);
    putBox(config, "sceneOverlayBBoxLarge", new BoundingBox(
      0.05f, 0.125f, 0.0f, 0.95f, 0.95f, 1.0f));
    // The coverage box differs from the large box only in its first, second, fourth and fifth
    // values.
    putBox(config, "sceneOverlayBBoxCoverage", new BoundingBox(
      0.06f, 0.11f, 0.0f, 0.94f, 0.89f, 1.0f));
  }

  @Override
  protected void buildButtons()
  {
    super.buildButtons();

    // Each add method translates its own sheet name, so these calls share no local state; they
    // only need super.buildButtons to have run first.
    addTopRowButtons();
    addSecondaryButtons();
    addTertiaryButtons();
    addScoreGradeMarkers();
    addLevelFailedButtons();
    GameScene.addScoreElements(this, "UI/");
    addGameButtons();

    // Story pages run from the intro page of level set 0 to the outro page at the level-set count.
    addStoryPages(
      ProgressState.indexFor(0, false),
      ProgressState.indexFor(BaseLevel.getSlotCount(), true));
  }

  protected void addTopRowButtons()
  {
    // The translated name is passed to every group in this method, so all of them come from the
    // same sheet.
    String urls = translate("UI/UIElements_0");

    // Evaluates to x 0, y 635, 185 by 185, with four columns and one row. The roundedRect below is
    // 635 high, so it ends where this strip starts, and icon1 starts at y 820, which is 635 + 185.
    Grid icon0 = new Grid(0, 645-10, 145+40, 145+40, 4, 1, 36);
    // The texture grid is derived from the pixel grid with the sheet size, so both describe the
    // same cells.
    Grid iconTx0 = icon0.scaled(1024);

    Grid icon1 = new Grid(0, 830-10, 145+40, 145+40, 3, 1, 36);
    Grid iconTx1 = icon1.scaled(1024);

    Grid roundedRect = new Grid(0, 0, 1024, 635, 1, 1, 36 );
    Grid roundedRectTx = roundedRect.scaled(1024);
    // Two layout pairs, 503/2 and 503/4, share this one fragment; the superclass handles them,
    // because createObject only intercepts 503 subtypes 8 and 9.
    addTileGroup(new TileGroup(
      new int[] { 503, +2,
                  503, +4 },
      urls, new ImageFragment(roundedRectTx, roundedRect, 0, 1)));

    setButtonPlatform(new TileGroup(
      508, 8,
      urls, new ImageFragment(iconTx0, icon0, 3, 1)));

    // Called only after setButtonPlatform has stored the 508/8 group.
    applyButtonPlatform();

    // Uses the same icon0 grid as the platform but a different cell, shrunk to 85 percent; 508/22
    // further down reuses the platform's own cell at 75 percent.
    TileGroup tiles = new TileGroup(
      508, 65,
      urls, new ImageFragment(iconTx0, icon0, 0, 1).scaled(0.85f));

    addTileGroup(tiles);

  addTileGroup(new TileGroup(
    508, 25,
    urls, iconTx0, icon0, 1));

    addTileGroup(new TileGroup(
      508, 26,
      urls, iconTx0, icon0, 2));

    addTileGroup(new TileGroup(
      508, 22,
      urls, new ImageFragment(iconTx0, icon0, 3, 1).scaled(0.75f)));

    addTileGroup(new TileGroup(
      508, 70,
      urls, iconTx1, icon1, 0, 2));

    addTileGroup(new TileGroup(
      508, 71,
      urls, iconTx1, icon1, 1, 1));

    addTileGroup(new TileGroup(
      508, 74,
      urls, iconTx1, icon1, 2, 1));

    // Buttons
    Grid bounds = new Grid(
      555, 820    , 370, 135, 1, 1, 36);
    Grid textureBounds = bounds.scaled(1024);

    // All eight pairs share one three-piece row, so changing the bounds resizes every one of these
    // buttons together.
    TransformedTileGroup buttonTilesAndLabels = createButtonRow(1024, urls, bounds, new int[] {
      508, 59,
      508, 60,
      508, 64,
      508, 61,
      508, 62,
      508, 63,
      508, 80,
      508, 81 }, 1);
    addTileGroup(buttonTilesAndLabels);
    // 508/23 and 508/57 use the whole button bounds as one unsplit fragment, unlike the row above.
    buttonTilesAndLabels = new TransformedTileGroup(
      new int[] {
        508, 23,
        508, 57,
      },
      urls, new ImageFragment(textureBounds, bounds));
    addTileGroup(buttonTilesAndLabels.withDefaultTransform());
  }

  // Splits the bounds into a left cap, a stretched centre and a right cap.
  private TransformedTileGroup createButtonRow(
    int textureSize, String textureSheets,
    Grid bounds, int[] tileAddressesAndLabelIds, float scale)
  {
    // Cap width in pixels. With the 555, 820, 370 by 135 bounds from addTopRowButtons, the left
    // cap covers x 555 to 615, the right cap covers x 865 to 925, and the centre covers x 615 to
    // 865, which is 250 wide. The bounds must be at least 120 wide, or the centre width goes
    // negative.
    int u = 60;

    // Triple-width
    float minX3 = bounds.getMinX(0),
          minY3 = bounds.getMinY(0),
          w3 = bounds.getCellWidth(),
          h3 = bounds.getCellHeight();

    // Cap at minX
    Grid bounds0 = new Grid(minX3, minY3, u, h3, 1, 1, 36),
         textureBounds0 = bounds0.scaled(textureSize);

    // Cap at maxX
    Grid bounds1 = new Grid(minX3 + w3 - u, minY3, u, h3, 1, 1, 36),
         textureBounds1 = bounds1.scaled(textureSize);

    // Central rectangle.
    Grid bounds2 = new Grid(minX3 + u, minY3, w3 - 2 * u, h3, 1, 1, 36),
         textureBounds2 = bounds2.scaled(textureSize);

    // The grids are numbered left 0, right 1, centre 2, but the fragment array is ordered left,
    // centre, right. Every piece gets the same scale, so the caps keep their proportion to the
    // centre.
    TransformedTileGroup buttonTilesAndLabels = new TransformedTileGroup(
      tileAddressesAndLabelIds,
      textureSheets, new ImageFragment[] {
        new ImageFragment(textureBounds0, bounds0).scaled(scale),
        new ImageFragment(textureBounds2, bounds2).scaled(scale),
        new ImageFragment(textureBounds1, bounds1).scaled(scale)}).withDefaultTransform();
    buttonTilesAndLabels.setRange(524, 1);
    return buttonTilesAndLabels;
  }

  protected void addSecondaryButtons()
  {
    // This sheet is addressed with 2048 throughout, both in the scaled calls and in the panel
    // helpers.
    String urls = translate("UI/UIElements_1");

    Grid buttonRenderGrid = new Grid(
      370+100, 1245+15, 880, 305, 1, 1, 36);

    Grid nebulaRenderGrid = new Grid(
      0, 1565, 400, 400, 1, 1, 36);
    Grid nebulaTextureGrid = nebulaRenderGrid.scaled(2048);

    // Sits in the rightmost 215 pixels of the 2048 sheet (x 1833), with three rows; 508/28, 508/30
    // and 508/33 take cells 0, 1 and 2, and the third is shrunk to 85 percent.
    Grid mainBackRenderGrid = new Grid(
      2048-215, 1275, 215, 215, 1, 3, 36);
    Grid mainBackTextureGrid = mainBackRenderGrid.scaled(2048);

    // Has two columns, but only cell 0 is registered, for 601/0.
    Grid handWaveRenderGrid = new Grid(
      0, 1970, 55, 50, 2, 1, 36);
    Grid handWaveTextureGrid = handWaveRenderGrid.scaled(2048);


    addTileGroup(new TileGroup(
        508, 27,
        urls, nebulaTextureGrid, nebulaRenderGrid, 0));

    addTileGroup(new TileGroup(
      508, 28,
      urls, mainBackTextureGrid, mainBackRenderGrid, 0));

    addTileGroup(new TileGroup(
      508, 30,
      urls, mainBackTextureGrid, mainBackRenderGrid, 1));


    addTileGroup(new TileGroup(
        508, 33,
        urls, new ImageFragment(mainBackTextureGrid, mainBackRenderGrid, 2, 1).scaled(0.85f)));

    // This constructor takes the pixel grid and sheet size directly instead of a separate texture
    // grid; 510/2 is drawn at 1.3 times size, and createObject makes subtype 2 of 510 spin.
    addTileGroup(new TileGroup(
      510, 2,
      urls, new ImageFragment(buttonRenderGrid, 2048).scaled(1.3f)));

    HudPanel.addPanel(this, urls, 2048);

    // Goes through the protected hook rather than calling ScorePanel directly; -1 is passed as
    // depth.
    applyTextureSettings(urls, 2048, -1);

    addTileGroup(new TileGroup(
      601, 0,
      urls, handWaveTextureGrid, handWaveRenderGrid, 0));

    ChartWidget.addAnchors(this, urls, 2048);
    NameplateCard.addNameplate(this, urls, 2048);
  }

  /**
   * Only forwards to ScorePanel.addPanel with the same sheet name, size and depth.
   */
  protected void applyTextureSettings(String urls, int size, int depth)
  {
    ScorePanel.addPanel(this, urls, size, depth);
  }

  protected void addTertiaryButtons()
  {
    final String urls = translate("UI/UIElements_2");
    // Three columns by two rows of 280-pixel cells. Cells 0 to 4 are used below, at scales 0.9,
    // 0.77 and dialScaleX.
    Grid conversationBackRenderGrid = new Grid(0, 0, 280, 280, 3, 2, 36);
    Grid conversationBackTextureGrid = conversationBackRenderGrid.scaled(1024);

    float w = 185 , h = 180;

    Grid equipmentBtnRenderGrid = new Grid(0, 560,
                                           w, h,  185, 185,
                                           5, 2, 10,
                                           36, 0);
    Grid equipmentBtnTextureGrid = equipmentBtnRenderGrid.scaled(1024);

    Grid statusButtonRenderGrid = new Grid(
      560, 375, 185, 180, 185, 185, 2, 1,
      36);
    Grid statusButtonTextureGrid = statusButtonRenderGrid.scaled(1024);


    // Dividing the equipment cell width by the conversation cell width gives the factor that draws
    // the 508/41 conversation fragment at one equipment cell's width.
    float dialScaleX = equipmentBtnRenderGrid.getCellWidth()/conversationBackRenderGrid.getCellWidth();


    Grid conversationMarkerRenderGrid = new Grid(
      840, 0, 170, 170, 1,2, 36);
    Grid conversationMarkerTextureGrid = conversationMarkerRenderGrid.scaled(1024);
    // About 1.088: this enlarges the 170-pixel marker cells to the 185-pixel button size used by
    // the equipment and status grids.
    float s = 185f/170f;
    addTileGroup(new TileGroup(
      508, 3,
      urls, new ImageFragment(
        conversationMarkerTextureGrid,
        conversationMarkerRenderGrid, 0, 1).scaled(s)));

    addTileGroup(new TileGroup(
      508, 35,
      urls, new ImageFragment(
        conversationMarkerTextureGrid,
        conversationMarkerRenderGrid, 1, 1).scaled(s)));

    addTileGroup(new TileGroup(
        508, 32,
        urls, equipmentBtnTextureGrid, equipmentBtnRenderGrid, 5));

    addTileGroup(new TileGroup(
        508, 69,
        urls, equipmentBtnTextureGrid, equipmentBtnRenderGrid, 8));

    addTileGroup(new TileGroup(
      508, 67,
      urls, statusButtonTextureGrid, statusButtonRenderGrid, 0));

    addTileGroup(new TileGroup(
      508, 34,
      urls, equipmentBtnTextureGrid, equipmentBtnRenderGrid, 6));

    // The cursor reuses the status grids. The cursor pairs take status cell 1, while 508/67 above
    // takes cell 0.
    Grid selectionButtonCursorRenderGrid =
      statusButtonRenderGrid;
    Grid selectionButtonCursorTextureGrid =
      statusButtonTextureGrid;
    TransformedTileGroup singleTiles = new TransformedTileGroup(
      new int[] {
        508, 14,
        508, 82,
        508, 13,
      },
      urls, new ImageFragment(
        selectionButtonCursorTextureGrid,
        selectionButtonCursorRenderGrid, 1, 1));
    // setTransform and setLayer are chained, and the result is assigned back before registering,
    // so the group added is the one these calls return.
    singleTiles = singleTiles.setTransform(new BoundingBox(
      0.125f, 0.125f, 0.875f, 0.875f))
      .setLayer(27);
    addTileGroup(singleTiles);

    singleTiles = new TransformedTileGroup(
      new int[] {
        508, 68,
        508, 66,
      },
      urls, new ImageFragment(
        equipmentBtnTextureGrid,
        equipmentBtnRenderGrid, 7, 1));
    // Same chaining as the cursor group, with a different box and layer 26 instead of 27.
    singleTiles = singleTiles.setTransform(
      new BoundingBox(
        0.0f, 0.625f, 1.0f, 0.825f))
      .setLayer(26);
    addTileGroup(singleTiles);

    // 508/19 and 508/46 share one fragment, while 508/20 and 508/21 below are built separately
    // from the same grid with the same 3, 2 arguments.
    addTileGroup(new TileGroup(
        new int[] {
          508, 19,
          508, 46 },
        urls, new ImageFragment(
          equipmentBtnTextureGrid, equipmentBtnRenderGrid, 3, 2)));

    addTileGroup(new TileGroup(
        508, 20,
        urls, equipmentBtnTextureGrid, equipmentBtnRenderGrid, 3, 2));

    addTileGroup(new TileGroup(
      508, 21,
      urls, equipmentBtnTextureGrid, equipmentBtnRenderGrid, 3, 2));

    // 596/0 and 508/41 use the same conversation cell; only 508/41 is rescaled.
    addTileGroup(new TileGroup(
      596, 0,
      urls, new ImageFragment(
        conversationBackTextureGrid,
        conversationBackRenderGrid, 3, 1)));

    addTileGroup(new TileGroup(
      508, 41,
      urls, new ImageFragment(
        conversationBackTextureGrid,
        conversationBackRenderGrid, 3, 1).scaled(
          dialScaleX)));

    // Three pairs share cell 1 at 0.9 scale; 508/52 and 508/53 below use cells 2 and 0 at the same
    // scale.
    addTileGroup(new TileGroup(
      new int[] {
        508, 42,
        508, 51,
        508, 54 },
      urls, new ImageFragment(
        conversationBackTextureGrid,
            conversationBackRenderGrid, 1, 1).scaled(0.9f)));

    addTileGroup(new TileGroup(
      new int[] { 508, 52 },
      urls, new ImageFragment(
        conversationBackTextureGrid,
        conversationBackRenderGrid, 2, 1).scaled(0.9f)));
    addTileGroup(new TileGroup(
      new int[] { 508, 53 },
      urls, new ImageFragment(
        conversationBackTextureGrid,
        conversationBackRenderGrid, 0, 1).scaled(0.9f)));

    // 508/43 and 508/55 both take equipment cell 0.
    addTileGroup(new TileGroup(
      508, 43,
      urls, equipmentBtnTextureGrid, equipmentBtnRenderGrid, 0));
    addTileGroup(new TileGroup(
      508, 44,
      urls, equipmentBtnTextureGrid, equipmentBtnRenderGrid, 1));
    addTileGroup(new TileGroup(
      508, 45,
      urls, equipmentBtnTextureGrid, equipmentBtnRenderGrid, 2));
    addTileGroup(new TileGroup(
      508, 55,
      urls, equipmentBtnTextureGrid, equipmentBtnRenderGrid, 0));

    addTileGroup(new TileGroup(
      508, 7,
      urls, new ImageFragment(conversationBackTextureGrid,
                    conversationBackRenderGrid, 4, 1).scaled(0.77f)));

    addTileGroup(new TileGroup(
        508, 58,
        urls, new ImageFragment(
          equipmentBtnTextureGrid, equipmentBtnRenderGrid, 1, 1).scaled(0.85f)));
    addTileGroup(new TileGroup(
        508, 24,
        urls, new ImageFragment(
          equipmentBtnTextureGrid, equipmentBtnRenderGrid, 5, 1).scaled(0.5f)));

    // A 2-pixel-wide strip, 1024 (2048/2) pixels tall, at x 1017 of the 1024 sheet; it becomes
    // fragment 0 of the 503/8 and 503/9 group.
    Grid scrimCorner1 = new Grid(
      1017, 0, 2, 2048/2, 1, 1,
      36);
    Grid scrimCornerT1 = scrimCorner1.scaled(1024);

    // The corner piece is registered twice below: once with setRotation(4) and once as is.
    Grid scrimCorner2 = new Grid(
      983, 910, 24, 110, 1, 1,
      36);
    Grid scrimCornerT2 = scrimCorner2.scaled(1024);

    // Fragment order is read by index in createObject for 503/8 and 503/9: 0 is the strip, 1 the
    // flagged corner, 2 the unflagged corner.
    addTileGroup(new TileGroup(
      new int[] {503, 8, 503, 9},
      new String[] {
        urls },
      new ImageFragment[] {
        new ImageFragment(scrimCornerT1, scrimCorner1),
        new ImageFragment(scrimCornerT2, scrimCorner2).setRotation(4),
        new ImageFragment(scrimCornerT2, scrimCorner2)}));
  }

  protected void addScoreGradeMarkers()
  {
    String urls = translate("UI/ScoreGradeMarker");

    // Two 470-pixel cells side by side. The score marker grid below starts at y 480, just under
    // this row.
    Grid scoreGradeMarkerRenderGrid = new Grid(
      0, 0, 470, 470, 2, 1,
      36);
    Grid scoreGradeMarkerTextureGrid = scoreGradeMarkerRenderGrid.scaled(1024);

    Grid scoreMarkerRenderGrid = new Grid(
      10, 473+7, 335, 335, 1, 1,
      36);
    Grid scoreMarkerTextureGrid = scoreMarkerRenderGrid.scaled(1024);

    // The fragments are listed cell 1 first, then cell 0, so fragment index and grid cell are
    // swapped for 591/0.
    addTileGroup(new TileGroup(591, 0, urls, new ImageFragment[] {
      new ImageFragment(scoreGradeMarkerTextureGrid,
                        scoreGradeMarkerRenderGrid, 1, 1),
      new ImageFragment(scoreGradeMarkerTextureGrid,
                        scoreGradeMarkerRenderGrid, 0, 1)}));

    addTileGroup(
      new TileGroup(594, 0, urls,
                    scoreMarkerTextureGrid, scoreMarkerRenderGrid, 0));

    // Reuses grade cell 0 at a quarter of its size for 595/0.
    addTileGroup(
      new TileGroup(
        595, 0, urls,
        new ImageFragment(scoreGradeMarkerTextureGrid, scoreGradeMarkerRenderGrid, 0, 1).scaled(0.25f)));
  }

  protected void addLevelFailedButtons()
  {
    String urls = translate("UI/LevelFailed");

    // Three columns of 341.3 make 1023.9, and two rows of 512 make 1024, so the grid fills the
    // 1024 sheet.
    Grid levelFailedButtonRenderGrid =
      new Grid(0, 0, 341.3f, 1024f / 2f, 3, 2,
               36);
    Grid levelFailedButtonTextureGrid =
      levelFailedButtonRenderGrid.scaled(1024);

    // Unlike the other groups, no cell index is passed here.
    addTileGroup(new TileGroup(
      603, 0,
      urls, levelFailedButtonTextureGrid, levelFailedButtonRenderGrid));
  }

  @Override
  protected void setupLayer(SpriteLayerBase layer)
  {
    super.setupLayer(layer);
    // The tutorial pages are added after the superclass layer setup, three to a 1024 sheet.
    addTutorialPages(layer, getBackdropTexture(), backdropRect, 1024, 3);
  }

  @Override
  protected void registerCells(ObjectArray items)
  {
    // Entries are appended after the superclass's cells. The first value alone does not single out
    // an entry: 20025 and 20026 each appear twice with different second values.
    super.registerCells(items);

    items.add(new CellInfo(20022, 0, 1953378352, 1952722992));
    items.add(new CellInfo(20023, 0, 1953378353, 1952722993));
    items.add(new CellInfo(20025, 2, 1953378356, 1952722996));
    items.add(new CellInfo(20033, 0, 1953378610, 1952723250).withSubtype(0));
    items.add(new CellInfo(20026, 1, 1953378357, 1952722997));
    items.add(new CellInfo(20029, 0, 1953378608, 1952723248));
    items.add(new CellInfo(20024, 0, 1953378354, 1952722994));
    items.add(new CellInfo(20026, 0, 1953378358, 1952722998));
    items.add(new CellInfo(20025, 1, 1953378355, 1952722995));
    items.add(new CellInfo(20032, 0, 1953378609, 1952723249));
    items.add(new CellInfo(20037, 0, 1953772848, 1952724272).withLayer(3));
    items.add(new CellInfo(20045, -2, 1953773360, 1952724784).withLayer(1));

    // Every entry from here on has subtype 1. Nine of these twelve entries repeat the first three
    // arguments of an earlier entry with a different fourth value, and most of them add a tag.
    items.add(new CellInfo(20033, 0, 1953378610, 1952657714).withSubtype(1));
    items.add(new CellInfo(20037, 3, 1953772851, 1952658739).withSubtype(1).withLayer(4));
    items.add(new CellInfo(20037, 2, 1953772850, 1952658738).withSubtype(1).withLayer(3));
    items.add(new CellInfo(20037, 1, 1953772849, 1952658737).withSubtype(1).withLayer(3));
    items.add(new CellInfo(20023, 0, 1953378353, 1952657457).withSubtype(1).withTag(1));
    items.add(new CellInfo(20025, 2, 1953378356, 1952657460).withSubtype(1).withTag(2));
    items.add(new CellInfo(20026, 1, 1953378357, 1952657461).withSubtype(1).withTag(4));
    items.add(new CellInfo(20029, 0, 1953378608, 1952657712).withSubtype(1).withTag(5));
    items.add(new CellInfo(20024, 0, 1953378354, 1952657458).withSubtype(1).withTag(6));
    items.add(new CellInfo(20026, 0, 1953378358, 1952657462).withSubtype(1).withTag(7));
    items.add(new CellInfo(20025, 1, 1953378355, 1952657459).withSubtype(1).withTag(8));
    items.add(new CellInfo(20037, 0, 1953772848, 1952658736).withLayer(3).withSubtype(1).withTag(10));
  }

  protected void addGameButtons()
  {
    final String urls = translate("UI/UIElementsGame_1");
    // Two by two cells of 181 by 185 on a 512 sheet; the replay grid below starts at x 362, which
    // is 2 × 181.
    Grid gameButtonRenderGrid = new Grid(0, 0, 181, 185,
                           2, 2, 36);
    Grid gameButtonTextureGrid = gameButtonRenderGrid.scaled(512);

    Grid replayButtonRenderGrid = new Grid(362, 0, 150, 265,
                           1, 1, 36);
    Grid replayButtonTextureGrid = replayButtonRenderGrid.scaled(512);

    addTileGroup(new TileGroup(508, 11, urls, gameButtonTextureGrid, gameButtonRenderGrid, 2, 1));
    addTileGroup(new TileGroup(508, 134, urls, gameButtonTextureGrid, gameButtonRenderGrid, 0, 1));
    addTileGroup(new TileGroup(new int[] {
      508, 135,
      508, 56,
      508, 84},
      urls, new ImageFragment(gameButtonTextureGrid, gameButtonRenderGrid, 1, 1)));
    // 604/0 uses the replay cell at half size.
    addTileGroup(new TileGroup(604, 0, urls, new ImageFragment(replayButtonTextureGrid, replayButtonRenderGrid, 0, 1).scaled(0.5f)));

  }

  @Override
  public void setPurchaseManager(PurchaseManager pm)
  {
    super.setPurchaseManager(pm);
    // Only indices 0 and 1 of the numbered names are used below.
    String[] urls = StringUtils.numbered("UI/Purchases_", 0, 2);

    Grid purchaseButtonRenderGrid1 = new Grid(0, 0, 340, 425, 3, 2,
                                              36);
    // Uses a three-by-two grid, so cell indices run 0 to 5; skeleton_key_levelset takes cell 5.
    ImageFragment piece1 = new ImageFragment(purchaseButtonRenderGrid1, 1024).scaled(0.8f);

    Grid purchaseButtonRenderGrid2 = new Grid(0, 0, 425, 425, 2, 2,
                                              36);
    // Uses a two-by-two grid: cells 0, 1 and 2 go to product icons, and cell 3 goes to 597/0.
    ImageFragment piece2 = new ImageFragment(purchaseButtonRenderGrid2, 1024).scaled(0.8f);

    // Products are looked up by their string ids in the manager's table; each icon pairs one
    // product with one sheet and one cell.
    ProductStore ps = pm.getProductTable();
    addProductIcon(ps.findProduct("remove_adverts"), urls[1], piece2.cell(1));
    addProductIcon(ps.findProduct("trajectory_extension"), urls[1], piece2.cell(2));
    addProductIcon(ps.findProduct("skeleton_key_levelset"), urls[0], piece1.cell(5));
    addProductIcon(ps.findProduct("skeleton_key_master"), urls[1], piece2.cell(0));
    addPurchaseIcons(pm, urls[0], piece1, 0, 1);
    addTileGroup(new TileGroup(597, 0, translate(urls[1]), piece2.cell(3)));

    // This is where color cards are registered, so they exist only after a purchase manager has
    // been set.
    addColorCards();
  }

  protected void addColorCards()
  {
    String urls = translate("UI/ColorCards");

    // A single 500 by 870 cell; scaled(1f) leaves the fragment's size unchanged.
    Grid bounds = new Grid(0, 0,
      500, 870,
      1, 1, 36);

    // One fragment serves 585/0, 586/0 and 503/7. The 585 and 586 panels are further scaled to
    // 0.65 in createObject.
    addTileGroup(
      new TileGroup(
        new int[] {585,0, 586,0, 503,7},
        urls, new ImageFragment(bounds, 1024).scaled(1f)));
  }

  @Override
  protected void setupTextStyles(BitmapFont font, BitmapFont fontDecorative)
  {
    super.setupTextStyles(font, fontDecorative);
    // The panels added in addSecondaryButtons and applyTextureSettings get the same regular and
    // decorative fonts as the superclass.
    ScorePanel.updatePanel(this, font, fontDecorative);
    HudPanel.updatePanel(this, font, fontDecorative);
  }

  @Override
  protected Object createObject(int layoutTypeId, int subtype, Object data)
  {
    // Each case either builds a view itself or adjusts the superclass's result. When v is still
    // null after the switch, the superclass is asked again at the end, so unhandled ids and null
    // results both fall back to it.
    Object v = null;
    switch (layoutTypeId)
    {
      case 510:
        v = super.createObject(layoutTypeId, subtype, data);
        // Only subtype 2 is spun, and the cast assumes the superclass returns a SpinningIcon for
        // it.
        if (v != null && subtype == 2)
        {
          SpinningIcon icon = (SpinningIcon)v;
          icon.spin(3000, 0.01308997f);
        }
        break;
      case 521:
      {
        // Built here instead of by the superclass; background slot -1 is set before returning.
        SceneTitle groupPanel = new ButtonGroupPanel(this,
          layoutTypeId, subtype, (ViewConfig)data);
        v = groupPanel;
        groupPanel.setBackgroundSlot(-1, false);
        break;
      }
      case 22:
        v = new PanelSprite(this,
          layoutTypeId, subtype, (ViewConfig)data, getCanvas());
        break;
      case 539:
      {
        // Gets node 4 from this scene and background slot 8.
        SceneTitle animator = new TauntFailure(this, layoutTypeId, subtype, (ViewConfig)data, getNode(4));
        v = animator;
        animator.setBackgroundSlot(8, false);
        break;
      }
      case 540:
        // Assumes the superclass returns a non-null SceneTitle; any other type or null would throw
        // before slot 8 is set.
        SceneTitle st =
          (SceneTitle)super.createObject(layoutTypeId, subtype, data);
        v = st;
        st.setBackgroundSlot(8, false);
        break;
      case 536:
        // Same assumption as 540, for PauseMenuScene.
        PauseMenuScene pms2 =
          (PauseMenuScene)super.createObject(layoutTypeId, subtype, data);
        v = pms2;
        pms2.setUseGameScreen(true);
        break;
      case 553:
        BaseScene bs_ =
          (BaseScene)super.createObject(layoutTypeId, subtype, data);
        v = bs_;
        bs_.setBackgroundCover(0);
        break;
      case 503:
      {
        // Both subtypes were registered with one three-fragment group in addTertiaryButtons; the
        // fragment indices used here follow that registration order.
        if (subtype == 8)
        {
          TileGroup rf_ = getTileGroup(layoutTypeId, subtype);
          ImageFragment left = rf_.getTile(0);
          ImageFragment center = rf_.getTile(1);
          ImageFragment right = rf_.getTile(2);
          ResultRow rr = new ResultRow(this,
            layoutTypeId, subtype, rf_.getPairs(),
            left, center, right);
          PropertySet config = getBuffer();
          // The underlay runs from 0 to 1 vertically, and its horizontal range comes from two
          // config floats read when the view is created.
          rr.setUnderlay(
            config.getFloat("underlayCenterThroughMinX"), 0.0f,
            config.getFloat("underlayCenterThroughMaxX"), 1.0f);
          if (center == null)
          {
            // A missing centre fragment switches the row to fill mode 0.
            rr.setFillMode(0);
          }
          v = rr;
        }
        else if (subtype == 9)
        {
          TileGroup rf_ = getTileGroup(layoutTypeId, subtype);
          ImageFragment left = rf_.getTile(0);
          ImageFragment right = rf_.getTile(2);
          // No centre piece is passed, and the underlay spans from 0 to the configured
          // left-through x.
          ResultRow rr = new ResultRow(this,
            layoutTypeId, subtype, rf_.getPairs(),
            left, null, right);
          PropertySet config = getBuffer();
          rr.setUnderlay(
            0.0f, 0.0f,
            config.getFloat("underlayLeftThroughX"), 1.0f);
          if (right == null)
          {
            rr.setFillMode(0);
          }
          v = rr;
        }
        else
        {
          // Other 503 subtypes, such as 2, 4 and 7 registered in this class, are left to the
          // superclass.
          v = super.createObject(layoutTypeId, subtype, data);
        }
        break;
      }
      case 585:
      case 586:
      {
        ResultPanel panel = (ResultPanel)super.createObject(layoutTypeId, subtype, data);
        v = panel;
        // Casting null succeeds in Java, so this check is what keeps setBoundsSize from being
        // called on a null panel.
        if (v != null)
        {
          panel.setBoundsSize(0.65f);
        }
        break;
      }
      case 609:
      {
        // Cases 609 and 610 cast data to ItemState rather than ViewConfig, so callers must pass
        // that type for these ids.
        CellFlagSelector selector = new CellFlagSelector(this, layoutTypeId,
          subtype, (ItemState)data);
        v = selector;
        break;
      }
      case 610:
      {
        ItemBaseView itemView = new ItemBaseView(this, layoutTypeId,
          subtype, (ItemState)data);
        v = itemView;
        break;
      }
      case 594:
      {
        // 594/0 is the score marker registered in addScoreGradeMarkers. Its text node's transform
        // and flags are set after the superclass has built it.
        TextLineNode mpgs =
          (TextLineNode)super.createObject(layoutTypeId, subtype, data);
        v = mpgs;
        TextNode tn = mpgs.getTextNode();
        tn.getValidTransform().setVector4(1, 0.31415927f, 0.0f, 0.0f, 1.0f);
        tn.addFlagsAt(3, 32);
        break;
      }
      default:
        break;
    }
    return (v == null) ?
      (super.createObject(layoutTypeId, subtype, data)) :
      v;
  }

  /**
   * Assigned once in the constructor and read only by setupLayer.
   */
  private Grid backdropRect;
}
