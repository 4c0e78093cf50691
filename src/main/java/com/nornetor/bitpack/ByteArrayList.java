/*
 * Stores byte arrays as SerializedList entries whose size is their length. A null entry has size
 * 0, so it is written without a body and reads back as null.
 */
package com.nornetor.bitpack;

import com.nornetor.core.io.StreamReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArrayList extends SerializedList {

	public ByteArrayList() {
		;
	}
	
	public ByteArrayList(final byte[] source) {
		super(source);
	}
	
	public int addBytes(byte[] value) {
		return add(value);
	}

	public byte[] getBytes(int index) {
		return (byte[]) get(index);
	}

	public int sizeOf(int index) {
		byte[] bytes;
		
		bytes = getBytes(index);
		if (bytes == null) return 0;
		return bytes.length; 
				
	}

	@Override
	public int entrySize(int index) {
		return sizeOf(index);
	}

	@Override
	protected void writeEntry(int index, DataOutputStream os) throws IOException {
		// toBytes calls this only for sizes above 0, so the entry is not null here.
		os.write(getBytes(index));		
	}

	@Override
	protected Object readEntry(DataInputStream dis, int size) throws IOException {
		byte[] result = new byte[size];
		// The body is read into a buffer of the length recorded in the stream.
		StreamReader.readFully(dis, result, size);
		return result;
	}

}
