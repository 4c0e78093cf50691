/*
 * Particle effect whose particles drift by their velocity, shrink and advance their phase on each
 * update, and are removed once their lifetime reaches 800.
 */
package com.nornetor.actor;

import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;

public class FadingParticles extends BaseEffect
{
  private int             lifeLimit   = 800;

  public FadingParticles(GameEntityFactory factory,
    int x, int y,
    Bitmap2 texture, ImageFragment[] fragments,
    float speed, float size)
  {
    super(factory, x, y, 839,
      WeightedModel.createAll(size, 1, fragments),
      texture,
      -1, -1);
    setFloorY(speed);
    setSpeed((float)Math.PI * 2.0f);
    setRange(4.712389f, 9.424778f, true);
  }

  @Override
  protected void updateSystem(float timeStep)
  {
    int count = this.count;
    int slot = 0;
    int posIndex = 0;
    // ii counts only live slots, so the scan ends after count live particles; slot and posIndex
    // also step over free slots, and posIndex stays slot * 3 for the x, y, z triple.
    for (int ii = 0; ii < count;)
    {
      // Integer.MIN_VALUE marks a free slot, which the scan skips without counting.
      if (lifetimes[slot] != Integer.MIN_VALUE)
      {
        ii++;
        if (lifetimes[slot] >= lifeLimit)
        {
          removeParticle(slot);
        }
        else
        {
          positions[posIndex] += velocities[posIndex] * timeStep;
          positions[posIndex + 1] += velocities[posIndex + 1] * timeStep;
          positions[posIndex + 2] += velocities[posIndex + 2] * timeStep;
          // The shrink is per call, not per unit of time: after 10 updates a size is 0.94^10,
          // about 0.54 of its start.
          sizes[slot] *= 0.94f;
          phases[slot] += amplitudes[slot] * timeStep;
        }
      }
      slot++;
      posIndex += 3;
    }
  }
}
