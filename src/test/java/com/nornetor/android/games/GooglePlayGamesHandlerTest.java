/*
 * Drives the games service that the phone activity registers, through the ServiceManager. The
 * first test starts the activity, so the service is signed in. It then collects service event
 * indices from one frame, submits scores through the first leaderboard listener and opens
 * achievements through the first achievement service. The second test only creates the activity,
 * so the service stays signed out, and it checks that the same calls submit nothing and show a
 * dialog instead.
 */
package com.nornetor.android.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvonex.app.FlingMonsterActivity;
import com.google.android.gms.games.a_2.i;
import com.nornetor.d.game.NamedLabel;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.gameservices.ServiceEvent;
import com.nornetor.gameservices.ServiceEventListener;
import com.nornetor.gameservices.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Play Games handler as the phone activity registers it, on the sign-in stand-in, driven the
 * way the game drives it: scores through the leaderboard listeners (as Campaign posts them) and the
 * achievements button through the first achievement service (as AwardSelectorView opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesHandlerTest {

	@Test
	public void signedInOnStartPostsRisingScoresAndOpensAchievements() {
		// Building through start() runs the activity's start, where the sign-in happens; the
		// second test stops after create() to stay signed out.
		FlingMonsterActivity activity = Robolectric.buildActivity(FlingMonsterActivity.class).create().start().get();
		ServiceManager services = activity.getSession().getServices();
		ServiceBase google = services.findItemByName("GOOGLE");
		// the stand-in connects when the activity starts and reports the sign-in
		assertTrue(google.isOpen());
		assertNotNull(google.getSelectedItem());
		final List<Integer> events = new ArrayList<Integer>();
		services.addListener(new ServiceEventListener() {
			public void onServiceEvent(ServiceEvent event) { events.add(event.index); }
		});
		// One manager frame, called with 16, hands pending events to the listener added just
		// before it, and index 0 must be among them.
		services.transformFromIndex(16);
		assertTrue(events.contains(0));

		NamedLabel board = new NamedLabel("best_distance", null);
		services.toLeaderboardArray()[0].onEntry(board, 120);
		assertEquals(Integer.valueOf(120), i.getSubmittedScore("best_distance"));
		// The lower score of 80 leaves 120 as the submitted score, so only a rising score replaces
		// the one posted.
		services.toLeaderboardArray()[0].onEntry(board, 80);
		assertEquals(Integer.valueOf(120), i.getSubmittedScore("best_distance"));

		assertSame(google, services.getAchievementAt(0));
		services.getAchievementAt(0).tick();
		// The achievements screen is started for a result, with request code 5001.
		assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void signedOutShowsAMessageAndPostsNothing() {
		FlingMonsterActivity activity = Robolectric.buildActivity(FlingMonsterActivity.class).create().get();
		ServiceManager services = activity.getSession().getServices();
		assertFalse(services.findItemByName("GOOGLE").isOpen());

		services.toLeaderboardArray()[0].onEntry(new NamedLabel("signed_out_board", null), 50);
		// Signed out, the board gets no submitted score at all.
		assertNull(i.getSubmittedScore("signed_out_board"));

		services.getAchievementAt(0).tick();
		// The looper runs whatever the tick posted to the main thread, so the dialog exists before
		// it is checked.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
