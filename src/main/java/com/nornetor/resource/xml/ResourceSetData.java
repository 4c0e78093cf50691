/*
 * Models one set element: a named group of ResourceData entries, parsed in readAttributes, plus
 * the union of their locales. For one locale, toBinary packs every resource that has a value in
 * that locale into a single byte array made of a header, an entry table and a data area, and
 * ResourceSetFile stores one such array per locale.
 */
package com.nornetor.resource.xml;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.Supplier;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.resource.store.ResourcePaths;
import com.nornetor.xmldata.XmlDataObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Represents a set of Resources. There is one set per <set> element. */
public class ResourceSetData extends XmlDataObject {

//--static methods-------------------------------------------------------------

	/** Reads the sets from the given parser. */
	public static ObjectArray parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		return readChildren(parser, FACTORY, null, "set", null, 32, 12);
	}



//--getters---------------------------------------------------------------------

	/** Get the number of resources in this set. */
	public final int getResourceCount() {
		return values.getSize();
	}

	/** Get the item at the given index. */
	public final ResourceData getResource(int i) {
		return (ResourceData)values.elementAt(i);
	}

	/** Get the set name. */
	public final String getKey() {
		return name;
	}

	public final String[] getLocales() {
		return locales;
	}



//--overridden methods----------------------------------------------------------

	/** read the given attributes. */
	@Override
	public void readAttributes(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		super.readAttributes(parser, context);
		// The name is only assigned by applyAttribute for setname, so a set element without that
		// attribute is rejected here.
		if (name == null) {
			throw new IllegalArgumentException("ResourceSetXmlData(): 'setname' parameter not defined!");
		}

		values = ResourceData.parse(parser);
		parser.require(parser.END_TAG, null, "set");
		// Locales are gathered only after the resources are parsed, because collectLocales reads
		// values.
		locales = collectLocales();
	}


	@Override
	protected boolean applyAttribute(String name, String a_value) {
		boolean ok = super.applyAttribute(name, a_value);
		if (ok == false && name.compareTo("setname") == 0) {
			this.name = a_value;
			ok = true;
		}
		return ok;
	}




//--public methods--------------------------------------------------------------

	/** create a binary block with only the values for the
	 *  given locale ID.
	 */
	public byte[] toBinary(String localeId) {
		try {
			int count = getResourceCount();
			int c = 0;
			int i;
			for (i = 0; i < count; ++i) {
				// The first pass counts the resources that have a value for this locale; if there
				// are none, null is returned and nothing is written.
				if (getResource(i).indexOfItem(localeId) != null) ++c;
			}

			if (c > 0) {
				ByteArrayOutputStream a = new ByteArrayOutputStream();
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream da = new DataOutputStream(a);
				DataOutputStream db = new DataOutputStream(b);
				da.writeByte(71);
				da.writeByte(76);
				da.writeByte(79);
				da.writeByte(16);
				// The int after the four marker bytes is the size of the entry table: c entries
				// plus one terminator, 8 bytes each. Adding the 8 header bytes gives the start of
				// the data area, so entry offsets are absolute within the returned array. For
				// example, with c = 2 the int is 24 and the first data byte is at 32.
				int offset = (c + 1) * 8;
				da.writeInt(offset);
				offset += 8;

				byte[] utf = null;
				for (i = 0; i < count; ++i) {
					ResourceData r = getResource(i);
					ResourceValueData rv = r.indexOfItem(localeId);
					if (rv != null) {
						int type = r.getX();
						// Each entry points b.size() bytes past the data start, which is where
						// this resource's bytes are about to be appended.
						writeEntry(da, r.getKind(), type, offset + b.size());
						utf = null;
						// Type 1 appends the value as UTF-8 bytes; type 16 and any other type
						// append nothing, so the next entry gets the same offset.
						switch (type) {
							case 1:
								utf = rv.getValue().getBytes("UTF-8");
								break;
							case 16:
								utf = null;
								break;
						}
						if (utf != null) db.write(utf);
					}
				}
				// The terminating entry, id 0x80000000 with type 0, records the offset just past
				// the last data byte.
				writeEntry(da, 0x80000000, 0, offset + b.size());
				da.close();
				db.close();
				byte[] ar = a.toByteArray();
				byte[] br = b.toByteArray();
				byte[] arr = new byte[ar.length + br.length];
				System.arraycopy(ar, 0, arr, 0, ar.length);
				System.arraycopy(br, 0, arr, ar.length, br.length);
				return arr;
			}

		}
		catch (IOException e) {
		}
		// An IOException from the streams also ends in null.
		return null;
	}


	private void writeEntry(DataOutputStream da, int id, int type, int offset) throws IOException {
		da.writeInt(id);
		// Packs the type into the top 8 bits and the offset into the low 24, so an offset must
		// stay below 2^24 or it runs into the type bits.
		da.writeInt((type << 24) | offset);
	}




//--private methods-------------------------------------------------------------

	private String[] collectLocales() {
		ObjectArray ar = new ObjectArray(10, 10);
		int i;
		int c = getResourceCount();

		for (i = 0; i < c; ++i) {
			ResourceData r = getResource(i);
			String[] locales = r.getLocales();
			if (locales != null) {
				int j;
				for (j = 0; j < locales.length; ++j) {
					// Builds the union in order of first appearance, skipping locales already
					// taken from earlier resources.
					if (!StringUtils.contains(ar, locales[j])) ar.add(locales[j]);
				}
			}
		}

		String[] locales = new String[ar.getSize()];
		ar.copyInto(locales);
		ResourcePaths.moveEmptyToFront(locales);
		return locales;
	}


//--static (factory) data-------------------------------------------------------

	private static final Supplier FACTORY = new ResourceSetFactory();


//--member data-----------------------------------------------------------------

	private String name;
	private ObjectArray values;
	private String[] locales;
}
