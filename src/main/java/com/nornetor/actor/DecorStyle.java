/*
 * A draw operation that also holds an animated sprite as its style, set through a protected setter
 * and read through a final getter. DECOR_NAMES lists the decor names for use within the package.
 */
package com.nornetor.actor;

import com.nornetor.d.shape.ShapeParam;
import com.nornetor.d.shape.action.DrawOperation;

public class DecorStyle extends DrawOperation {
    static final String[] DECOR_NAMES = { "DECOR_BACK", "DECOR_FRONT",
    "DECOR_MID", "DECOR_BG_BACK", "DECOR_BG_MID", "DECOR_BG_FRONT",
    "PHYSICSBODY_FRAME_ADJUST_DISABLED" };

    private AnimatedSprite style;

    public DecorStyle(ShapeParam param, String s, String[] as) {
        super(param, s, as);
    }

    public final AnimatedSprite getStyle() {
        return style;
    }

    protected void setStyle(AnimatedSprite d)
    {
        style = d;
    }

}
