/*
 * Holds one value element: an optional locale, the element's text and an optional file attribute.
 * It is created empty through the factory during parsing, or directly with a locale and a value.
 */
package com.nornetor.resource.xml;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.Supplier;
import com.nornetor.charset.LocaleTags;
import com.nornetor.xmldata.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceValueData extends XmlDataObject {
//--constructors----------------------------------------------------------------

	public ResourceValueData(String locale, String value) {
		this.locale = locale;
		this.value = value;
	}

	public ResourceValueData() {
		this(null, null);
	}


//--static methods--------------------------------------------------------------

	public static ObjectArray parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		return readChildren(parser, FACTORY, null, "value", null, 1, 10);
	}


//--getters---------------------------------------------------------------------

	public String getLocale() { return locale; }
	public String getValue() { return value; }


//--overridden methods----------------------------------------------------------

	/** read the given attributes. */
	@Override
	public void readAttributes(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		super.readAttributes(parser, context);

		// After the attributes, the parser moves forward one event and that event's text becomes
		// the value, so the text is expected to follow the start tag directly.
		parser.next();
		value = parser.getText();
		// A missing locale becomes the empty string, which lets ResourceData.indexOfItem and the
		// locale lists compare locales without null checks.
		if (locale == null) locale = "";
	}

	/** apply a property if it is unknown.
	 *  @return true if the attribute was handled, else false.
	 */
	@Override
	protected boolean applyAttribute(String name, String a_value) {
		boolean ok = super.applyAttribute(name, a_value);
		if (ok == false) {
			if (name.compareTo("locale") == 0) {
				// A locale attribute must pass LocaleTags.isLocaleTag; anything else stops parsing
				// with IllegalArgumentException.
				if (LocaleTags.isLocaleTag(a_value) == false) {
					throw new IllegalArgumentException("ResourceValueXmlData(): Invalid locale: " + a_value);
				}
				this.locale = a_value;
				ok = true;
			}
			else if (name.compareTo("file") == 0) {
				file = a_value;
				// An empty file attribute is rejected the same way.
				if (file.length() == 0) {
					throw new IllegalArgumentException("ResourceValueXmlData(): Invalid file: " + file);
				}
				ok = true;
			}
		}
		return ok;
	}





//--private data----------------------------------------------------------------

	private static final Supplier FACTORY = new ResourceValueFactory();
	private String file;
	private String locale;
	private String value;
}
