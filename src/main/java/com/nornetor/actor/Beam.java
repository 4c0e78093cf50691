/*
 * Beam particles are built from every fragment in the set with maxSpeed, and minSpeed becomes the
 * floor height. Rotation speed is a full turn, with a range of three quarter turns each way.
 * fireAt hands a shot to the level's emitter, and each update shrinks, rotates and pulls the
 * particles down.
 */
package com.nornetor.actor;

import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.bounds.BoundingBox;

/**
 * Particle effect that the level fires as a beam.
 */
public class Beam extends BaseEffect {
    public Beam(GameEntityFactory title, int z, int group, Bitmap2 sheet, ImageFragment[] set, float minSpeed, float maxSpeed) {
        super(title, z, group, 839, WeightedModel.createAll(maxSpeed, 1, set), sheet, -1, -1);
        setFloorY(minSpeed);
        setSpeed(6.2831855f);
        setRange(-4.712389f, 4.712389f, false);
    }

    public void fireAt(BoundingBox seed, int flags, float dstX, float dstY, float dstZ, float maxHeight, float spawnAngle) {
        BaseBody level = getTitle();
        // The two spread values are 5 and 7 level units, so a unit size of 2 gives 10 and 14.
        float scale = level.getUnitSize();
        level.emitParticles(this, flags, seed, dstX, dstY, dstZ, maxHeight, spawnAngle,
            getSource(0).getRadius(), 0.5f, scale * 5f, scale * 7f, 0.6f, 1f);
    }

    @Override
    protected void updateSystem(float seconds) {
        // Shrink rate is minus 3% of source 0's radius; a radius of 10 gives -0.3.
        growSize(seconds, -getSource(0).getRadius() * 0.03f);
        advancePhases(seconds);
        float floor = getTitle().getHeight();
        // Gravity is applied toward the negated level height.
        applyGravity(seconds, -floor);
    }
}
