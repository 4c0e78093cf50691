/*
 * Checks that BodyDefParser reads a bodydef document into bodies, their fixtures with physics
 * values and shapes, and the trailing metadata. The parser takes a pull parser already standing on
 * the root tag.
 */
package com.nornetor.physics.box2d.loader;

import static org.junit.Assert.assertEquals;

import com.nornetor.bounds.Circle;
import com.nornetor.bounds.Polygon2D;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.StringReader;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

/** Physics shapes of the game objects are loaded from bodydef XML files. */
public class BodyDefParserTest
{
	/**
	 * Two bodies: the crate has a polygon fixture with two polygons and a circle fixture that sets
	 * no density, and the ball has one circle.
	 */
	private static final String FILE = "<?xml version='1.0'?>\n<bodydef>\n<bodies>\n"
			+ " <body name='crate'>\n  <anchorpoint>0.5,0.25</anchorpoint>\n  <fixtures>\n"
			+ "   <fixture>\n    <density>2</density>\n    <friction>0.5</friction>\n"
			+ "    <restitution>0.1</restitution>\n    <fixture_type>POLYGON</fixture_type>\n"
			+ "    <polygons><polygon>0,0,4,0,4,3</polygon><polygon>0,0,1,0,1,1,0,1</polygon></polygons>\n"
			+ "   </fixture>\n"
			+ "   <fixture>\n    <fixture_type>CIRCLE</fixture_type>\n    <circle r='2' x='1' y='3'/>\n"
			+ "   </fixture>\n  </fixtures>\n </body>\n"
			+ " <body name='ball'>\n  <anchorpoint>0,0</anchorpoint>\n  <fixtures><fixture><fixture_type>CIRCLE</fixture_type><circle r='1' x='0' y='0'/></fixture></fixtures>\n </body>\n"
			+ "</bodies>\n<metadata><format>1</format><ptm_ratio>32</ptm_ratio></metadata>\n</bodydef>\n";

	@Test
	public void bodiesFixturesShapesAndMetadataAreRead() throws Exception
	{
		XmlPullParser p = XmlUtil.newPullParser();
		p.setInput(new StringReader(FILE));
		// Moves to the bodydef start tag before the constructor reads from there.
		XmlUtil.skipUntilEvent(p, XmlPullParser.START_TAG);
		BodyDefParser def = new BodyDefParser(p);

		// Bodies come back in file order.
		assertEquals(2, def.bodies.length);
		BodyDefParser.Body crate = def.bodies[0];
		assertEquals("crate", crate.name);
		// The anchor text 0.5,0.25 splits into x and y, so y is 0.25.
		assertEquals(0.25f, crate.anchor.y, 0);
		assertEquals(2, crate.fixtures.length);
		BodyDefParser.Fixture solid = crate.fixtures[0];
		assertEquals(2, solid.density, 0);
		assertEquals(0.5f, solid.friction, 0);
		// 0.1 has no exact float value, hence the small tolerance.
		assertEquals(0.1f, solid.restitution, 1e-6f);
		assertEquals(2, solid.shapes.length);
		// Each polygon tag becomes its own shape; the triangle (0,0),(4,0),(4,3) has area 4*3/2 =
		// 6.
		assertEquals(6, ((Polygon2D) solid.shapes[0]).getArea(), 1e-6f);
		BodyDefParser.Fixture round = crate.fixtures[1];
		// This fixture has no density tag, so it is expected to default to 1.
		assertEquals(1, round.density, 0);
		// The circle's r, x and y attributes give radius 2 and centre (1, 3).
		Circle c = (Circle) round.shapes[0];
		assertEquals(2, c.radius, 0);
		assertEquals(3, c.centerY, 0);
		assertEquals("ball", def.bodies[1].name);
		assertEquals(1, def.bodies[1].fixtures.length);
		assertEquals(1, def.metadata.format);
		// ptm_ratio is read as a float.
		assertEquals(32, def.metadata.ptmRatio, 0);
	}
}
