package com.nornetor.core.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static helpers for reading whole streams and for writing and reading property tables.
 */
public abstract class StreamReader {

	// Value tags of the table format: count, then per entry the key, the tag and the value.
	private static final int TAG_STRING = 0, TAG_INT = 1, TAG_LONG = 2, TAG_FLOAT = 3, TAG_BOOLEAN = 4,
			TAG_INT_ARRAY = 5, TAG_FLOAT_ARRAY = 6;

	/**
	 * Reads until the end of the stream.
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Reads exactly length bytes into the start of data; a stream that ends before throws
	 * EOFException.
	 */
	public static void readFully(InputStream is, byte[] data, int length) throws IOException {
		int offset = 0;
		while (offset < length) {
			int n = is.read(data, offset, length - offset);
			if (n == -1) {
				throw new EOFException("StreamReader.readFully(): " + offset + " of " + length + " bytes");
			}
			offset += n;
		}
	}

	/**
	 * Writes a table of String keys whose values are String, Integer, Long, Float, Boolean, int[]
	 * or float[].
	 */
	public static void writeTable(DataOutput s, Hashtable table) throws IOException {
		s.writeInt(table.size());
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object value = table.get(key);
			s.writeUTF(key);
			if (value instanceof String) {
				s.writeByte(TAG_STRING);
				s.writeUTF((String) value);
			} else if (value instanceof Integer) {
				s.writeByte(TAG_INT);
				s.writeInt(((Integer) value).intValue());
			} else if (value instanceof Long) {
				s.writeByte(TAG_LONG);
				s.writeLong(((Long) value).longValue());
			} else if (value instanceof Float) {
				s.writeByte(TAG_FLOAT);
				s.writeFloat(((Float) value).floatValue());
			} else if (value instanceof Boolean) {
				s.writeByte(TAG_BOOLEAN);
				s.writeBoolean(((Boolean) value).booleanValue());
			} else if (value instanceof int[]) {
				int[] a = (int[]) value;
				s.writeByte(TAG_INT_ARRAY);
				s.writeInt(a.length);
				for (int i = 0; i < a.length; i++) {
					s.writeInt(a[i]);
				}
			} else if (value instanceof float[]) {
				float[] a = (float[]) value;
				s.writeByte(TAG_FLOAT_ARRAY);
				s.writeInt(a.length);
				for (int i = 0; i < a.length; i++) {
					s.writeFloat(a[i]);
				}
			} else {
				throw new IOException("StreamReader.writeTable(): Unsupported value for " + key + ": " + value);
			}
		}
	}

	/**
	 * Reads a table written by writeTable and puts its entries into table.
	 */
	public static void readTable(DataInput s, Hashtable table) throws IOException {
		for (int n = s.readInt(); n > 0; n--) {
			String key = s.readUTF();
			int tag = s.readByte();
			Object value;
			switch (tag) {
			case TAG_STRING:
				value = s.readUTF();
				break;
			case TAG_INT:
				value = Integer.valueOf(s.readInt());
				break;
			case TAG_LONG:
				value = Long.valueOf(s.readLong());
				break;
			case TAG_FLOAT:
				value = Float.valueOf(s.readFloat());
				break;
			case TAG_BOOLEAN:
				value = Boolean.valueOf(s.readBoolean());
				break;
			case TAG_INT_ARRAY: {
				int[] a = new int[s.readInt()];
				for (int i = 0; i < a.length; i++) {
					a[i] = s.readInt();
				}
				value = a;
				break;
			}
			case TAG_FLOAT_ARRAY: {
				float[] a = new float[s.readInt()];
				for (int i = 0; i < a.length; i++) {
					a[i] = s.readFloat();
				}
				value = a;
				break;
			}
			default:
				throw new IOException("StreamReader.readTable(): Unknown value tag " + tag + " for " + key);
			}
			table.put(key, value);
		}
	}
}
