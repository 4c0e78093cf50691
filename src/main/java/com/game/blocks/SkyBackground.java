/*
 * Builds the layered sky backdrop for a level as one ordered array of elements and hands it, with
 * the LAYER_NAMES labels, to LabeledUnit. buildLayers always adds the sky row, and for a positive
 * level adds cloud rows, three base sprites and hill terrain rows. The counts of cloud and terrain
 * rows both come from cloudCount and plantCount. preload registers the texture layers the sprite
 * lookups in buildLayers rely on, using the same cloudCount gate. getTags groups the cloud and
 * hill row names.
 */
package com.game.blocks;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.MeterElement;
import com.nornetor.actor.SpriteElement;
import com.nornetor.actor.TileLayer;
import com.nornetor.actor.TiledElement;
import com.nornetor.actor.TiledRowElement;
import com.nornetor.d.l.d.actor.LabeledUnit;
import com.nornetor.d.l.d.actor.LaunchWeaponBase;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.shape.ShapeNames;

public class SkyBackground extends LabeledUnit
{
   /**
    * Only its cell height is read, in buildLayers, where it sets mapHeight.
    */
   private static final Grid SKY_SHAPE = new Grid(0, 0, 255, 465, 2, 1, 9).scaledByFactors(2048, 1024);
   private static final String[] LAYER_NAMES = frameNames(5);

   public SkyBackground(SpriteLayerBase layer, LaunchWeaponBase baseNode, int level)
   {
      // buildLayers is static so it can run inside the super call, before this object exists.
      super(buildLayers(layer, baseNode, level), LAYER_NAMES, "HILLMID_1", "PLANT_0", null);
   }

   private static MeterElement[] buildLayers(SpriteLayerBase layer, LaunchWeaponBase baseNode, int level)
   {
      TileLayer tileLayer = layer.getBlockView();

      // The attribute suffix picks the terrain variant for every HILLMID lookup, while the sky box
      // uses the first sky qualifier of the layer.
      String terrainSuffix = baseNode.getAttributes().getString("hillShapeQualifier");
      String boxName = layer.getSkyShapeQualifiers()[0];

      DecorStyle box = tileLayer.findSprite(ShapeNames.ensureSuffix("Box", boxName));
      DecorStyle cloudAtmos = tileLayer.findSprite("CLOUD_ATMOSPHERE");
      DecorStyle cloudBase1 = tileLayer.findSprite("CLOUD_BASIC");
      DecorStyle cloudBase2 = tileLayer.findSprite("CLOUD_BASIC");
      DecorStyle cloudSwirl = tileLayer.findSprite("CLOUD_SWIRL");
      DecorStyle mid5 = tileLayer.findSprite(ShapeNames.ensureSuffix("HILLMID_5", terrainSuffix));
      DecorStyle mid4 = tileLayer.findSprite(ShapeNames.ensureSuffix("HILLMID_4", terrainSuffix));
      DecorStyle mid3a = tileLayer.findSprite(ShapeNames.ensureSuffix("HILLMID_3a", terrainSuffix));
      DecorStyle mid3b = tileLayer.findSprite(ShapeNames.ensureSuffix("HILLMID_3b", terrainSuffix));
      DecorStyle mid2a = tileLayer.findSprite(ShapeNames.ensureSuffix("HILLMID_2a", terrainSuffix));
      DecorStyle mid2b = tileLayer.findSprite(ShapeNames.ensureSuffix("HILLMID_2b", terrainSuffix));
      DecorStyle middle = tileLayer.findSprite(ShapeNames.ensureSuffix("HILLMID_1", terrainSuffix));

      // Cloud row spacing scales with mapHeight; with a cell height of 100, mapHeight is 900,
      // cloudRange 1080 and cloudBackRange 1260.
      float mapHeight = SKY_SHAPE.getCellHeight()*9;
      float cloudRange = 1.2f*mapHeight;
      float cloudBackRange = mapHeight*1.4f;

      TiledElement baseImage = new TiledRowElement("BGSky", 0, 1, 3, 0, box);

      ObjectArray allElements = new ObjectArray(16, 32);
      baseImage.addFlags(2);
      allElements.add(baseImage);

      // With a level of 0 or below, the result holds only the sky row.
      if (level > 0)
      {
         int cloudCount = cloudCount(level);
         int skyPlantCount = plantCount(level);

         // addRange copies the first cloudCount rows; cloudCount is either 0 or 4, so all four
         // cloud rows are added or none.
         if (cloudCount > 0)
         {
            allElements.addRange(new MeterElement[]
            {
                  new TiledRowElement("BGCloudAtmosphere", 6.875f+cloudRange, 0.975f, 3, 0, cloudAtmos),
                  new TiledRowElement("BGCloudBack", -0.625f+0.045f*mapHeight, 0.95f, 0, cloudBackRange, cloudBase1),
                  new TiledRowElement("BGCloudFront", -0.625f, 0.9f, 0, cloudRange, cloudBase2),
                  new TiledRowElement("BGCloudSwirl", -0.625f+mapHeight*1.075f, 0.85f, 1, cloudRange*4, cloudSwirl)
            }, 0, cloudCount, 0);
         }

         SpriteElement[] baseElements = new SpriteElement[]
         {
               new SpriteElement("BGBack", 6.875f, 0.8f),
               new SpriteElement("BGMid", 6.875f, 0.75f),
               new SpriteElement("BGFront", 5, 0.7f)
         };

         // Flags 3 are applied to all three base sprites before they are added.
         FlagUtils.setFlags(baseElements, 3);

         allElements.addRange(baseElements, 0, baseElements.length, 0);

         // plantCount never returns 0, so this branch always runs; at levels 1 and 2 only the
         // first two rows, for HILLMID_5 and HILLMID_4, are added.
         if (skyPlantCount > 0)
         {
            TiledElement[] terrainElements = new TiledElement[]
            {
                  new TiledRowElement(LAYER_NAMES[4], -0.625f, 0, 1, 50, mid5),
                  new TiledRowElement(LAYER_NAMES[3], -1.5625f, 0, 1, 50, mid4),
                  new TiledRowElement(LAYER_NAMES[2], -4.375f, 0, 1, 50, new DecorStyle[] {mid3a, mid3b}),
                  new TiledRowElement(LAYER_NAMES[1], -6.25f, 0, 1, 50, new DecorStyle[] {mid2a, mid2b}),
                  new TiledRowElement(LAYER_NAMES[0], -7.5000005f, 0, 1, 50, middle)
            };

            int i = 0;
            int elementCount = terrainElements.length;
            for (TiledElement element : terrainElements)
            {
               // The scale falls with the index as 0.6*(5-i)/5: row 0 gets 0.6, then 0.48, 0.36,
               // 0.24, and row 4 gets 0.12.
               float depthFactor = 0.60f*(float)(elementCount-i)/elementCount;
               element.setScale(depthFactor);
               i++;
            }
            terrainElements[0].setHeight(-25);

            allElements.addRange(terrainElements, 0, skyPlantCount, 0);
         }
      }

      // Copying into a plain array keeps the insertion order: sky, clouds, base sprites, then
      // terrain.
      MeterElement[] elements = new MeterElement[allElements.getSize()];
      allElements.copyInto(elements);
      return elements;
   }

