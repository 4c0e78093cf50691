/*
 * Ad manager base named "Unity3D" that wraps the engine in a new advert session and sets flags 576
 * on construction.
 */
package com.nornetor.d.platform.unity;

import com.nornetor.ads.AdvertSession;
import com.nornetor.ads.TypedAdManager;
import com.nornetor.engine.core.GameEngine;

public abstract class UnityPlatformBase extends TypedAdManager {
    public UnityPlatformBase(GameEngine engine) {
        super("Unity3D", new AdvertSession(engine));
        addFlags(576);
    }
}
