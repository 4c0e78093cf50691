/*
 * Checks that SceneEntity reads one sentity element and its nested children. Type and subType
 * names are turned into ids through a ValueTable, and bounding-box markers and defaults are
 * applied.
 */
package com.nornetor.scene.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.nornetor.d.grid.ValueTable;
import com.nornetor.xmldata.util.XmlUtil;
import java.io.StringReader;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

/** One entity of a level file, read with the game's name registry as LevelDataXml reads each "sentity". */
public class SceneEntityTest {

	@Test
	public void entityWithBoxAndChildIsReadWithRegistryIds() throws Exception {
		// Type 5 is named monster, and small and big are numbered from 10 under it: small is 10
		// and big is 11.
		ValueTable registry = new ValueTable();
		registry.add(5, "monster");
		registry.addNames(5, 10, new String[] { "small", "big" });

		XmlPullParser p = XmlUtil.newPullParser();
		p.setInput(new StringReader("<sentity type='monster' subType='big' stringID='boss' shapeID='m1' hp='3'>"
				+ "<boundingBox minX='1' minY='2' maxX='4' maxY='SIZE_ANY'/>"
				+ "<children><sentity type='monster' subType='small' stringID='pup'/></children>"
				+ "</sentity>"));
		XmlUtil.skipUntilEvent(p, XmlPullParser.START_TAG);
		SceneEntity e = new SceneEntity(p, registry);

		// getX gives the type's id and getY the subtype's id.
		assertEquals(5, e.getX());
		assertEquals(11, e.getY());
		assertEquals("boss", e.getIdentifier());
		// The name comes from shapeID and the identifier from stringID.
		assertEquals("m1", e.getName());
		assertEquals("3", e.getAttribute("hp"));
		// type is consumed by the reader and kept out of the attribute table, while hp stays there
		// as a string.
		assertEquals(null, e.getAttribute("type"));
		assertEquals(4, e.getBoundingBox().maxX, 0);
		// SIZE_ANY reads as Float.MAX_VALUE, and the missing maxZ defaults to 0.1.
		assertEquals(Float.MAX_VALUE, e.getBoundingBox().maxY, 0);
		assertEquals(0.1f, e.getBoundingBox().maxZ, 0);
		assertEquals(1, e.getChildCount());
		assertEquals("pup", e.getChild(0).getIdentifier());
		assertEquals(10, e.getChild(0).getY());
		// The child links back to the entity it was nested in.
		assertSame(e, e.getChild(0).getParent());
	}
}
