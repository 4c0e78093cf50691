package com.nornetor.d.listeners.loader;

import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.DefaultArrayFactory;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.collections.Grid2D;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceCallback;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.d.resource.ResourceUtil;

import java.io.IOException;

/**
 * Delegates loading and saving of one resource type to the bank's loaders
 * and decodes the loaded bytes into entities.
 */
public abstract class EntityLoader implements ResourceCallback, ResourceLoader
{
	/**
	 * Stack of resources being decoded, so a subclass can reach the current one through
	 * acquireWriter during decodeInto.
	 */
	private Grid2D writerPool = new Grid2D(4, 4);
	/**
	 * Names of the resources being encoded or decoded
	 */
	private Grid2D namePool = new Grid2D(4, 4);
	private final String[] names;
	private final int typeId;
	private ObjectArray buffer;
	private ArrayFactory resolver;
	protected final ResourceBank bank;
	private boolean singleResult;

	public EntityLoader(ResourceBank bank, int type, String[] names, ArrayFactory resolver)
	{
		this.bank = bank;
		this.typeId = type;
		this.names = names;

		// A null resolver falls back to the default factory.
		if (resolver != null)
			this.resolver = resolver;
		else
			this.resolver = DefaultArrayFactory.getInstance();

		// One buffer is reused for every decode, so decode is not reentrant on the same loader.
		this.buffer = new ObjectArray(64, 64, this.resolver);
	}


	/**
	 * Delegate loading
	 */
	@Override
	public void load(CachedResource reader) throws IOException
	{
		// The loader for the reader's group type does the actual I/O. The callback is bound before
		// load so its result comes back through onLoadEvent.
		int readerType = ResourceUtil.classifyType(reader.getTargetGroup());
		ResourceLoader del = bank.getLoader(readerType);
		// bind this loader as callback for the result
		reader.setTargetGroup(readerType, this);
		del.load(reader);
	}


	@Override
	public void flush()
	{
		
	}

	@Override
	public void save(CachedResource tr, Object source) throws IOException
	{
		// Saves always go through loader 0, with the bytes produced by encode.
		ResourceLoader l = bank.getLoader(0);
		byte[] array = encode(tr.getTargetGroup(), tr.getName(), source);
		// bind this loader as callback for the result
		tr.setTargetGroup(0, this);
		// delegate
		l.save(tr, array);
	}


	/**
	 * Handle decoding here; code 0 carries data to decode, code 2 is passed on unchanged.
	 */
	@Override
	public void onLoadEvent(CachedResource tr, int code, Object data)
	{
		// Codes other than 0 and 2 are dropped without setting a result.
		if (code == 0)
		{
			if (data != null)
			{
				// Pushed before decode and popped in finally, so the stack stays balanced even
				// when decoding throws.
				writerPool.add(tr);
				try
				{
					byte[] d;
					// String data is turned into bytes with the platform default charset.
					if (data instanceof String)
						d = ((String)data).getBytes();
					else
						d = (byte[])data;

					// Decoding yields null when nothing was decoded, and null is then set as the
					// result.
					data = decode(typeId, tr.getName(), d, 0, d.length);
				}
				catch (Exception e)
				{
					// on failure the undecoded data is passed on
				}
				finally
				{
					writerPool.pop();
				}
			}

			tr.notifyEvent(0, data);
		}
		else if (code == 2)
			tr.notifyEvent(2, data);
	}


	public final Object decode(int type, String name, byte[] data, int offset, int count) throws IOException
	{
		// count is only bounds-checked here; decodeInto receives the offset but not the count.
		if (offset < 0 || offset + count > data.length)
			throw new IndexOutOfBoundsException();

		// The name stays on the stack for the duration of decodeInto, where popName can read it.
		namePool.add(name);
		int size;
		boolean decoded = false;
		try
		{
			size = decodeInto(data, offset, buffer);
			decoded = true;
		}
		finally
		{
			namePool.pop();
			if (!decoded)
				buffer.clear();
		}
		if (size == 0)
			return null;

		// The result is taken before the buffer is cleared, because a multi-result comes from the
		// buffer's contents.
		Object result = getResult(buffer);
		buffer.clear();
		return result;
	}




	/**
	 * Using arguments as input transform them into a binary array.
	 */
	public final byte[] encode(int groupType, String name, Object source) throws IOException
	{
		namePool.add(name);
		try
		{
			return encodeBody(groupType, source);
		}
		finally
		{
			namePool.pop();
		}
	}


	@Override
	public boolean supportsType(int type)
	{
		return type == typeId;
	}


	public final String[] namesFor(int type)
	{
		// Names are only returned for this loader's own type.
		return supportsType(type)? names: null;
	}


	@Override
	public String getDefaultName(int type)
	{
		String[] dotx = namesFor(type);
		// The first name serves as the default.
		return dotx != null? dotx[0]: null;
	}


	/**
	 * @return the resource currently being decoded, or null if none.
	 */
	protected final CachedResource acquireWriter()
	{
		return writerPool.isEmpty()? null: (CachedResource)writerPool.lastElement();
	}


	/**
	 * @return top-most name String on the stack.
	 */
	protected final String popName()
	{
		// This only peeks; the name stays until decode or encode pops it.
		return (String)namePool.lastElement();
	}


	protected void setSingleResult(boolean b)
	{
		this.singleResult = b;
	}


	protected Object getResult(ObjectArray buffer)
	{
		// With singleResult only element 0 is returned and any further entities are dropped.
		return this.singleResult? buffer.elementAt(0): buffer.toArray();
	}


	protected int decodeInto(byte[] data, int offset, ObjectArray buffer) throws IOException
	{
		return 0;
	}


	protected byte[] encodeBody(int type, Object o) throws IOException
	{
		return null;
	}
}
