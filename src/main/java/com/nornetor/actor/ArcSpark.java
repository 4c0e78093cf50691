package com.nornetor.actor;

import com.nornetor.particle.WeightedItem;
import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;

/**
 * Particle effect driven by a single image fragment.
 */
public class ArcSpark extends SpriteEffect2 {

    public ArcSpark(GameEntityFactory title, int z, int group, Bitmap2 sheet, ImageFragment f, float speed) {
        // A fragment with more than one frame uses mode 0, and a single frame uses mode 1.
        super(title, z, group, 69, new WeightedModel(speed, f.getCount() > 1 ? 0 : 1, f), sheet, -1, -1);
    }

    @Override
    protected void updateSystem(float seconds) {
        WeightedItem item = getSource(0);
        // Frames run up to source 0's count; flag 1 of the source removes the particle at the end.
        advanceFrames(seconds, item.getCount(), item.hasAllFlags(1));
    }
}
