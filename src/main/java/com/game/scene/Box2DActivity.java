/*
 * Activity base that loads the Box2D native library once, when the class initialises, and supplies
 * a JNI-backed physics manager as its asset factory.
 */
package com.game.scene;

import com.nornetor.android.vr.VrActivity;
import com.nornetor.box2d.PhysicsManagerBox2DJNI;
import com.nornetor.d.q.scene2.Factory;

public abstract class Box2DActivity extends VrActivity {
    @Override
    public Factory createAssets() {
        return new PhysicsManagerBox2DJNI();
    }

    static {
        System.loadLibrary("BobWPackage_Box2D_NativeAndroid");
    }
}
