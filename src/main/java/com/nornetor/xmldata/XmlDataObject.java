/*
 * Fills Node state from XML pull-parser attributes. readAttributes passes each attribute to
 * applyAttribute, which handles fixed names and otherwise matches the name against the flag specs
 * in items, parsing the value into bits for that word. readChildren builds one object per sibling
 * item tag through a Supplier and numbers each one by its list position. ensureWords must run, and
 * setItem must fill the specs, before flag attributes can be matched.
 */
package com.nornetor.xmldata;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagSpec;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.listeners.Supplier;
import com.nornetor.d.node.Node;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.NameSearch;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDataObject extends Node{
	
	private int index;
	private FlagSpec[] items;
	private String comment;
	private String version;
	
	public XmlDataObject() {
		super(0);
	}
	
	public void setIndex(int anIndex) {
		index = anIndex;
	}
	
	public final int getIndex() {
		return index;
	}

	/*
	 * @see com.nornetor.d.flags.FlagArray#ensureWords(int)
	 */
	@Override
	public void ensureWords(int aCount) {
		super.ensureWords(aCount);
		// Each call replaces items with a new, empty array, so all specs must be set again through
		// setItem.
		items = new FlagSpec[aCount];
	}

	protected void setItem(int anIndex, FlagSpec aFlag) {
		items[anIndex] = aFlag;
	}

	public void readAttributes(XmlPullParser aParser, Object aContext) throws XmlPullParserException, IOException {
		
		int n = aParser.getAttributeCount();
		String nextAttrib;
		for (int i = 0; i < n; i++) {
			 nextAttrib = aParser.getAttributeName(i);
			 // One unknown attribute aborts the read, but the attributes before it stay applied.
			 if(!applyAttribute(nextAttrib, aParser.getAttributeValue(i))) {
			 		throw new IllegalArgumentException(
					"XmlDataObject.read(): Invalid attribute in XML: " + nextAttrib);
			 }
			 
		}
	}



	protected boolean applyAttribute(String aName, String aValue) {

		if (aName.equals("label")) {
			setLabel(aValue);
		}else if (aName.equals("intID")) {
			// "intID" is packed from four-character-code text. "intIDNum" sets the kind directly
			// from a decimal number.
			setKind(parseIntId(aValue));
		}else if (aName.equals("intIDNum")) {
			setKind(Integer.parseInt(aValue));
		}else if (aName.equals("type")) {
			// The base parseType and parseSubType always throw, so only subclasses that override
			// them accept these attributes.
			setX(parseType(aValue));
		}else if (aName.equals("subType")) {
			setY(parseSubType(aValue));
		}else if (aName.compareTo("comment") == 0) {
			comment = aValue;	
		}else if (aName.equals("version")) {
			version = aValue;
		}else {
			int index = indexOfItem(aName);
			if (index == -1) {
				return false;
			}
			// The parsed bits from a comma-separated value are added at the word whose index
			// matches the spec's position in items.
			addFlagsAt(index, parseValues(aValue, index));
		}
		return true;
	}

	public static String stripTrailingDigits(String aFourCc) {

		// Scans back past the digits at the end: "abc12" gives "abc". An empty or all-digit string
		// gives "".
		int i = aFourCc.length() - 1;
		for (; i >= 0; i--) {
			if (!Character.isDigit(aFourCc.charAt(i))) {
				break;
			}
		}
		if (i < 0) {
			return "";
		}
		return aFourCc.substring(0, i + 1);
	}

	public static int parseSuffixNumber(String aString, String aPrefix) {

		int prefixLength = aPrefix.length();
		// Only the prefix length counts: ("item12", "item") gives 12. A non-numeric rest throws
		// NumberFormatException.
		return Integer.parseInt(aString.substring(prefixLength));

	}

	public int parseIntId(String aString) {
		return FourCc.packFourCc(aString);
	}

	public int parseType(String aString) throws IllegalArgumentException {
		throw new IllegalArgumentException(
				"XmlDataObject.parseType(): Invalid value: " + aString);
	}

	public int parseSubType(String aString) throws IllegalArgumentException {

		throw new IllegalArgumentException(
				"XmlDataObject.parseSubType(): Invalid value: " + aString);
	}

	private int indexOfItem(String aName) {

		if (items == null) {
			return -1;
		}
		
		return NameSearch.indexOfName(items, aName, 0);
	}

	protected int parseValues(String aValue, int anIndex) {
		FlagSpec item = items[anIndex];
		return FlagUtils.parseFlags(aValue, ',', item.getFlagNames(), item
				.getFlagValues());
	}
	
	@Override
	protected int defaultWordCount() {
		return 2;
	}
	
	public void onCollected(ObjectArray anArray) throws IllegalArgumentException {
		
	}

	/**
	 * Flag bits work as follows: 1 calls refreshKind, 2 steps each item to its end tag, 4 skips to
	 * the first start tag when there is no group name, and 8 shows each item the list before it is
	 * added. Reading stops at the first end tag.
	 */
	public static ObjectArray readChildren(XmlPullParser aParser, Supplier aFactory, String aGroupName, String anItemName, Object aContext, int aCount, int flags) 
		throws XmlPullParserException, IOException {
		
		ObjectArray result = new ObjectArray(aCount, aCount);
		
		boolean addDatas = FlagUtils.hasAllFlags(flags, 1);
		boolean collect = FlagUtils.hasAllFlags(flags, 8);
		boolean parseEnd = FlagUtils.hasAllFlags(flags, 2);
		
		if (aGroupName != null) {
			aParser.nextTag();
			aParser.require(XmlPullParser.START_TAG, null, aGroupName);
		}else if(FlagUtils.hasAllFlags(flags, 4) ) {
			while(aParser.nextTag() != XmlPullParser.START_TAG) {
				
			}
		}
		while (aParser.nextTag() != XmlPullParser.END_TAG) {
			
			aParser.require(XmlPullParser.START_TAG, null, anItemName);
			
			XmlDataObject nextData = (XmlDataObject) aFactory.get();
			nextData.readAttributes(aParser, aContext);
			if (addDatas) {
				nextData.refreshKind();
			}
			if (collect) {
				nextData.onCollected(result);
			}
			
			nextData.setIndex(result.getSize());
			result.add(nextData);	
			// Without bit 2 the parser stays on the item's start tag, so the check below passes
			// only if readAttributes has moved it.
			if (parseEnd) {
				aParser.nextTag();
			}
			
			aParser.require(XmlPullParser.END_TAG, null, anItemName);
		}
		
		return result;
	}


}
