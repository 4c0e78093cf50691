/*
 * Burst of at most 66 particles. Each particle's frame index is derived from its lifetime value,
 * and the particle is removed once that index passes the last frame of its source.
 */
package com.nornetor.actor;

import com.nornetor.particle.WeightedItem;
import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;

/**
 * Particle effect whose particles step through the frames of their source
 * and are removed after the last frame.
 */
public class SlotBurst extends BaseEffect {

    public SlotBurst(GameEntityFactory title, int z, int group, Bitmap2 sheet, ImageFragment[] set, float speed) {
        super(title, z, group, 871, WeightedModel.createAll(speed, 1, set), sheet, -1, -1);
        setMaxParticles(66);
    }

    @Override
    public int spawnParticle(float x, float y, float z, float vx, float vy, float vz, float dim, int face, int layer, int flags, int group) {
        int result = super.spawnParticle(x, y, z, vx, vy, vz, dim, face, layer, flags, group);
        if (result != -1) {
            // A new particle's phase restarts at 0; a result of -1 means no slot was free and
            // nothing is reset.
            phases[result] = 0;
        }
        return result;
    }

    @Override
    protected void updateSystem(float seconds) {
        int max = getMaxParticles();
        int total = this.count;
        // ii counts live particles while i1 walks slots, skipping empty ones marked
        // Integer.MIN_VALUE, so the loop stops after total live particles.
        for (int ii = 0, i1 = 0; ii < total; ) {
            int ttd = lifetimes[i1];
            if (ttd != Integer.MIN_VALUE) {
                ii++;
                // Integer division by the particle cap: with a cap of 66 and a lifetime of 200,
                // the frame is 3.
                int frame = ttd / max;
                frames[i1] = (short)frame;
                WeightedItem source = getSource(alphas[i1]);
                // Removed once the frame reaches its source's frame count; a source with 3 frames
                // keeps frames 0 to 2.
                if (frame >= source.getCount()) {
                    removeParticle(i1);
                }
            }
            i1++;
        }
    }
}
