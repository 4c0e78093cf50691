/*
 * Checks the XmlUtil helpers: float attributes with defaults and a marker word, collecting
 * attributes minus excluded names, and writing a float list tag and reading it back.
 */
package com.nornetor.xmldata.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** Attribute and float-list helpers that the scene and physics file readers and writers use. */
public class XmlUtilTest
{
	/**
	 * Returns a parser stopped on the first start tag, so the helpers read that element's
	 * attributes.
	 */
	private static XmlPullParser parse(String xml) throws Exception
	{
		XmlPullParser p = XmlUtil.newPullParser();
		p.setInput(new StringReader(xml));
		XmlUtil.skipUntilEvent(p, XmlPullParser.START_TAG);
		return p;
	}

	@Test
	public void floatAttributesWithDefaultsAndMarkerText() throws Exception
	{
		XmlPullParser p = parse("<e w='2.5' h='SIZE_ANY'/>");
		assertEquals(2.5f, XmlUtil.getFloatAttribute(p, "w", 0), 0);
		// The marker text SIZE_ANY is replaced by the given value instead of being parsed.
		assertEquals(Float.MAX_VALUE, XmlUtil.getFloatAttribute(p, "h", 0, "SIZE_ANY", Float.MAX_VALUE), 0);
		// A missing attribute gives the default 7, not the marker's value.
		assertEquals(7, XmlUtil.getFloatAttribute(p, "d", 7, "SIZE_ANY", Float.MAX_VALUE), 0);
	}

	@Test
	public void attributesAreCollectedExceptTheExcludedOnes() throws Exception
	{
		XmlPullParser p = parse("<e type='a' color='red' size='3'/>");
		// With a null table one is expected to be created; excluding type leaves color and size.
		Hashtable<?, ?> t = XmlUtil.readAttributes(p, null, new String[] { "type" });
		assertEquals(2, t.size());
		assertEquals("red", t.get("color"));
		// An element with no attributes gives null, even when a table is passed in.
		assertNull(XmlUtil.readAttributes(parse("<e/>"), new Hashtable<Object, Object>(), null));
	}

	@Test
	public void floatListTagWrittenAndReadBack() throws Exception
	{
		StringWriter out = new StringWriter();
		XmlSerializer s = XmlUtil.newSerializer();
		s.setOutput(out);
		XmlUtil.writeFloatArrayTag(s, null, "v", new float[] { 1, 2 }, ',');
		s.flush();
		// Floats are written in Java's text form, so 1 becomes 1.0, joined by the separator.
		assertEquals("<v>1.0,2.0</v>", out.toString());
		// Parsing the written tag with the same separator gives the array back.
		assertArrayEquals(new float[] { 1, 2 }, XmlUtil.readFloatArray(parse(out.toString()), ','), 0);
	}
}
