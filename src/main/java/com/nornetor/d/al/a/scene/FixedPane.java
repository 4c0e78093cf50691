/*
 * Group node of kind 501 that adds flag 32 to word 2 and clears flag 1 when constructed.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.GroupNode;
import com.nornetor.d.al.animation.ListScene;

public class FixedPane extends GroupNode {
    public FixedPane(ListScene host) {
        super(host, 501, 0);
        addFlagsAt(2, 32);
        setFlag(1, false);
    }
}
