/*
 * Drives the native physics manager through the game's factory. A world is created from (0, -10,
 * 0), and a ground slab and a unit box starting at height 5 are added to it. The world is stepped
 * with transformFromIndex(16) per frame. The tests read the box back through canApply and
 * setScaleVector, count bodies through getCountSpan, take the box out and put it back, and collect
 * contacts through the world's visitor. JUnit builds a new instance per test method, so each test
 * gets its own world, and each test disposes it at the end.
 */
package com.nornetor.box2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.scene.Box2DPhysicsBase;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.scene2.Link;
import com.nornetor.d.q.scene2.PropertyHolder;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.scene2.Source;
import com.nornetor.d.q.scene2.Target;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.q.scene2.Visitor;
import com.nornetor.d.q.stack.Translation;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.GameEngine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A box falls under gravity onto a static ground, through the physics manager that the game's
 * activity creates (Box2DPhysicsBase, which also loads the native library; so this runs under
 * Robolectric, in the same class loader as the other tests that load it).
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsManagerBox2DJNITest {

	/**
	 * This subclass exists only so createAssets can be called. It builds no scene.
	 */
	static class Game extends Box2DPhysicsBase {
		@Override public BaseScene createScene(GameEngine engine) { return null; }
		@Override public int getVersion() { return 1; }
	}

	/**
	 * Wraps one volume as a holder with a single child. copy returns the same object.
	 */
	private static PropertyHolder shape(final BoundingVolume volume) {
		return new PropertyHolder() {
			public BoundingVolume getChildAt(int index) { return volume; }
			public BoundingVolume[] getChildren() { return new BoundingVolume[] { volume }; }
			public BoundingBox getRootGroup() { return new BoundingBox(); }
			public int getChildCount() { return 1; }
			public Object copy() { return this; }
		};
	}

	private final Factory manager = new Game().createAssets();
	private final Scene world = manager.createNodeAt(new Vector3(0, -10, 0));
	private final Controller2 ground, box;
	private final List<Link> begun = new ArrayList<Link>();

	public PhysicsManagerBox2DJNITest() {
		// The ground spans x -10..10 with its top at y = 0. The second Track argument is 0 here
		// and 1 for the box.
		ground = manager.createController(new Track(shape(new BoundingBox2(-10, -1, 10, 0)), 0));
		// The box is 1 wide, so when it rests on the ground its center is at 0.5.
		Track boxDef = new Track(shape(new BoundingBox2(-0.5f, -0.5f, 0.5f, 0.5f)), 1);
		boxDef.translateY = 5;
		box = manager.createController(boxDef);
		// Setting a target puts the body into the world. setTarget(null) takes it out again in the
		// second test.
		ground.setTarget(world);
		box.setTarget(world);
	}

	/**
	 * Steps the world the given number of frames, then returns x, y and the vertical velocity of
	 * the box. The world is not reset, so calls add up. canApply must succeed, which fails while
	 * the box is out of the world.
	 */
	private float[] run(int frames) {
		for (int i = 0; i < frames; i++)
			world.transformFromIndex(16);
		Translation where = new Translation();
		assertTrue(box.canApply(where));
		Vector3 velocity = new Vector3();
		box.setScaleVector(velocity);
		return new float[] { where.getComponent(0), where.getComponent(1), velocity.y };
	}

	@Test
	public void boxFallsAndComesToRestOnGround() {
		float[] early = run(20);
		// After 20 steps the box is below 5 and moving down faster than 1.
		assertTrue("falling: " + early[1], early[1] < 5 && early[2] < -1);
		// The count is 1 with two bodies in the world, so the ground is not counted.
		assertEquals("the falling box counts as awake", 1, world.getCountSpan());

		// 420 steps in all are enough for the box to settle and stop.
		float[] rest = run(400);
		assertEquals(0, rest[0], 0.01f);
		assertEquals(0.5f, rest[1], 0.05f);
		assertEquals(0, rest[2], 0.01f);
		assertEquals("the resting box has gone to sleep", 0, world.getCountSpan());
		world.dispose();
	}

	@Test
	public void bodyTakenOutOfTheWorldComesBackWhereItLeft() {
		float left = run(20)[1];
		assertTrue(left < 4.9f);
		Translation where = new Translation();
		// Once removed, the box cannot be read back and no body counts as awake.
		box.setTarget(null);
		assertFalse(box.canApply(where));
		world.transformFromIndex(16);
		assertEquals("a removed box is not simulated", 0, world.getCountSpan());

		box.setTarget(world);
		// Putting the box back restores the height it had when removed, to within 0.001.
		assertTrue(box.canApply(where));
		assertEquals(left, where.getComponent(1), 0.001f);
		world.dispose();
	}

	@Test
	public void landingReachesTheWorldVisitorWithBothBodies() {
		// Only onServiceEvent records anything, and the test takes its calls as contacts.
		world.setVisitor(new Visitor() {
			public void visitTarget(Target c) { }
			public void visitSource(Source c) { }
			public void onServiceEvent(Link c) { begun.add(c); }
			public void add(Link c) { }
		});
		run(10);
		assertTrue("no contact while falling", begun.isEmpty());
		// By 210 steps there is exactly one event, so a resting contact is not reported every
		// step.
		run(200);
		assertEquals(1, begun.size());
		Link contact = begun.get(0);
		// The order of the two bodies in the link is not fixed, so they are compared as sets.
		assertEquals(new HashSet<Object>(Arrays.asList(ground, box)),
				new HashSet<Object>(Arrays.asList(contact.getFirst(), contact.getSecond())));
		world.dispose();
	}
}
