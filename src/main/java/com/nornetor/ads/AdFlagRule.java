package com.nornetor.ads;

import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.core.Region;

/**
 * Candidates of a matching format must match one of the listed targets.
 * Non-matching candidates are unaffected.
 */
public class AdFlagRule extends AdRule {
    private boolean enabled;

    /**
     * Constructs a new flag rule. */
    public AdFlagRule(AdvertManager group, PairSet formats, Region[] regions) {
        super(group,formats, regions);
        enabled = true;
    }

    /**
     * Returns true if the ad descriptor can be accepted.
     * */
    @Override
    public boolean accepts(AdDescriptor descriptor, AdManager manager) {
        // enabled is set to true and never changed, so a candidate of a listed format passes only
        // if it also matches one of the targets.
        return !matchesFormat(descriptor) || matchesRect(descriptor)==enabled;
    }
}
