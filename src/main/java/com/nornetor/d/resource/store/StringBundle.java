/*
 * Holds one parsed string table: parallel arrays of key hashes, entry types and offsets into a
 * UTF-8 string block, plus the raw bytes for saving. findEntry searches by hash and falls back to
 * the parent bundle that LocalizedStrings.loadBundle links when the hash is absent here.
 */
package com.nornetor.d.resource.store;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.node.Node;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class StringBundle extends Node {

	private int[] keyHashes;
	private int[] entryOffsets;
	private byte[] entryTypes;
	private byte[] stringData;
	private StringBundle parent;
	private final String key;
	private final String language;
	private byte[] rawData;

	public StringBundle(String key, String language, byte[] data) {
		super(1800);
		this.key = key;
		this.language = language;
		parseData(data);
		this.rawData = data;
	}

	public void setParent(StringBundle value) {
		parent = value;
	}

	/**
	 * Entry i runs from its offset to the next entry's offset, or to the end of the block for the
	 * last entry, so offsets must ascend in entry order.
	 */
	private String readString(int offset) {
		int offsets0 = entryOffsets[offset];
		int offsets1 = offset < (entryOffsets.length - 1) ? entryOffsets[offset + 1] : stringData.length;
		String result = null;
		try {
			result = new String(stringData, offsets0, offsets1 - offsets0, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * A hash found here with a type other than 1 gives null without asking the parent.
	 */
	Entry findEntry(int stringHash) {
		int index = ArrayUtils.indexOf(keyHashes, stringHash);
		if (index == -1) {
			if (parent != null) {
				return parent.findEntry(stringHash);
			}
		} else if (entryTypes[index] == 1) {
			return new Entry(readString(index), language);
		}
		return null;
	}

	protected void parseData(byte[] value) {
		ByteArrayInputStream bis = new ByteArrayInputStream(value);
		DataInputStream dis = new DataInputStream(bis);

		try {
			// header word, not used
			dis.readInt();
			// Strings start at the second int plus the 8 header bytes. The count leaves out one
			// 8-byte slot: for example, 24 gives a string start of 32 and 24 / 8 - 1 = 2 entries.
			int offsetToStrings = dis.readInt() + 8;
			int stringCount = (value.length - offsetToStrings);
			int dataCount = (offsetToStrings - 8) / 8 - 1;
			int[] keyHashes = new int[dataCount];
			int[] entryOffsets = new int[dataCount];
			byte[] entryTypes = new byte[dataCount];
			int packedValues;
			// each entry holds a key hash and the type in the top byte over a 24-bit offset
			for (int i = 0; i < dataCount; i++) {
				keyHashes[i] = dis.readInt();
				packedValues = dis.readInt();
				entryTypes[i] = (byte) (packedValues >> 24);
				// Stored offsets count from the start of the data and are made relative to the
				// string block.
				entryOffsets[i] = (packedValues & 0xFFFFFF) - offsetToStrings;
			}
			byte[] stringData = new byte[stringCount];
			System.arraycopy(value, offsetToStrings, stringData, 0, stringCount);
			this.keyHashes = keyHashes;
			this.entryTypes = entryTypes;
			this.entryOffsets = entryOffsets;
			this.stringData = stringData;
		} catch (IOException e) {
			// On a read failure the bundle is left empty, so every lookup falls through to the
			// parent.
			this.keyHashes = new int[0];
			this.entryTypes = new byte[0];
			this.entryOffsets = new int[0];
			this.stringData = new byte[0];
		}
	}

	protected byte[] getRawData() {
		return rawData;
	}

	/**
	 * Pairs the found text with the bundle's language, which getName compares by length and by
	 * equality.
	 */
	class Entry {
		final String text;
		final String locale;

		public Entry(String text, String locale) {
			this.text = text;
			this.locale = locale;
		}
	}
}
