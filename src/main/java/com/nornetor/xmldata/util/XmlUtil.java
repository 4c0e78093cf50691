package com.nornetor.xmldata.util;

import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.d.text.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Helpers for exporting and importing XML with the XmlPull API.
 *
 */
public abstract class XmlUtil {

	/**
	 * Shared by every parser and serializer made here. It stays null if newInstance throws.
	 */
	private static XmlPullParserFactory factory;
	
	static {
		try {
			factory   = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
		}
		catch(XmlPullParserException e) {
	        
		} 
	}
	

	
	/**
	 * Returns null when no parser can be created, so callers must check.
	 */
	public static XmlPullParser newPullParser() {
		try {
		    return factory.newPullParser();
		}catch (XmlPullParserException e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		return null;
	}

	public static XmlSerializer newSerializer() {
		try {
		    return factory.newSerializer();
		}catch (XmlPullParserException e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the current tag's text contents, and parses them as floats.
	 * @return A new primitive float[] array.
	 */
	public static float[] readFloatArray(XmlPullParser aParser, char aSep) 
	throws IOException, XmlPullParserException {
		
		// Assumes a start tag immediately followed by its text. The parser is left on that text
		// event.
		aParser.next();
		return ArrayUtil.parseFloats(aParser.getText().trim(), 0, aSep);
	}
	
	public static void writeFloatArray(XmlSerializer s, float[] v, char aSep)
	throws IOException, IllegalArgumentException, IllegalStateException {
		
		// No separator follows the last value, e.g. {1, 2} with ',' writes "1.0,2.0".
		for (int i = 0; i < v.length; i++){
			s.text(Float.toString(v[i]));
			if (i < v.length - 1) {
				s.text(aSep+"");
			}
		}
	}
	
	public static void writeFloatArrayTag(XmlSerializer s, String aNamespace, String aTag, float[] v, char aSep)
	throws IOException, IllegalArgumentException, IllegalStateException {
		
		s.startTag(aNamespace, aTag);
		writeFloatArray(s, v, aSep);
		s.endTag(aNamespace, aTag);}

	/**
	 * Get attribute's string value, without checking namespace.
	 * 
	 * @param aName Attribute name.
	 * @return String value.
	 */
	public static String getAttribute(XmlPullParser aParser, String aName) {
		// The namespace is ignored, so the first attribute with this name in any namespace wins.
		int i, n = aParser.getAttributeCount();
		for (i = 0; i < n; i++) {
			if (aParser.getAttributeName(i).equals(aName)) {
				return aParser.getAttributeValue(i);
			}
		}
		return null;
	}
	
	public static void writeFloatAttribute(XmlSerializer s, String aNamespace, String aName, float aValue, String aDefaultValueStr, float aDefaultValue) 
	throws IOException, IllegalArgumentException, IllegalStateException {
		
		// A value equal to aDefaultValue is written as aDefaultValueStr, which getFloatAttribute
		// maps back through its aDefaultStr check.
		s.attribute(aNamespace, aName, aValue != aDefaultValue ? Float.toString(aValue) : aDefaultValueStr);
	}
	
	/**
	 * Reads a float attribute from XML. 
	 * @param aName Attribute name.
	 * @param aDefault Return value if attribute not specified.
	 * @param aDefaultStr Attribute text that stands for aDefValue.
	 * @param aDefValue Return value if attribute equals aDefaultStr.
	 * @return Float value.
	 */
	public static float getFloatAttribute(XmlPullParser aParser, String aName, float aDefault, String aDefaultStr, float aDefValue) {
		
		String attValue = getAttribute(aParser, aName);
		if (attValue == null) {
			return aDefault;
		}
		// This is checked before parsing, so aDefaultStr may be non-numeric text.
		if (attValue.equals(aDefaultStr)) {
			return aDefValue;
		}
		return Float.parseFloat(attValue);
	}
	

	/**
	 * Reads a float attribute from XML. 
	 * @param aName Attribute name.
	 * @param aDefault Return value if attribute not specified.
	 * @return Float value.
	 */
	public static float getFloatAttribute(XmlPullParser aParser, String aName, float aDefault) {
		
		String attValue = getAttribute(aParser, aName);
		if (attValue == null) {
			return aDefault;
		}
		return Float.parseFloat(attValue);
	}

	/**
	 * Returns all attributes (optionally excluding those given in 2nd arg).
	 *
	 * @param aParser XML pull parser.
	 * @param aHashtable may be null, in which case a new Hashtable is allocated!
	 * @param anExcluded may be null.
	 */
	public static Hashtable readAttributes(XmlPullParser aParser, Hashtable aHashtable, String[] anExcluded) {

		int n  = aParser.getAttributeCount();
		// With no attributes this returns null even when aHashtable was given. The table is
		// created only when some attribute is not excluded, so null also comes back when every
		// attribute is excluded.
		if (n == 0) {
			return null;
		}

		String nextKey;
		for (int i = 0; i < n; i++) {
			nextKey = aParser.getAttributeName(i);
			if (anExcluded == null || StringUtils.indexOf(anExcluded, nextKey) == -1) { 
				if (aHashtable == null) {
					aHashtable = new Hashtable(n);
				}
				aHashtable.put(nextKey, aParser.getAttributeValue(i));
			}
		}
		return aHashtable;
	}

	/**
	 * Outputs String keys and values as XML attributes.
	 *
	 * @param aSerializer XML serializer.
	 * @param aNS Attribute namespace, may be <tt>null</tt>.
	 * @param aHashtable Contains String key and values.
	 * @return Number of attributes written.
	 */
	public static int writeAttributes(XmlSerializer aSerializer, String aNS, Hashtable aHashtable) throws IOException, IllegalArgumentException, IllegalStateException {

		int n  = aHashtable.size();
		if (n == 0) {
			return 0;
		}
		Enumeration e = aHashtable.keys();
		String nextKey;
		// Hashtable key order is unspecified, so attribute order in the output may vary. All keys
		// and values must be Strings.
		while (e.hasMoreElements()) {
			nextKey = (String) e.nextElement();
			aSerializer.attribute(aNS, nextKey, (String)aHashtable.get(nextKey));
		}
		return n;
	}

	/**
	 * Advances aParser until its current event is the given one.
	 *
	 * @param	aParser XML pull parser.
	 * @param	anEvent Event type to stop at.
	 */
	public static void skipUntilEvent(XmlPullParser aParser, int anEvent) throws IOException, XmlPullParserException {

		while (aParser.getEventType() != anEvent ) {
			aParser.next();
		}
	}
	/**
	 * Advances aParser until its current event is the given one on a tag with the given name.
	 */
	public static void skipUntilTag(XmlPullParser aParser, int anEventType, String aTag) throws IOException, XmlPullParserException {

		// getName is only called once the event type matches, so it is never asked of text events.
		while (aParser.getEventType() != anEventType || !aParser.getName().equals(aTag) ) {
			aParser.next();
		}
	}

}
