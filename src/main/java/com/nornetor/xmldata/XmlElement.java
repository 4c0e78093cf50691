package com.nornetor.xmldata;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.log.Logger;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base class for XML-serializable objects that are not Nodes.
 * 
 *
 */
public abstract class XmlElement implements com.nornetor.d.listeners.Disposable {

	public XmlElement() {
		super();
	}

	/**
	 * @see com.nornetor.d.listeners.Disposable
	 */
	@Override
	public void dispose() {
		parent = null;
	}

	public void setParent(XmlElement aParent) {
		parent = aParent;
	}

	/**
	 * Walks sibling events from the current one. Flag 1 collects every non-null element into an
	 * Object[]. Otherwise the first non-null element is returned. Flag 2 reads a single tag and
	 * leaves the parser inside it. Returns null when nothing was read.
	 */
	protected final Object readElements(XmlPullParser aParser, XmlElement aParent, String[] anAllowedTags, int someFlags, Object aContext)
	throws IOException, XmlPullParserException {

		ObjectArray elements = null;

		boolean stop = false;
		
		
		int event = aParser.getEventType();
		while (!stop) {
			switch (event) {
			case XmlPullParser.START_TAG:

				if (anAllowedTags != null) { //Stop if next tag not in allowed list
					String nextTag = aParser.getName();
					// A tag outside the allowed list ends the loop unconsumed and is left for the
					// caller.
					if (ArrayUtils.indexOfEquals(anAllowedTags, nextTag) == -1) {
						stop = true;
						continue;
					}
				}

				if ((someFlags & 2) != 0) { // Read this tag only and stay inside it
					// stop is set before reading, so the loop exits right after this one tag.
					stop = true;
				}
				Object nextElement = readTagElement(aParser, aContext,
						stop);
				if (nextElement != null) {
					if (nextElement instanceof XmlElement) { 
						((XmlElement) nextElement).setParent(aParent);
					}


					if ((someFlags & 1) != 0) {
						if (elements == null) {
							elements = new ObjectArray(8,8);	
						}
						elements.add(nextElement);
					}else {
						return nextElement;
					}
				}

				// readTagElement has already moved the parser, so the current event is used
				// instead of calling next().
				event = aParser.getEventType();
				continue;
			// The enclosing end tag or the document end finishes the walk without being consumed.
			case XmlPullParser.END_TAG:
			case XmlPullParser.END_DOCUMENT:
				stop = true;
				continue;
			default:
				//Continue
			}

			event = aParser.next();
		}

		if (elements == null) {
			return null;
		}

		Object[] result = new Object[elements.getSize()];
		elements.copyInto(result);
		return result;
	}

	/**
	 * Returns the nested elements as an Object[] array
	 * @param anOptionalName Optional name of tag to accept.
	 * 
	 * @see XmlPullParser
	 */
	protected final Object[] readObjectArray(XmlPullParser aParser, XmlElement aParent, String anOptionalName, Object aCtxt)
	throws IOException, XmlPullParserException {
		return (Object[])readElements(aParser, aParent,
				anOptionalName == null ? null : new String[] {anOptionalName},
				1, aCtxt);
	}
	
	
	/**
	 * All subclasses need to implement this.
	 */
	protected abstract Object readNamedElement(XmlPullParser aParser,String aTag, Object aCtxt)
	throws IOException, XmlPullParserException;

	/**
	 * Returns the nested elements as an Object[] array
	 * @param anOptionalName Optional name of tag to accept.
	 * 
	 * @see XmlPullParser
	 */
	protected final Object[] readObjectArray(XmlPullParser aParser, XmlElement aParent, String anOptionalName)
	throws IOException, XmlPullParserException {
		return readObjectArray(aParser, aParent, anOptionalName, null);
	}


	protected final Object readElements(
			XmlPullParser aParser, XmlElement aParent, String anOptionalName, int someFlags, Object aCtxt) 
	throws IOException, XmlPullParserException {

		return readElements(aParser, aParent, 
				anOptionalName == null  ? null : new String[] {anOptionalName},
						someFlags, aCtxt);
	}


	protected final Object readElement(
			XmlPullParser aParser, XmlElement aParent, String aName)
	throws IOException, XmlPullParserException {
		return readElements(aParser, aParent, aName, 0, null);
	}


	/**
	 * With contentInTag set, the parser stays where readNamedElement left it. Otherwise it skips
	 * to the first end tag with this name and steps one event past it.
	 */
	private final Object readTagElement(XmlPullParser aParser, Object aContext, boolean contentInTag)
	throws IOException, XmlPullParserException {

		XmlUtil.skipUntilEvent(aParser, XmlPullParser.START_TAG);

		String name = aParser.getName();
		Object result = readNamedElement(aParser, name, aContext);
		if (contentInTag) { // Do nothing (keep current tag)
			return result;
		}
		XmlUtil.skipUntilTag(aParser, XmlPullParser.END_TAG, name);
		aParser.next();
		return result;
	}

	/**
	 * 
	 * @param aParent Should be 'this'
	 * @param aName The tag name.
	 * @param aDefault The default value to return if XML does not have that tag.
	 */
	protected final int readInt(XmlPullParser aParser, XmlElement aParent, String aName, int aDefault) 
	throws IOException, XmlPullParserException {
		Object elem = readElement(aParser, aParent, aName);
		if (elem == null) {
			return aDefault;
		}
		// The element read for aName must be an Integer. Otherwise the cast throws
		// ClassCastException.
		return ((Integer) elem).intValue();
	}

	protected final float readFloat(XmlPullParser aParser, XmlElement aParent, String aName, float aDefault) 
	throws IOException, XmlPullParserException {
		Object elem = readElement(aParser, aParent, aName);
		if (elem == null) {
			return aDefault;
		}
		return ((Float) elem).floatValue();
	}


	XmlElement parent;

	public void writeXml(XmlSerializer s)
	throws IOException, IllegalArgumentException, IllegalStateException {
		Logger.failIllegalState("XmlElement", "serialize", "Base implementation cannot be called!");
	}

	public static void writeList(XmlSerializer s, ObjectArray aColor)
	throws IOException, IllegalArgumentException, IllegalStateException {

		int n = aColor.getSize();
		for (int i = 0; i < n; i++) {
			// Every entry must be an XmlElement, or the cast throws ClassCastException.
			XmlElement.class.cast(aColor.elementAt(i)).writeXml(s);
		}
	}
}
