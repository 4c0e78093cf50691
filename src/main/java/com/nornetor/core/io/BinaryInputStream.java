package com.nornetor.core.io;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads binary data in little-endian byte order, the order of RIFF files such as WAV sounds.
 * Strings are read one byte per char.
 */
public class BinaryInputStream extends FilterInputStream implements DataInput
{
	public BinaryInputStream(InputStream in)
	{
		super(in);
	}

	@Override
	public void readFully(byte[] b) throws IOException
	{
		readFully(b, 0, b.length);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException
	{
		int n = 0;
		while (n < len)
		{
			int count = in.read(b, off + n, len - n);
			if (count < 0)
				throw new EOFException();
			n += count;
		}
	}

	@Override
	public int skipBytes(int n) throws IOException
	{
		int total = 0;
		while (total < n)
		{
			int skipped = (int) in.skip(n - total);
			if (skipped <= 0)
			{
				// skip may stop early; a read tells whether the stream has ended
				if (in.read() < 0)
					break;
				skipped = 1;
			}
			total += skipped;
		}
		return total;
	}

	@Override
	public boolean readBoolean() throws IOException
	{
		return readUnsignedByte() != 0;
	}

	@Override
	public byte readByte() throws IOException
	{
		return (byte) readUnsignedByte();
	}

	@Override
	public int readUnsignedByte() throws IOException
	{
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	@Override
	public short readShort() throws IOException
	{
		return (short) readUnsignedShort();
	}

	@Override
	public int readUnsignedShort() throws IOException
	{
		int b0 = readUnsignedByte();
		int b1 = readUnsignedByte();
		return b0 | (b1 << 8);
	}

	@Override
	public char readChar() throws IOException
	{
		return (char) readUnsignedShort();
	}

	@Override
	public int readInt() throws IOException
	{
		int b0 = readUnsignedByte();
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		int b3 = readUnsignedByte();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	@Override
	public long readLong() throws IOException
	{
		long low = readInt() & 0xFFFFFFFFL;
		long high = readInt() & 0xFFFFFFFFL;
		return low | (high << 32);
	}

	@Override
	public float readFloat() throws IOException
	{
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException
	{
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Reads up to a line feed, dropping a carriage return before it; null at the end of the
	 * stream.
	 */
	@Override
	public String readLine() throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c = in.read();
		if (c < 0)
			return null;
		while (c >= 0 && c != '\n')
		{
			if (c != '\r')
				line.append((char) c);
			c = in.read();
		}
		return line.toString();
	}

	/**
	 * A little-endian length of two bytes, then that many bytes of UTF-8.
	 */
	@Override
	public String readUTF() throws IOException
	{
		byte[] bytes = new byte[readUnsignedShort()];
		readFully(bytes);
		return new String(bytes, "UTF-8");
	}
}
