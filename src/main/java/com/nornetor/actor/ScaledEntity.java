/*
 * Level object carrying per-entity scale data and a resource list, with a rotation multiplier of 1
 * that GameEntityFactory.resolveEntry checks.
 */
package com.nornetor.actor;

import com.nornetor.d.game.LevelObject;
import com.nornetor.d.q.vecmath.Vector3;

public class ScaledEntity extends LevelObject
{
  public float scale = 1;
  public int group;
  public int frames = 1;
  public Vector3 shape;
  public float threshold = Float.MAX_VALUE;

  /**
   * kind becomes the weight and frame becomes group, while col, row, facing and frames go to
   * LevelObject.
   */
  public ScaledEntity(int col, int row, int kind, int frame, int facing, int frames)
  {
    super(col, row, facing, frames);
    setWeight(kind);
    group = frame;
  }

  public float getMultiplier()
  {
    return 1.0f;
  }
  
  public void update(float timeStep)
  {
  }

  public final ResourceList getResourceList()
  {
    return (ResourceList)getProps();
  }
}
