package com.nornetor.scene.entity;

import static org.junit.Assert.assertArrayEquals;

import com.nornetor.xmldata.util.XmlUtil;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** The transform element of a scene entity is saved to XML and loaded back. */
public class TransformTest
{
	@Test
	public void optionalPartsAreReadInFileOrder() throws Exception
	{
		String xml = "<transform><translation>1,2,3</translation>"
				+ "<rotation_angleaxis>90,0,0,1</rotation_angleaxis></transform>";
		XmlPullParser p = XmlUtil.newPullParser();
		p.setInput(new StringReader(xml));
		p.next();
		Transform t = new Transform(p);
		assertArrayEquals(new float[] { 1, 2, 3 }, t.translation, 0);

		StringWriter out = new StringWriter();
		XmlSerializer s = XmlUtil.newSerializer();
		s.setOutput(out);
		t.writeXml(s);
		s.flush();
		assertEqualsXml(xml.replace("1,2,3", "1.0,2.0,3.0").replace("90,0,0,1", "90.0,0.0,0.0,1.0"), out.toString());
	}

	private static void assertEqualsXml(String expected, String actual)
	{
		org.junit.Assert.assertEquals(expected, actual);
	}
}
