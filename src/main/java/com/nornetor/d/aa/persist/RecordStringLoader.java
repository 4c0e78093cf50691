/*
 * Stores and restores the single "recstr" field for file type 11 only. On save, transformSave
 * builds a two-entry ByteArrayList: a header from createHeader, then the value bytes. On load,
 * transformLoad parses the stored bytes the same way and returns entry 1, which is the value. It
 * returns null when the input is null or has no entry past the header.
 */
package com.nornetor.d.aa.persist;

import com.nornetor.bitpack.ByteArrayList;
import com.nornetor.d.log.Logger;
import com.nornetor.d.resource.ArrayResourceLoader;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.ResourceBank;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RecordStringLoader extends ArrayResourceLoader {
	private static final String[] FIELD_NAMES = new String[] {"recstr"};

	public RecordStringLoader(ResourceBank bank) {
		super(bank, FIELD_NAMES, 3);
	}
	
	@Override
	protected Object transformLoad(Object value, CachedResource res) {
		byte[] rec = (byte[]) value;
		if (rec != null) {
			ByteArrayList lst = new ByteArrayList(rec);
			// A list with fewer than two entries holds only a header or nothing, so there is no
			// value to return and the result is null.
			if (lst.size() > 1) {
				return lst.getBytes(1);
			}
		}
		return null;
	}
	
	@Override
	protected Object transformSave(int which, Object value) {
		byte[] clone = (byte[]) value;
		byte[] header = createHeader();
		// The header goes first and the value second, so the value ends up at index 1, which is
		// where transformLoad reads it back.
		ByteArrayList lst = new ByteArrayList();
		lst.addBytes(header);
		lst.addBytes(clone);
		return lst.toBytes();
	}
	
	private byte[] createHeader() {
		byte[] data = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
	        // The header is a UTF string, an int and the save time in milliseconds, written in
	        // that order.
	        dos.writeUTF("");
	        dos.writeInt(0);
	        dos.writeLong(System.currentTimeMillis()); //current time
			data = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e){
			// If writing fails, the exception is logged and data stays null, so a null header is
			// handed to addBytes.
			Logger.logException("PersistentDataLoader", "createHeaderBlock", e);			
		}
		return data;
	}
	
	@Override
	public boolean supportsType(int fileType) {
		return (fileType == 11);
	}
}
