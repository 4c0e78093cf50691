/*
 * Supplies the game engine with its platform parts by overriding factory methods of
 * BillingBinderAdapter: a render pass with achievements registered, an app tracker, game-service
 * handlers chosen by id, an in-app billing purchase manager, an audio panel, an advert manager
 * with AdMob slots, and the starting scene. The engine passed to createCamera must be an
 * AppSession, since it is cast to one. createPurchaseHandler is static so FlingMonsterActivityVR
 * can build the same billing setup, and the activity handed to it must implement BillingRemote.
 */
package com.fenvonex.app;

import android.app.Activity;

import com.nornetor.android.ads.AdsSetup;
import com.nornetor.android.ads.admob.AdMobConsentAdapter;
import com.nornetor.android.core.AppSession;
import com.nornetor.android.engine.RenderPassFactory;
import com.nornetor.android.games.GooglePlayGamesHandler;
import com.nornetor.android.purchase.iab.BillingRemote;
import com.nornetor.android.purchase.iab.IabHelper;
import com.nornetor.android.tracking.AndroidAppTracker;
import com.nornetor.ads.AdSpec;
import com.nornetor.ads.AdvertManager;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.engine.analytics.AppTracker;
import com.nornetor.d.al.animation.ListScene;
import com.game.scene.BillingBinderAdapter;
import com.game.standard.app.GameBase;
import com.game.floppy.app.GameLauncher;

public class FlingMonsterActivity extends BillingBinderAdapter
{

  @Override
  public RenderPass createCamera(GameEngine engine)
  {
    RenderPass rc = RenderPassFactory.createRenderPass((AppSession) engine);
    GameLauncher.registerAchievements(rc);
    return rc;
  }

  @Override
  public AppTracker createAppTracker(final ResourceBank resources)
  {
    return new AndroidAppTracker(resources, this);
  }

  @Override
  public ServiceBase createService(GameEngine engine, String id)
  {
    // The Google Play Games handler posts both leaderboard scores and achievements; "TWITTER"
    // yields null, and any other id falls through to the superclass.
    if (id.equals("GOOGLE"))
    {
      ServiceBase h = new GooglePlayGamesHandler(engine, this);
      h.setLeaderboardPosting(true);
      h.setAchievementPosting(true);
      return h;
    }
    else if (id.equals("TWITTER"))
    {
      return null;
    }
    return super.createService(engine, id);
  }


  public static PurchaseManager createPurchaseHandler(GameEngine engine, final Activity activity)
  {
    return new IabHelper(engine, GameLauncher.createWithFlags(engine, "com.teamhoncho.fmfl.", false),
        activity, (BillingRemote)activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
  }

  @Override
  public PurchaseManager createScreen(GameEngine engine)
  {
    return createPurchaseHandler(engine, this);
  }

  @Override
  public ListScene createAudio(GameEngine engine)
  {
    return GameLauncher.createPanel(engine);
  }

  @Override
  public AdvertManager createAdvertManager(GameEngine engine)
  {
    AdvertManager adSlot = GameLauncher.createScene(engine, GameBase.DEFAULT_SCENE);
    final String APP_ID = "YOUR_PUBLISHER_ID";
    // One AdMob consent adapter carries both ad specs, and the slot is added before
    // AdsSetup.registerAdapters receives the manager.
    adSlot.addSlot(new AdMobConsentAdapter(engine,
        getResources().getString( R.string.admob_app_id),
        APP_ID,
        new AdSpec[]
            {
                new AdSpec(1612, "YOUR_AD_UNIT_ID_1", 3, 1.0F),
                new AdSpec(1611, "YOUR_AD_UNIT_ID_2", 3, 1.0F)
            },
        this));

    AdsSetup.registerAdapters(engine, this, adSlot);

    return adSlot;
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
    // A null scene name is passed, and the String cast selects the String overload of
    // loadFloppyScene.
    return GameLauncher.loadFloppyScene(engine, (String) null);
  }

  @Override
  public int getVersion()
  {
    return 1;
  }

}

// ======================================================================================================
