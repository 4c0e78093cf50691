/*
 * Sprite effect that advances its frame animation on each update, using the first model's item
 * count.
 */
package com.nornetor.actor;

import com.nornetor.particle.WeightedItem;
import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;

public class SpriteEffect extends BaseEffect
{
  public SpriteEffect(GameEntityFactory factory,
    int x, int y, int mode, WeightedModel[] store, Bitmap2 texture)
  {
    // store must hold at least one model; bit 64 is added to mode only when store[0] has items.
    super(factory, x, y, mode | (store[0].getCount() != 0 ? 64 : 0),
      store,
      texture,
      -1, -1);
    addFlagsAt(3, 16);
  }

  @Override
  protected void updateSystem(float timeStep)
  {
    if (hasFlagWord(6, 64))
    {
      WeightedItem slot = getSource(0);
      advanceFrames(timeStep, slot.getCount(), slot.hasAllFlags(1));
    }
  }
}
