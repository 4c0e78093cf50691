/*
 * Base for effects built from one weighted model, where each hit spawns a single motionless
 * particle at the hit point.
 */
package com.nornetor.actor;

import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.q.vecmath.Vector3;

public abstract class SpriteEffect2 extends BaseEffect {
    public SpriteEffect2(GameEntityFactory data, int maxMembers, int maxImages,
            int flags, WeightedModel effect, Bitmap2 texture, int start, int end) {
        super(data, maxMembers, maxImages, flags, new WeightedModel[] { effect },
                texture, start, end);
        addFlagsAt(2, 4);
    }

    @Override
    public int hitTest(int index, Vector3 p, float amount) {
        if (amount == Float.MAX_VALUE) {
            // Float.MAX_VALUE as amount means use the radius of the first model as the particle
            // size.
            amount = getSource(0).getRadius();
        }
        return spawn(p.x, p.y, p.z, 0f, 0f, 0f, amount);
    }
}
