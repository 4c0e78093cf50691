/*
 * Loader that reads a shapeStore3D document into a ShapeStore3D and adds it to the results, but
 * only when the root tag is shapeStore3D and its version attribute is "1.0".
 */
package com.nornetor.d.shape.group;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.loader.XmlEntityLoader;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads shapeStore3D documents
 */
public class ShapeStoreParser extends XmlEntityLoader {

	public ShapeStoreParser(ResourceBank registry) {
		super(registry, 18, null);
	}

	@Override
	protected void parseXml(XmlPullParser parser, ObjectArray results) throws IOException, XmlPullParserException {
		// Only a parser still at the document start is read; otherwise nothing is added.
		if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
			parser.next();
			parser.getEventType();
			String tag = parser.getName();
			// Any other root tag or version adds nothing to the results.
			if (tag.equals("shapeStore3D")) {
				String ver = XmlUtil.getAttribute(parser, "version");
				if (ver.equals("1.0")) {
					results.add(new ShapeStore3D(parser));
				}
			}
		}
	}

}
