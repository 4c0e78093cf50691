/*
 * Stores short arrays as SerializedList entries at two bytes per element, written big-endian by
 * DataOutputStream. Null and empty arrays both have size 0 and read back as null.
 */
package com.nornetor.bitpack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShortArrayList extends SerializedList {

	public int addShorts(short[] value) {
		return add(value);
	}

	public short[] getShorts(int index) {
		return (short[]) get(index);
	}

	public int countOf(int index) {
		short[] array;
		
		array = getShorts(index);
		if (array == null) return 0;
		return array.length; 
				
	}

	@Override
	public int entrySize(int index) {
		// A byte count, which toBytes uses for both the offsets and the size field.
		return countOf(index) * 2;
	}

	@Override
	protected void writeEntry(int index, DataOutputStream os) throws IOException {
		short[] source = getShorts(index);
		for (short s: source) {
			os.writeShort(s);
		}		
	}

	@Override
	protected Object readEntry(DataInputStream dis, int size) throws IOException {
		// size is in bytes, so 6 bytes give 3 shorts.
		int count = size / 2;
		short[] result = new short[count];
		for (int n=0;n<count;n++) {
			result[n] = dis.readShort();
		}
		return result;
	}

}
