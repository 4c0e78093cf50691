/*
 * Single-sprite effect whose particles keep a fixed speed set at construction and fade over a
 * lifetime range from 0 to 1000.
 */
package com.nornetor.actor;

import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;

public class PointEffect extends SpriteEffect2 {
    public PointEffect(GameEntityFactory factory, int maxMembers, int maxImages,
            Bitmap2 texture, ImageFragment content, float radius) {
        super(factory, maxMembers, maxImages, 21, new WeightedModel(
                radius, 0, content), texture, -1, -1);
        setSpeed(0.5288877f);
    }

    @Override
    protected void updateSystem(float elapsed) {
        // Fading is the only per-update step here; no velocity or gravity step is added.
        fadeColor(elapsed, 0, 1000);
    }
}
