/*
 * Parsed shapeStore3D element holding an ordered list of shape entries, each named by its shapeID
 * attribute. Parsing must start at the shapeStore3D start tag, after which its shapeData3D
 * children are read and kept in order. Other child names yield null. addShape only adds an entry
 * when the store is empty.
 */
package com.nornetor.d.shape.group;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.log.Logger;
import com.nornetor.d.shape.NameProvider;
import com.nornetor.xmldata.XmlElement;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShapeStore3D extends XmlElement {

	class ShapeData3D extends XmlElement implements NameProvider {

		private String shapeID;

		public ShapeData3D(XmlPullParser parser) throws IOException, XmlPullParserException {
			shapeID = XmlUtil.getAttribute(parser, "shapeID");
		}

		public ShapeData3D(String shapeID) {
			this.shapeID = shapeID;
		}

		@Override
		public final String getName() {
			return shapeID;
		}

		@Override
		protected Object readNamedElement(XmlPullParser parser, String name2, Object result) throws IOException, XmlPullParserException {
			// Entries read no nested elements.
			return null;
		}

	}

	private final ObjectArray shapes = new ObjectArray(8, 16);

	public ShapeStore3D(XmlPullParser parser) throws IOException, XmlPullParserException {
		super();
		if ((parser.getEventType() == XmlPullParser.START_TAG) && parser.getName().equals("shapeStore3D")) {
			// Stepping past the start tag lets the child reader begin inside the element.
			parser.next(); // proceed to next
		} else {
			// Any other starting position is reported through Logger.throwIllegalState.
			Logger.throwIllegalState("ShapeStore3DXml", "<init>", "Parsing must start from the the shapeStore3D start tag!");
		}
		Object[] result = readObjectArray(parser, this, "shapeData3D");
		// A null result leaves the store empty.
		if (result != null) {
			shapes.addAll(result);
		}
	}

	@Override
	protected Object readNamedElement(XmlPullParser parser, String name2, Object result) throws IOException, XmlPullParserException {
		return parseShapeData(parser, name2, result);
	}

	protected Object parseShapeData(XmlPullParser parser, String name2, Object result) throws IOException, XmlPullParserException {
		return name2.equals("shapeData3D") ? new ShapeData3D(parser) : null;

	}

	public void addShape(String name) {
		// A store that already has entries ignores the name; only an empty store gets a single
		// fallback entry.
		if (size() == 0) {
			ShapeData3D data = new ShapeData3D(name);
			shapes.add(data);
		}
	}

	public final int size() {
		return shapes.getSize();
	}

	public final ShapeData3D getShapeData(int index) {
		return (ShapeData3D) shapes.elementAt(index);
	}

}
