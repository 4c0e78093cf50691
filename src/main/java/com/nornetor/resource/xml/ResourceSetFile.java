/*
 * Parses a UTF-8 XML document of set elements and writes its contents into a ResourceBank. parse
 * catches every exception, so it returns null whenever the document cannot be read. For each set,
 * writeTo registers the set's locale list under its private path. Then, for each locale, it stores
 * a StringBundle wrapping the bytes from ResourceSetData.toBinary under that set's per-locale
 * resource file path.
 */
package com.nornetor.resource.xml;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.store.ResourcePaths;
import com.nornetor.d.resource.store.StringBundle;
import com.nornetor.xmldata.XmlDataObject;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceSetFile extends XmlDataObject
{
//--constructor-----------------------------------------------------------------

	/** Creates a new instance using the given parser and data. */
	protected ResourceSetFile(XmlPullParser parser, byte[] b) throws XmlPullParserException, IOException {
		super();
		parser.setInput(new ByteArrayInputStream(b), "UTF-8");
		// Only the set elements are read here; everything below them is parsed in turn by the set,
		// resource and value classes.
		sets = ResourceSetData.parse(parser);
	}



//--static methods--------------------------------------------------------------

	/** parse the XML text and return a new ResourceSetFile if parsing succeeded. */
	public static ResourceSetFile parse(byte[] b) {
		XmlPullParser p = XmlUtil.newPullParser();
		ResourceSetFile f = null;
		try { f = new ResourceSetFile(p, b); } catch (Exception ignored) { }
		return f;
	}


//--getters---------------------------------------------------------------------

	public int getSetCount() {
		return sets == null ? 0 : sets.getSize();
	}

	/** Get the child set at the given index. */
	public final ResourceSetData getSet(int index) {
		return (ResourceSetData)sets.elementAt(index);
	}



//--public methods--------------------------------------------------------------

	public void writeTo(ResourceBank store) {
		int c = getSetCount();
		int i;

		for (i = 0; i < c; ++i) {
			ResourceSetData set = getSet(i);
			String name = set.getKey();
			int group;

			group = store.load(ResourcePaths.privatePath(name), 7, 0);	//flags=7
			store.setObjectWithFlags(group, set.getLocales(), 10);
			// Each handle from load is released right after its object is stored; the bundles
			// below follow the same load, set and release order.
			store.releaseHandle(group, true);

			String[] locales = set.getLocales();
			int j;

			// The set's collectLocales always returns an array, possibly empty, in which case no
			// bundle is written for that set.
			for (j = 0; j < locales.length; ++j) {
				String locale = locales[j];
				byte[] b;
				if ((b = set.toBinary(locale)) != null) {
					StringBundle sb = new StringBundle(name, locale, b);
					int resId = store.load(ResourcePaths.resourceFile(name, locale), 6, 0);
					store.setObjectWithFlags(resId, sb, 10);
					store.releaseHandle(resId, true);
				}
			}
		}
	}

//--member data-----------------------------------------------------------------

	private ObjectArray sets;
}
