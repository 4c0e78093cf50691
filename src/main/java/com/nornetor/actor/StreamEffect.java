/*
 * Effect whose particles move by their velocity, grow a little each update and fade linearly until
 * their age reaches lifeLimit, when they are removed.
 */
package com.nornetor.actor;

import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;

public class StreamEffect extends BaseEffect {
    private int lifeLimit = 5000;

    public StreamEffect(GameEntityFactory data, int maxMembers, int maxImages,
            Bitmap2 fxImage, ImageFragment[] effectFrames, int minFrame,
            int maxFrame, float primary) {
        super(data, maxMembers, maxImages, 31, WeightedModel
                .createAll(primary, 1, effectFrames), fxImage, minFrame,
                maxFrame);
        addFlagsAt(3, 64);
        setSpeed(0.5288877f);
    }

    @Override
    protected void updateSystem(float elapsed) {
        int found = count;
        int offset = colorAttribute;
        int initial = initialColor[StreamEffect.colorAttribute] & 0xFF;
        // Growth per update; with 33 ms per tick it is 0.01.
        float rate = getTitle().getMsPerTick() * 0.01f / 33.0f;
        int active = 0;
        int j = 0;
        int offset0 = 0;
        // walks the slots until every live particle has been visited
        while (active < found) {
            int time = lifetimes[j];
            // Integer.MIN_VALUE marks an empty slot; removed particles still count toward active,
            // so the loop ends after the number live at entry.
            if (time != Integer.MIN_VALUE) {
                active++;
                if (time >= lifeLimit) {
                    removeParticle(j);
                } else {
                    positions[offset0] += velocities[offset0] * elapsed;
                    positions[offset0 + 1] += velocities[offset0 + 1] * elapsed;
                    positions[offset0 + 2] += velocities[offset0 + 2] * elapsed;
                    sizes[j] += rate;
                    // Linear fade from the initial value: with initial 255, lifeLimit 5000 and
                    // time 2500, 255*2500/5000 is 127 and the stored value is 128.
                    colors[offset] = (byte) (initial - (time * initial)
                            / lifeLimit);
                }
            }
            j++;
            offset0 += 3;
            offset += vertexStride;
        }
    }
}
