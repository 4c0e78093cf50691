/*
 * Callback interface that receives a BaseScene through onStateChanged.
 */
package com.nornetor.engine.core;

import com.nornetor.d.al.animation.BaseScene;

public interface StateListener
{
    void onStateChanged(BaseScene state);
}
