package com.nornetor.xmldata;

/**
 * XML string constants for importers and exporters.
 *
 */
public class XmlConstants {

	/**
	 * File name extensions for XML import and export, without the leading dot.
	 */
	public static final String[] EXTENSIONS = new String[]{"xml"};
}
