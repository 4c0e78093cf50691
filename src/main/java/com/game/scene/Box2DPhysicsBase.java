/*
 * Loads the native physics library once, when the class is initialized, so it is loaded before
 * createAssets can return the JNI-backed Box2D physics manager.
 */
package com.game.scene;

import com.nornetor.android.core.GameBase;
import com.nornetor.box2d.PhysicsManagerBox2DJNI;
import com.nornetor.d.q.scene2.Factory;

public abstract class Box2DPhysicsBase extends GameBase {
   static {
      System.loadLibrary("BobWPackage_Box2D_NativeAndroid");
      }
@Override
public Factory createAssets() {
   return(new PhysicsManagerBox2DJNI());
   }
}
