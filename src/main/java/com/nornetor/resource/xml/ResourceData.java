/*
 * Models one resource element read from XML: its name, its type and the per-locale value elements
 * under it. parse reads a run of resource elements through the shared factory. readAttributes
 * parses the nested value elements right after the element's own attributes, so the values exist
 * once parsing returns. Callers look up a value by locale with indexOfItem, or get the distinct
 * locales with getLocales, which is computed on first use and then cached.
 */
package com.nornetor.resource.xml;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.Supplier;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.resource.store.ResourcePaths;
import com.nornetor.xmldata.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceData extends XmlDataObject {

//--static methods--------------------------------------------------------------

	/** Reads a set of resources from the given parser. */
	public static ObjectArray parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		return readChildren(parser, FACTORY, null, "resource", null, 1, 8);
	}


//--overridden methods----------------------------------------------------------

	@Override
	public int parseType(String value) {
		// Maps type text: "string" gives 1 and "binary" gives 16, and any other text is left to
		// the base class.
		if (value.compareTo("string") == 0) {
			return 1;
		}
		if (value.compareTo("binary") == 0) {
			return 16;
		}
		return super.parseType(value);
	}

	@Override
	public void readAttributes(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		super.readAttributes(parser, context);
		values = ResourceValueData.parse(parser);
	}


	@Override
	protected boolean applyAttribute(String name, String a_value) {
		boolean ok = super.applyAttribute(name, a_value);
		if (ok == false) {
			// An id attribute is accepted without storing anything, so it is not reported as
			// unhandled.
			if (name.compareTo("id") == 0) {
				return true;
			}
			if (name.compareTo("name") == 0) {
				this.name = a_value;
				if (this.name.length() == 0) {
					throw new IllegalArgumentException("ResourceXmlData(): Invalid name: ");
				}
				ok = true;
			}
		}
		return ok;
	}


//--getters---------------------------------------------------------------------

	/** Get the number of values in this resource. */
	public final int getValueCount() {
		return values == null ? 0 : values.getSize();
	}

	/** Get the item at the given index. */
	public final ResourceValueData getValue(int i) {
		return (ResourceValueData)values.elementAt(i);
	}

	public ResourceValueData indexOfItem(String locale) {
		int c = getValueCount();
		int i;
		for (i = 0; i < c; ++i) {
			ResourceValueData v = getValue(i);
			// Returns the first value whose locale equals the argument exactly; a value whose
			// readAttributes has run has a non-null locale, because a missing one defaults to the
			// empty string.
			if (v.getLocale().compareTo(locale) == 0) return v;
		}
		return null;
	}


	/** find all the locales supported by this resource. */
	private String[] collectLocales() {
		int i;
		int c = getValueCount();
		if (c > 0) {
			ObjectArray ar = new ObjectArray(10, 10);
			for (i = 0; i < c; ++i) {
				ResourceValueData v = getValue(i);
				String locale = v.getLocale();
				if (locale != null) {
					// A locale that appears twice among this resource's values is an error; the
					// message shows the resource kind unpacked as a four-character code.
					if (StringUtils.contains(ar, locale)) {
						throw new IllegalStateException("ResourceXmlData.findSupportedLocales(): Duplicate locale found in resource with ID " + FourCc.unpackFourCc(getKind()));
					}
					ar.add(locale);
				}
			}

			c = ar.getSize();
			if (c > 0) {
				String[] locales = new String[c];
				ar.copyInto(locales);
				ResourcePaths.moveEmptyToFront(locales);
				return locales;
			}
		}
		return null;
	}

	public final String[] getLocales() {
		// When collectLocales returns null (no values, or none with a locale), nothing is cached
		// and the scan runs again on the next call.
		if (locales == null) locales = collectLocales();
		return locales;
	}

//--static (factory) data-------------------------------------------------------

	private static final Supplier FACTORY = new ResourceFactory();



//--member data-----------------------------------------------------------------

	private String name;
	private String[] locales;
	private ObjectArray values;
}
