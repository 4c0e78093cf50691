/*
 * Base for a sound slot: the type id picks the channel it plays on, and the optional filter
 * decides which test sets match, with null matching all.
 */
package com.nornetor.audio;

import com.nornetor.d.grid.PairSet;
import com.nornetor.math.MathUtil;

public abstract class Sound {

    private final int typeId;
    protected final PairSet filter;

    public Sound(int typeId, PairSet filter) {
        this.typeId = typeId;
        this.filter = filter;
    }

    public final int getTypeId() {
        return typeId;
    }

    public final boolean matches(PairSet test) {
        return filter == null || filter.containsAny(test);
    }

    public abstract void play(SoundChannel channel);

    public final int resolveIndex() {
        int variants = getVariantCount();
        // A single variant skips the random call and always resolves variant 0.
        if (variants == 1) {
            return selectVariant(0);
        } else {
            return selectVariant(MathUtil.randomInt(variants));
        }
    }

    public abstract int getVariantCount();

    public abstract int selectVariant(int variantIndex);
}
