/*
 * Checks how LevelParser reads the header of a level document. A pull parser is placed on the
 * first start tag, readXml consumes the root element, and the test then reads score grades, level
 * properties and entities. One test writes a header with writeXml and reads it back into a new
 * parser. Another expects readXml to refuse a root whose name differs from the tag it is told to
 * expect.
 */
package com.nornetor.d.l.d.c.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.nornetor.d.properties.PropertySet;
import com.nornetor.xmldata.util.XmlUtil;
import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** The level file's root element read as AbstractLevel has LevelParser read it (header only, before a level is shown). */
public class LevelParserTest {

	/**
	 * Builds a pull parser over the text and advances it to the first start tag, asserting that
	 * tag's name so each test starts readXml on the root element it expects.
	 */
	private static XmlPullParser at(String xml, String tag) throws Exception {
		XmlPullParser p = XmlUtil.newPullParser();
		p.setInput(new StringReader(xml));
		XmlUtil.skipUntilEvent(p, XmlPullParser.START_TAG);
		assertEquals(tag, p.getName());
		return p;
	}

	@Test
	public void headerGivesGradesAndLevelPropertiesButNotReservedOnes() throws Exception {
		LevelParser level = new LevelParser(null, null, true, 1f, 0);
		level.readXml(at("<fp_level version='1.0' oneMetre='32' scoreGrades='100,250,400' theme='ice'>"
				+ "<physics_entities/></fp_level>", "fp_level"), "fp_level");

		assertArrayEquals(new int[] { 100, 250, 400 }, level.getScoreGrades());
		assertEquals("ice", level.getProperty("theme"));
		PropertySet copy = new PropertySet(4);
		level.copyPropertiesTo(copy);
		assertEquals("ice", copy.getString("theme"));
		// copyPropertiesTo carries theme over but leaves out version, scoreGrades and oneMetre,
		// which stay null in the copy even though they were root attributes.
		assertNull(copy.getString("version"));
		assertNull(copy.getString("scoreGrades"));
		assertNull(copy.getString("oneMetre"));
		// With only the root and an empty physics_entities child read, no entity named hero is
		// returned.
		assertNull("no entities after a header read", level.getEntity("hero"));
	}

	@Test
	public void storedLevelHeaderReadsBack() throws Exception {
		PropertySet props = new PropertySet(4);
		props.set("theme", "ice");
		LevelParser stored = new LevelParser(null, null, 32f, 0, null, null, props);
		stored.setScoreGrades(new int[] { 100, 250, 400 });
		StringWriter out = new StringWriter();
		XmlSerializer xml = XmlUtil.newSerializer();
		xml.setOutput(out);
		stored.writeXml(xml);
		xml.flush();

		LevelParser level = new LevelParser(null, null, true, 1f, 0);
		level.readXml(at(out.toString(), "fp_level"), "fp_level");
		assertArrayEquals(new int[] { 100, 250, 400 }, level.getScoreGrades());
		assertEquals("ice", level.getProperty("theme"));
		// oneMetre reads back as the float text "32.0", matching the 32f given to the writing
		// constructor, so the written root carries it as an attribute.
		assertEquals("32.0", level.getProperty("oneMetre"));
	}

	@Test
	public void readingMustStartOnTheRootTag() throws Exception {
		LevelParser level = new LevelParser(null, null, true, 1f, 0);
		try {
			// The root here is level while fp_level is expected, so readXml must throw
			// IllegalStateException; reaching fail() means the mismatch passed unnoticed.
			level.readXml(at("<level version='1.0'/>", "level"), "fp_level");
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
