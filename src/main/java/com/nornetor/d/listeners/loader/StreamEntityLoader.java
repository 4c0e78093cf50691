package com.nornetor.d.listeners.loader;

import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.resource.ResourceBank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper base class for loaders that read and write through streams
 */
public abstract class StreamEntityLoader extends EntityLoader
{
	public StreamEntityLoader(ResourceBank bank, int type, String[] has, ArrayFactory resolver)
	{
		super(bank, type, has, resolver);
	}


	/**
	 * Wraps the input array in a stream before delegating to the subtype implementation
	 */
	@Override
	protected final int decodeInto(byte[] data, int offset, ObjectArray buffer) throws IOException
	{
		// The stream runs from offset to the end of data, so decode's count does not limit it.
		ByteArrayInputStream is = null;
		try
		{
			is = new ByteArrayInputStream(data, offset, data.length - offset);
			readFrom(is, buffer);
			// A size of 0 makes decode return null.
			return buffer.getSize();
		}
		finally
		{
			if (is != null)
				is.close();
		}
	}
	
	
	@Override
	protected final byte[] encodeBody(int type, Object source) throws IOException
	{
		ByteArrayOutputStream os = null;
		try
		{
			os = new ByteArrayOutputStream();
			writeTo(os, type, source);
			// Empty output yields null rather than a zero-length array.
			return os.size() > 0? os.toByteArray(): null;
		}
		finally
		{
			if (os != null)
				os.close();
		}
	}


	/**
	 * Reads entities from the stream into the buffer.
	 */
	protected abstract void readFrom(InputStream is, ObjectArray buffer) throws IOException;

	/**
	 * Writes nothing by default, so encodeBody returns null.
	 */
	protected void writeTo(OutputStream os, int type, Object source) throws IOException
	{
		
	}
}
