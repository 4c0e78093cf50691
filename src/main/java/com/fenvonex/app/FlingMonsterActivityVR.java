/*
 * VR variant of the game activity, built on BillingServiceAdapter rather than
 * BillingBinderAdapter. Its render pass is a VrViewFactory with achievements registered. It reuses
 * FlingMonsterActivity's static purchase handler, and builds its audio panel, initialisation and
 * scene loading through GameLauncher. It overrides no game-service, tracker or advert factories,
 * so those come from its superclass.
 */
package com.fenvonex.app;

import com.nornetor.android.core.AppSession;
import com.nornetor.android.vr.VrViewFactory;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.SceneFactory;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.d.al.animation.ListScene;
import com.game.scene.BillingServiceAdapter;
import com.game.floppy.app.GameLauncher;

public class FlingMonsterActivityVR extends BillingServiceAdapter implements SceneFactory
{

  @Override
  public RenderPass createCamera(GameEngine engine)
  {
    VrViewFactory rc = new VrViewFactory((AppSession)engine);
    GameLauncher.registerAchievements(rc);
    return rc;
  }

  @Override
  public PurchaseManager createScreen(GameEngine engine)
  {
    // This activity is passed as the BillingRemote, so it must implement that interface or the
    // cast inside createPurchaseHandler fails.
    return FlingMonsterActivity.createPurchaseHandler(engine, this);
  }

  @Override
  public ListScene createAudio(GameEngine engine)
  {
    return GameLauncher.createPanel(engine);
  }

  @Override
  public void initialize(GameEngine engine)
  {
    super.initialize(engine);
    GameLauncher.initLauncher(engine);
  }

  @Override
  public BaseScene createScene(GameEngine engine)
  {
    return GameLauncher.loadFloppyScene(engine, (String) null);
  }

  @Override
  public int getVersion()
  {
    return 1;
  }

}

// ======================================================================================================
