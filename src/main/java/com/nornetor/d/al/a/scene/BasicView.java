/*
 * A scene node that only passes its scene and id to TypedNode.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.TypedNode;

public class BasicView extends TypedNode {

    public BasicView(SocialScene scene, int id) {
        super(scene, id);
    }
}