   @Override
   public String[][] getTags()
   {
      // LAYER_NAMES[0] belongs to none of the three groups.
      return new String[][] {
            new String[] {"BGCloudAtmosphere", "BGCloudBack", "BGCloudFront", "BGCloudSwirl"},
            new String[] {LAYER_NAMES[4], LAYER_NAMES[3]},
            new String[] {LAYER_NAMES[2], LAYER_NAMES[1]}
      };
   }

   /**
    * Registers the texture layers for the sky, clouds, hills and backgrounds; the clouds are added
    * only when cloudCount(level) is positive.
    */
   public static void preload(BlockDefinitions definitions, float mapHeight, int level)
   {
      /*
       * Sky
       */
      TileLayer tileLayer = definitions.getBlockView();

      tileLayer.addLayer("Background2/Sky-1", definitions.getSkyShapeQualifiers(), mapHeight, 12, 0);

      int cloudCount = cloudCount(level);
      if (cloudCount > 0)
      {
         tileLayer.addPlainLayer("Background2/Clouds-1", mapHeight, 10, 0);
      }

      String[] allHills = definitions.getHillShapeQualifiers();
      tileLayer.addLayer("Background2/Hills-1", allHills, mapHeight, 10, 0);
      // cloudCount(4) is 4, so the second hill set is registered only above level 2; at lower
      // levels cloudCount is 0 and the test fails.
      if (cloudCount >= cloudCount(4))
      {
         tileLayer.addLayer("Background2/Hills-2", allHills, mapHeight, 10, 0);
      }

      tileLayer.addPlainLayer("Background2/Background-1", mapHeight, 10, 0);
      tileLayer.addPlainLayer("Background2/Background-2", mapHeight, 10, 0);
   }

   /**
    * Returns 4 above level 2, matching the four cloud rows, and 0 at every lower level.
    */
   static int cloudCount(int level)
   {
      if (level > 2) return 4;
      return 0;
   }

   /**
    * Returns 5 above level 2, matching the five terrain rows, and 2 at every lower level.
    */
   static int plantCount(int level)
   {
      if (level > 2) return 5;
      return 2;
   }
}
