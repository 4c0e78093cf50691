/*
 * Stream loader that reads by parsing XML with a pull parser and writes by serializing XML, both
 * in the encoding field, which is UTF-8 here. Subclasses implement parseXml to fill the result
 * buffer from the parser. They may override writeXml to emit content between the document start
 * and end that writeTo writes. Parser and serializer failures are rethrown as IOException with a
 * formatted message, so callers of decode and encode only ever see IOException from this layer.
 */
package com.nornetor.d.listeners.loader;

import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.log.Logger;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.xmldata.XmlConstants;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlEntityLoader extends StreamEntityLoader
{
	private String encoding = "UTF-8";


	public XmlEntityLoader(ResourceBank bank, int type, ArrayFactory resolver)
	{
		super(bank, type, XmlConstants.EXTENSIONS, resolver);
	}


	/**
	 * Parses the stream as XML in the loader's encoding.
	 */
	@Override
	protected void readFrom(InputStream is, ObjectArray buffer) throws IOException
	{
		XmlPullParser parser = XmlUtil.newPullParser();
		String s;
		try
		{
			parser.setInput(is, encoding);
			parseXml(parser, buffer);
			s = null;
		}
		catch (XmlPullParserException e)
		{
			// The line number is taken from the parser at the moment of failure, so it points to
			// where parsing stopped.
			s = Logger.format("EntityLoaderXml", "loadObjects", "Fatal error in XML at line " + parser.getLineNumber() + "\n" + e.getMessage());
		}

		if (s != null)
			throw new IOException(s);
	}


	@Override
	protected void writeTo(OutputStream os, int headerType, Object o) throws IOException
	{
		String s;
		XmlSerializer ser = XmlUtil.newSerializer();
		try
		{
			String enc = getEncoding();
			ser.setOutput(os, enc);
			ser.startDocument(enc, Boolean.FALSE);
			ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			writeXml(ser, headerType, o);
			ser.endDocument();
			s = null;
		}
		catch (Exception e)
		{
			// Any exception from the serializer or from writeXml, including the unchecked ones
			// writeXml declares, becomes an IOException here.
			s = Logger.format("EntityLoaderXml", "saveObjects", "Fatal error writing XML!\n" + e.getMessage());
		}

		if (s != null)
			throw new IOException(s);
	}


	protected void writeXml(XmlSerializer ser, int headerType, Object o) throws IOException, IllegalArgumentException, IllegalStateException
	{
	}


	protected final String getEncoding()
	{
		return encoding;
	}

	protected abstract void parseXml(XmlPullParser parser, ObjectArray buffer) throws IOException, XmlPullParserException;
}
