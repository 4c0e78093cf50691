/*
 * Host node whose constructor only forwards its arguments to HostBase.
 */
package com.game.scene;

import com.nornetor.d.scene.BaseScene;
import com.nornetor.engine.ui.animation.scene.HostBase;

public class SimpleHost extends HostBase {
    public SimpleHost(BaseScene s, int ns, int si) {
        super(s, ns, si);
    }

}
