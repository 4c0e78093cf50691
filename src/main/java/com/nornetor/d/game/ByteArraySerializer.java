package com.nornetor.d.game;

import com.nornetor.d.resource.ArrayResourceLoader;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceMeta;
import com.nornetor.d.resource.path.PathUtil;

/**
 * Loads and saves games stored as byte arrays
 */
public class ByteArraySerializer extends ArrayResourceLoader {

	private static final String[] KINDS = { "gm" };
	private final GameFactory blobFactory;

	public ByteArraySerializer(ResourceBank rm, GameFactory game) {
		super(rm, KINDS, 3);
		blobFactory = game;
	}

	@Override
	protected Object transformLoad(Object o, CachedResource cv) {
		byte[] p = (byte[]) o;
		// Null bytes give null, and no blob is made or updated.
		if (p==null) return null;

		Object q;
		// The name and the cached object are read under the resource's lock, so both come from the
		// same state.
		synchronized (cv) {
		String name = cv.getName();
		String dir = PathUtil.getParentDir(name);

		q = decodeInto(dir, 17, p, cv.getObject(), 0);
		}
		return q;
	}

	protected Object decodeInto(String dir, int kind, byte[] p, Object q, int level) {
		SaveGame blob = (SaveGame) q;

		// With no cached object, a fresh blob is built from the bytes. Otherwise a blob built
		// from the bytes is merged into the cached blob.
		if (q == null) {
			blob = newBlob(p, level);
		} else {
			SaveGame b2 = newBlob(p, level);
			blob.onChanged(b2);
		}

		return blob;
	}

	@Override
	protected Object transformSave(int kind, Object o) {
		SaveGame blob = (SaveGame) o;
		return blob.toBytes();
	}


	@Override
	public final void onLoadEvent(CachedResource cr, int kind, Object ob) {
		switch (kind) {
		case 3:
		{
			ResourceMeta inst = (ResourceMeta) ob;
			byte[] par = (byte[]) inst.getFirst();
			// Both payloads are decoded at level 0. The second is merged into the
			// first, whose bytes are stored as the extra.
			SaveGame new1 = newBlob(par, 0);

			byte[] payload = (byte[]) inst.getSecond();
			SaveGame k = newBlob(payload, 0);

			new1.onChanged(k);
			inst.setExtra(new1.toBytes());
		}
		break;
		default:
			super.onLoadEvent(cr, kind, ob);
		break;
		}
	}

	private SaveGame newBlob(byte[] p, int level) {

		SaveGame new1 = blobFactory.createGame(level);
		// With null bytes, the factory's new game is returned without being restored.
		if (p!=null) new1.restoreBytes(p);

		return new1;
	}

	@Override
	public boolean supportsType(int kind) {
		// Only kind 17 is accepted, the same kind that transformLoad passes to decodeInto.
		return kind == 17;
	}

}
