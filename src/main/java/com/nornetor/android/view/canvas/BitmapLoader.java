package com.nornetor.android.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornetor.android.resource.asset.AssetStreams;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.path.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Image loader for bitmaps.
 */
public class BitmapLoader extends ImageLoader
{
	private Context context;

	/** options used with the bitmap resources */
	private BitmapFactory.Options decodeOptions;

	/**
	 * Constructs this loader.
	 *
	 * @param resources engine used with this loader
	 */
	public BitmapLoader(GameEngine resources, Context context)
	{
		super(resources);
		this.context = context;
		// Decoding keeps the file's pixel size without density scaling and uses full 32-bit ARGB.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDither = false;
		decodeOptions.inScaled = false;
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Creates an auxiliary object.
	 *
	 * @param index key of aux object; 101 creates a canvas renderer
	 * @param requiredSize passed on to the base implementation
	 * @param source source data used to construct the object
	 *
	 * @return object with the specified index
	 */
	@Override
	protected Object createObject(int index, int requiredSize, Object source)
	{
		if (index == 101)
			{
			return new CanvasRenderer(getImageSurface());
			}
		else return super.createObject(index, requiredSize, source);
	}

	/**
	 * Creates a bitmap image from the data specified.
	 *
	 * @param data source data to decode
	 * @param offset offset into the array
	 * @param size size of the data associated with the array
	 *
	 * @return newly decoded bitmap image, or null if the data cannot be decoded
	 */
	@Override
	public Bitmap2 createBitmap(byte[] data, int offset, int size)
	{
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, size, decodeOptions);
		Bitmap2 bm = b == null ? null : new BitmapImage(b, this);
		return bm;
	}

	/**
	 * Creates an image from the specified data.
	 *
	 * @param data array of pixels to apply to the image
	 * @param width width of the image to be created
	 * @param height height of the image to be created
	 *
	 * @return newly decoded bitmap image
	 */
	@Override
	public Bitmap2 createBitmap(int[] data, int width, int height)
	{
		// data holds one ARGB int per pixel, row by row, and must cover width*height entries.
		Bitmap bb = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
		return new BitmapImage(bb, this);
	}

	/**
	 * Creates an empty bitmap of the specified size.
	 *
	 * @param width width of the bitmap
	 * @param height height of the bitmap
	 */
	@Override
	public Bitmap2 createBitmap(int width, int height)
	{
		// New bitmaps are mutable and start fully transparent.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		BitmapImage bi = new BitmapImage(bitmap, this);
		return bi;
	}

	/**
	 * Loads a bitmap directly from an asset or a URL. Bypasses resource manager (caller
	 * is responsible for loading and releasing it).
	 */
	public BitmapImage loadBitmap(String url)
		throws IOException
	{
		InputStream in;
		BitmapFactory.Options opts = decodeOptions;
		// Relative paths are read from app assets. Anything else is opened as a blocking URL
		// connection, so this call must stay off the UI thread.
		if (PathUtil.isRelative(url))
			{
			in = AssetStreams.openAsset(context, url);
			}
		else
			{
			URL u = new URL(url);
			URLConnection con = u.openConnection();
			in = con.getInputStream();
			}

		BitmapImage bi = null;
		// Data that cannot be decoded gives null, not an exception.
		if (in != null)
			{
			Bitmap decoded;
			if (opts == null)
				{
				decoded = BitmapFactory.decodeStream(in);
				}
			else
				{
				decoded = BitmapFactory.decodeStream(in, null, opts);
				}
			in.close();

			if (decoded != null)
				{
				bi = new BitmapImage(decoded, this);
				}
			}
		return bi;
	}

	/**
	 * Loads a resource.
	 *
	 * @param resource destination for the resource
	 */
	@Override
	public void load(CachedResource resource)
		throws IOException
	{
		String url = resource.getName();

		// Relative names are decoded here. Others clear slot 1 and go to the base loader.
		if (PathUtil.isRelative(url))
			{
			BitmapImage bi = loadBitmap(url);
			resource.notifyEvent(0, bi);
			}
		else
			{
			resource.notifyEvent(1, (Object) null);
			super.load(resource);
			}
	}

	/**
	 * Loads a resource by its name.
	 *
	 * @param resource destination for the resource
	 */
	@Override
	protected void processEntry(CachedResource resource)
		throws IOException
	{
		String url = resource.getName();
		// Unlike load, both relative and absolute names go through loadBitmap.
		BitmapImage bi = loadBitmap(url);
		resource.notifyEvent(0, bi);
	}

	/**
	 * Saves a new resource.
	 *
	 * @param resource resource being saved
	 * @param data data associated with the resource
	 */
	@Override
	public void save(CachedResource resource, Object data)
		throws IOException
	{
		// Saving writes nothing; only slot 2 is set to false.
		resource.notifyEvent(2, Boolean.FALSE);
	}
}
