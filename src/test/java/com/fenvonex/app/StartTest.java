package com.fenvonex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.floppy.app.FloppyScene;
import com.game.scene.BaseGameContext;
import com.game.ui.scene.MainMenuScene;
import com.nornetor.android.games.GooglePlayGamesHandler;
import com.nornetor.android.purchase.iab.IabHelper;
import com.nornetor.android.tracking.AndroidAppTracker;
import com.nornetor.android.vr.DaydreamInput;
import com.nornetor.android.vr.VrSession;
import com.nornetor.android.vr.VrViewFactory;
import com.nornetor.box2d.PhysicsManagerBox2DJNI;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.gameservices.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each activity builds its whole engine in its start: the game's scene, product list, menus,
 * physics and services, as the activity's factory methods hand them over.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/** What phone and TV share: the game's parts from FlingMonsterActivity. */
	private static void assertGameParts(GameEngine engine)
	{
		assertTrue(engine.getBaseScene() instanceof FloppyScene);
		assertTrue(engine.getBaseScene().getController() instanceof GameplayState);
		assertTrue(engine.getPurchases() instanceof IabHelper);
		assertTrue(engine.getPurchases().isActive());
		assertTrue(engine.getListScene() instanceof MainMenuScene);
		assertTrue(engine.getFactory() instanceof PhysicsManagerBox2DJNI);
		// Google only: the Play Games handler, in both posting lists
		ServiceManager services = engine.getServices();
		assertEquals(1, services.getItemCount());
		assertTrue(services.findItemByName("GOOGLE") instanceof GooglePlayGamesHandler);
		assertEquals(1, services.getLeaderboardCount());
		assertEquals(1, services.getAchievementCount());
		assertEquals("Android", engine.getSettings().getString("PLATFORM"));
		assertEquals("com.fenvonex.app", engine.getSettings().getString("APP_NAME"));
		assertEquals(30, engine.getBaseFrameRate());
	}

	@Test
	public void phoneBuildsTheGame()
	{
		FlingMonsterActivity activity = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get();
		GameEngine engine = activity.getSession();
		assertFalse(engine instanceof VrSession);
		assertGameParts(engine);
		assertTrue(engine.getAppTracker() instanceof AndroidAppTracker);
		assertTrue(engine.getRenderPass() != null && !(engine.getRenderPass() instanceof VrViewFactory));
		// the AdMob slot first, then the two that AdsSetup registers
		assertTrue(engine.getAdvertManager() instanceof BaseGameContext);
		assertArrayEquals(new String[] { "AdMob", "Chartboost", "Unity3D" },
				engine.getAdvertManager().getActiveSlotNames());
	}

	/**
	 * The first frames go through the init screen to the developer splash (565), which stays up
	 * while the bank loads its image a little each frame.
	 */
	@Test
	public void phoneFirstFramesShowTheSplash()
	{
		FlingMonsterActivity activity = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get();
		GameEngine engine = activity.getSession();
		for (int frame = 0; frame < 10; frame++)
			engine.tick();
		AppScreen top = engine.getBaseScene().getTopScene();
		assertEquals(565, top.getCurrentView().getX());
		assertTrue(engine.getResources().getObjectByName("UI/DeveloperScreen", 2) != null);
	}

	/**
	 * Once the bank has loaded, the title screen (566) gives way to the main menu (521), whose demo
	 * world builds its level with the level's launcher; the world is disposed with the activity.
	 */
	@Test
	public void phoneOpensTheMainMenuWithItsDemoWorld()
	{
		ActivityController<FlingMonsterActivity> controller = Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		GameEngine engine = controller.get().getSession();
		int view = 0;
		for (int frame = 0; frame < 400 && view != 521; frame++)
		{
			engine.tick();
			// the main looper delivers what the platform posts, such as the title tune's prepared
			ShadowLooper.idleMainLooper();
			view = engine.getBaseScene().getTopScene().getCurrentView().getX();
		}
		assertEquals(521, view);
		BattleScene world = (BattleScene) ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel().getRun();
		assertTrue(world.getFirstLauncher() != null);
		controller.pause().stop().destroy();
	}

	@Test
	public void tvBuildsTheGameWithGoogleOnly()
	{
		FlingMonsterActivityTV activity = Robolectric.buildActivity(FlingMonsterActivityTV.class).setup().get();
		GameEngine engine = activity.getSession();
		assertGameParts(engine);
	}

	@Test
	public void vrBuildsTheGameOnItsVrSession()
	{
		FlingMonsterActivityVR activity = Robolectric.buildActivity(FlingMonsterActivityVR.class).setup().get();
		GameEngine engine = activity.getSession();
		assertTrue(engine instanceof VrSession);
		assertTrue(engine.getRenderPass() instanceof VrViewFactory);
		assertTrue(engine.getInputManager() instanceof DaydreamInput);
		assertFalse(engine.getSettings().getBoolean("FRAME_RATE_VARIABLE"));
		assertTrue(engine.getBaseScene() instanceof FloppyScene);
		assertTrue(engine.getPurchases() instanceof IabHelper);
		assertTrue(engine.getListScene() instanceof MainMenuScene);
		assertTrue(engine.getFactory() instanceof PhysicsManagerBox2DJNI);
		// the VR activity offers no game service and no adverts
		assertEquals(0, engine.getServices().getItemCount());
		assertNull(engine.getAdvertManager());
	}
}
