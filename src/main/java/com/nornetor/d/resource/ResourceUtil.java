/*
 * Static helpers for resource banks. They search an ObjectArray of CachedResource entries by path
 * or by held object, read and write Persistable records through a ResourceBank, pass change
 * callbacks to visitors and listeners, and group type codes. loadRecord takes bytes from the bank
 * and hands them to readRecord. saveRecord serializes first with serializeRecord, then stores the
 * bytes in an opened slot. A record written with a nonzero mode starts with that mode as a 4-byte
 * int, and the rest is keyed. readRecord expects that layout whenever its mode argument is
 * nonzero.
 */
package com.nornetor.d.resource;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bitpack.BitUtil;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.d.log.Logger;
import com.nornetor.engine.persist.Persistable;
import com.nornetor.d.resource.path.PathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ResourceUtil {

	/**
	 * Always returns 0 after logging the call as unimplemented; the argument is never read.
	 */
	public static int getResourceType(String itemType) {
		Logger.unimplemented("ResourceUtil", "getResourceTypeFromString");
		return 0;
	}

	/**
	 * Walks the slots in order and counts the non-null ones, stopping once it has seen as many as
	 * getNonNullCount reports, so null slots at the end are never visited. Returns the first slot
	 * whose name passes PathUtil.matchesPath with the given flags, or -1. For example, slots
	 * [null, A, B] with a count of 2 make i run from 0 to 2.
	 */
	public static int indexOfEntry(ObjectArray array, String location, int flags) {
		int check = array.getNonNullCount();
		if (check > 0) {
			Object[] values = array.getArray();
			int count = 0;
			for (int i = 0; count < check; i++) {
				CachedResource resource = (CachedResource) values[i];
				if (resource != null) {
					if (PathUtil.matchesPath(resource.name, location, flags)) {
						return i;
					}
					count++;
				}
			}
		}
		return -1;
	}

	/**
	 * Same bounded scan as indexOfEntry, but it compares the held object by reference identity
	 * rather than with equals.
	 */
	public static int indexOfTarget(ObjectArray array, Object item) {
		int check = array.getNonNullCount();
		if (check > 0) {
			Object[] values = array.getArray();
			int count = 0;
			for (int i = 0; count < check; i++) {
				CachedResource resource = (CachedResource) values[i];
				if (resource != null) {
					if (resource.object == item) {
						return i;
					}
					count++;
				}
			}
		}
		return -1;
	}

	/**
	 * Opens the entry with mode 9 and takes its object; a null result gives false without touching
	 * the codec.
	 */
	public static boolean loadRecord(Persistable codec, ResourceBank store, String path, int type, int obfuscation, String salt) {
		byte[] content = (byte[]) store.takeObject(store.load(path, type, 9));
		if (content != null) {
			return readRecord(codec, obfuscation, salt, content);
		}
		return false;
	}

	/**
	 * Returns false on any exception, whether thrown for a bad type word or by the codec, so a
	 * caller can't tell the causes apart and the codec may be left partly filled.
	 */
	public static boolean readRecord(Persistable output, int obfuscation, String salt, byte[] data) {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		boolean result = false;
		try {
			if (obfuscation != 0) {
				int type = dis.readInt();
				// A type word rejected by BitUtil.isZeroOrOne aborts the read through the logged
				// IOException.
				if (!BitUtil.isZeroOrOne(type)) {
					Logger.throwIOException("ResourceUtil", "readRecord", "Invalid obfuscation type: " + type);
				}
				// The key is applied in place from offset 4. ByteArrayInputStream reads this same
				// array, so every read after the type word sees the changed body; this step must
				// therefore follow readInt and come before readState.
				BitUtil.applyKey(data, 4, data.length - 4, type, salt);
			}
			output.readState(dis);
			result = true;
		} catch (Exception e) {
		} finally {
			try {
				dis.close();
				bis.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	public static boolean saveRecord(Persistable codec, ResourceBank store, String path, int type, int obfuscation, String salt) {
		// A slot of -1 means the path could not be opened, and nothing is written; nor is it when
		// the codec fails.
		int slot = store.load(path, type, 0);
		// Serialization runs before the slot is checked, so the codec is written even when the
		// path failed to open.
		byte[] data = serializeRecord(codec, obfuscation, salt);
		boolean result = true;
		if (slot != -1 && data != null) {
			store.setObjectWithFlags(slot, data, 10);
			store.unloadObject(slot, true);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns null if writeState throws. With a nonzero mode the layout is the 4-byte mode, then
	 * the state, with the key applied to everything after the first four bytes. For example, 10
	 * bytes of state with mode 1 give 14 bytes, and bytes 4 to 13 are keyed.
	 */
	public static byte[] serializeRecord(Persistable input, int obfuscation, String salt) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		byte[] result = null;
		try {
			if (obfuscation != 0) {
				dos.writeInt(obfuscation);
			}
			input.writeState(dos);
			result = bos.toByteArray();
			if (obfuscation != 0) {
				// the leading type word stays readable
				BitUtil.xorWithKey(result, 4, result.length - 4, obfuscation, salt);
			}
		} catch (IOException e) {
		} finally {
			try {
				dos.close();
				bos.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * A null handler is ignored.
	 */
	public static final void notifyHandler(ResourceBankVisitor handler, ResourceBank store, AppScreen screen) {
		if (handler != null) {
			handler.visit(store, screen);
		}
	}

	/**
	 * A null listener is ignored.
	 */
	public static final void runHandler(ResourceBank store, ResourceBankListener listener) {
		if (listener != null) {
			listener.onBankChanged(store);
		}
	}

	/**
	 * Calls visit only on elements that are ResourceBankVisitor; other objects and nulls fail the
	 * instanceof test and are skipped.
	 */
	public static final void notifyEach(ResourceBank store, ObjectArray listeners, AppScreen screen) {
		int count = listeners.getSize();
		for (int i = 0; i < count; i++) {
			Object next = listeners.elementAt(i);
			if (next instanceof ResourceBankVisitor) {
				((ResourceBankVisitor) next).visit(store, screen);
			}
		}
	}

	/**
	 * Calls only the elements that are ResourceBankListener; nulls and other objects are skipped.
	 */
	public static final void runEach(ResourceBank store, ObjectArray listeners) {
		int count = listeners.getSize();
		for (int i = 0; i < count; i++) {
			Object next = listeners.elementAt(i);
			if (next instanceof ResourceBankListener) {
				((ResourceBankListener) next).onBankChanged(store);
			}
		}
	}

	/**
	 * Maps codes 1, 3, 4, 5, 7, 9, 13, 14 and 15 to group 1 and every other code to group 0. For
	 * example, 5 gives 1 and 6 gives 0. LocalizedStrings.load uses the result to pick the bank's
	 * loader.
	 */
	public static int classifyType(int type) {
		switch (type) {
		case 1:
		case 3:
		case 4:
		case 5:
		case 7:
		case 9:
		case 13:
		case 14:
		case 15:
			return 1;
		}
		return 0;
	}
}
