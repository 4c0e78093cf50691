/*
 * Key list scene with three fixed lists of feature keys. trajectoryFeatures is a subset of
 * premiumFeatures, and allFeatures holds both premium keys plus one more. The constructor passes
 * every argument to the base unchanged.
 */
package com.game.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.l.d.c.result.SkeletonKeyList;

public class FeatureSet extends SkeletonKeyList {
    public static final ObjectArray premiumFeatures = new ObjectArray( 
            new String[] { "remove_adverts",
                "trajectory_extension" });

    public static final ObjectArray trajectoryFeatures = new ObjectArray( 
            new String[] { "trajectory_extension" });
    
    public static final ObjectArray allFeatures = new ObjectArray( 
            new String[] { "remove_adverts",
                "trajectory_extension", 
                "stereoscopic_3d"});
    
    public FeatureSet(GameEngine scene, String sceneId, int si, ObjectArray menu, int playerLevel) {
        super(scene, sceneId, si, menu, playerLevel);
    }
}
