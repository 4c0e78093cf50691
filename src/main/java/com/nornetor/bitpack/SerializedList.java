/*
 * Keeps a list of objects and serializes it to a byte array. The layout is a big-endian header
 * holding the entry count and one offset per entry, then for each entry a 4-byte size followed by
 * a body the subclass writes. load parses the same layout, reading bodies in sequence after the
 * header. Subclasses set entry sizes and body formats through entrySize, writeEntry and readEntry;
 * a size of 0 means no body and loads as null.
 */
package com.nornetor.bitpack;

import com.nornetor.arrays.ObjectArray;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SerializedList {

	private ObjectArray entries;
	
	public SerializedList() {
		this(4);
	}

	public SerializedList(int length) {
		entries = new ObjectArray(length, length);
	}

	public SerializedList(final byte[] source) {
		// load calls the subclass's readEntry before the subclass's own field initializers run.
		load(source);
	}

	public int size() {
		return entries.getSize();
	}
	
	public int add(Object obj) {
		entries.add(obj);
		return size() - 1;
	}
	
	public Object get(int index) {
		return entries.elementAt(index);
	}
	
	protected int headerSize() {
		// The header is one count int plus one offset int per entry, so 3 entries take 16 bytes.
		return (size() + 1) * 4;
	}

	public byte[] toBytes() {
		byte[] result = null;
		int n;
		int offset, size;
		int[] offsets;
		int count;
		
		count = size();
		offsets = new int[count];
		offset = headerSize();
		// Each offset points at the entry's size field: a 16-byte header followed by entries of 10
		// and 0 bytes gives 16, 30 and 34.
		for (n=0;n<count;n++) {
			offsets[n] = offset;
			size = entrySize(n);
			offset += 4 + size;
		}
		
		// If writing throws before toByteArray, the method returns null.
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(stream);
			
			dos.writeInt(count);
			for (n=0;n<count;n++) {
				dos.writeInt(offsets[n]);
			}
			
			for (n=0;n<count;n++) {
				// entrySize must return the same value it gave in the first pass, or the written
				// offsets will not match the data.
				size = entrySize(n);
				dos.writeInt(size);
				if (size > 0) writeEntry(n, dos);
			}
			
			result = stream.toByteArray();
			dos.close();
			stream.close();
		}
		catch (IOException ex) {
			ex.toString();
		}
		
		return result;
	}

	public void load(byte[] source) {
		int count, offset, n, size;
		int[] offsets;
		
		// On an IOException, such as a truncated source, loading stops and keeps the entries read
		// so far.
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(source);
			DataInputStream dis = new DataInputStream(stream);
			
			count = dis.readInt();
			offsets = new int[count];
			// Replaces any existing entries.
			entries = new ObjectArray(count, count);
			for (n=0;n<count;n++) {
				offsets[n] = dis.readInt();
			}
			
			for (n=0;n<count;n++) {
				size = dis.readInt();
				if (size == 0) {
					// A zero-size entry has no body to read and is stored as null.
					add(null);
				}
				else {
					add(readEntry(dis, size));
				}
			}
			
			dis.close();
			stream.close();
		}
		catch (IOException ex) {
			ex.toString();
		}
	}
	
	public abstract int entrySize(int index);
	protected abstract void writeEntry(int index, DataOutputStream os) throws IOException;
	protected abstract Object readEntry(DataInputStream dis, int size) throws IOException;

	
}
