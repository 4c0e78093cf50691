/*
 * Burst effect that throws a ring of randomly coloured particles outward from a hit point, then
 * fades them over a random lifetime and pulls them with a constant acceleration. The stored offset
 * is the level's larger speed from resolveSpeed, used both to aim the burst and as the gravity
 * term on each update.
 */
package com.nornetor.actor;

import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.scene2.Trajectory;
import com.nornetor.d.q.vecmath.Vector3;

public class CircleEffect extends BaseEffect {
    private static final int[] COLORS = new int[] {
        0xFFFF0000,
        0xFF00FF00,
        0xFF0000FF,
        0xFFFFFF00,
        0xFFFF00FF,
        0xFF00FFFF
    };
    
    /**
     * Twice the negated level height; with height 10 it is -20.
     */
    private final float offset;

    private int minLife = 800;

    private int maxLife = 1200;

    public CircleEffect(GameEntityFactory data, int maxMembers, int maxImages,
            Bitmap2 texture, ImageFragment[] content, float radius) {
        super(data, maxMembers, maxImages, 855,
                WeightedModel.createAll(radius, 0, content), texture,
                -1, -1);
        offset = resolveSpeed(Float.POSITIVE_INFINITY);
        setFloorY(getTitle().getBodyConfig().getZoom());
        setRange(-4.712389f, 4.712389f, false);
    }
    
    public CircleEffect(GameEntityFactory data, int maxMembers, int maxImages,
            Bitmap2 texture, ImageFragment a, ImageFragment b, float radius) {
        this(data, maxMembers, maxImages, texture,
                new ImageFragment[] { a, b }, radius);
    }

    public void emitRing(Vector3 p, float amount, int count) {
        float size = getTitle().getUnitSize();
        int[] rainbow = COLORS;
        // One base speed is computed per ring and scaled by the unit size, so every particle in a
        // ring moves equally fast and only its direction differs.
        float velocity = Trajectory.velocityForRange(0.7853982f,
                Math.abs(offset), amount);
        for (int i = 0; i < count; i++) {
            float speed = velocity * size;
            // The angle runs from 0 up to, but not including, a full turn, so each particle has
            // its own direction. With count 10 the step is a tenth of a turn. The loop only runs
            // when count is at least 1, so the divisor is never zero.
            double theta = (float) i / count * 6.2831855f;
            float dx = speed * (float) Math.cos(theta);
            // Half of offset is subtracted, so with offset -20 each particle also gets +10 on its
            // y velocity before gravity acts.
            float dy = speed * (float) Math.sin(theta) - offset / 2f;
            spawnParticle(p.x, p.y, p.z, dx, dy, 0f,
                    amount * 0.15f, rainbow == null ? 0xFFFFFFFF
                    : rainbow[MathUtil.randomInt(rainbow.length)], 0, 0, 0);
        }
    }

    @Override
    public int hitTest(int index, Vector3 p, float amount) {
        // Any hit emits exactly ten particles and reports -1.
        emitRing(p, amount, 10);
        return -1;
    }

    @Override
    protected void updateSystem(float elapsed) {
        fadeColor(elapsed, minLife, maxLife);
        applyGravity(elapsed, offset);
    }
}
