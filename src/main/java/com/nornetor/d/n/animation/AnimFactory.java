package com.nornetor.d.n.animation;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.q.stack.Transform;

/**
	Creates animation objects.
 */
public class AnimFactory
	{
	/*=============================================================================================
	| Channels
	+============================================================================================*/
	/*-------------------------------------------------------------------------------------------
	| Create an instance of Channel.
	+------------------------------------------------------------------------------------------*/
	public static Channel createChannel(int channelId)
		{
		// Type 10 gets a plain Channel with no values array, so CurveSet feeds it the segment
		// index instead. Every other type, including -1, gets a VectorChannel.
		Channel channel = channelId == 10 ? (new Channel()) : (new VectorChannel());
		channel.setType(channelId);
		return channel;
		}
	/*-------------------------------------------------------------------------------------------
	| Smallest distance reported by the given samplers, never above zero.
	+------------------------------------------------------------------------------------------*/
	public static int minSample(Sampler[] samples, int animTime)
		{
		// Starting at 0 means the result is never positive. Only negative distances lower it, null
		// entries are skipped, and an empty array gives 0.
		int dist = 0;
		for (Sampler sam : samples)
			{
			if (sam != null)
				{
				int d = sam.distanceAt(animTime);
				if (d < dist) dist = d;
				}
			}
		return dist;
		}
	/*-------------------------------------------------------------------------------------------
	| Apply a sample to a transform.
	+------------------------------------------------------------------------------------------*/
	public static boolean applyValue(Transform transform, int id, Object value)
		{
		boolean result = true;
		float[] vector;
		switch (id)
			{
			// Id 12 sets the position from three components; value must be a float[] of at least
			// that length.
			case 12:
				vector = (float[]) value;
				transform.setPosition(vector[0], vector[1], vector[2]);
				break;
			// Id 13 scales by three components.
			case 13:
				vector = (float[]) value;
				transform.scale(vector[0], vector[1], vector[2]);
				break;
			// Id 14 passes four components to scale4.
			case 14:
				vector = (float[]) value;
				transform.scale4(vector[0], vector[1], vector[2], vector[3]);
				break;
			default:
				// Unknown ids leave the transform untouched and report false, so callers can tell
				// nothing was applied.
				result = false;
			}
		return result;
		}
	/*-------------------------------------------------------------------------------------------
	| Build a KeyTable given the key times and values.
	| @param times The timestamps associated with each key.
	| @param values The values associated with each key.
	| @param valueCount The number of values per key.
	| @param qmode The easing to use.
	| @param id The id given to the table.
	+------------------------------------------------------------------------------------------*/
	public static VectorKeyTable buildTable(int[] times, float[] values, int valueCount, int qmode, int id)
		{
		// values must hold at least times.length * valueCount floats. The table's max value
		// becomes the last key time.
		VectorKeyTable keys = new VectorKeyTable(times, values, valueCount, qmode);
		keys.setKind(id);
		return keys;
		}
   
	/*=============================================================================================
	| Table Builders
	+============================================================================================*/
	/*-------------------------------------------------------------------------------------------
	| Implementation that builds a table having a single, fixed value.
	+------------------------------------------------------------------------------------------*/
	public static VectorKeyTable createSampledTable(int id, int colorValue, int pixelFormat)
		{
		// One float per byte of the pixel format, e.g. a 4-byte format gives 4 components per key.
		int bpp = PixelUtil.bytesPerPixel(pixelFormat);
		float[] vector = new float[bpp];
		PixelUtil.colorToFloats(colorValue, pixelFormat, vector, 0);
		// One key at time 0 with easing 5, so every lookup lands on that single key.
		VectorKeyTable table = buildTable(new int[] {0}, vector, bpp, 5, id);
		table.setMode(KeyTable.MODE_WRAP);
		return table;
		}
	/*-------------------------------------------------------------------------------------------
	| Implementation that builds a table having only two key values. Calls buildTable at its core.
	| @param key0Value The value at key 0.
	| @param key1Value The value at key 1.
	| @param pixelFormat The pixel type to use.
	| @param key1Time The time to use for key 1.
	| @param interpolationMode The easing to use.
	| @param qmode The animation mode to use.
	| @return A VectorKeyTable instance with the values set to the range defined by the parameters.
	+------------------------------------------------------------------------------------------*/
	public static VectorKeyTable createPairedTable(int id, int key0Value, int key1Value,
												   int pixelFormat, int key1Time, int interpolationMode, int qmode)
		{
		int bpp = PixelUtil.bytesPerPixel(pixelFormat);
		// Keys are stored back to back: key 0 in [0, bpp) and key 1 in [bpp, 2*bpp), e.g. 8 floats
		// for a 4-byte format.
		float[] array = new float[bpp * 2];
		PixelUtil.colorToFloats(key0Value, pixelFormat, array, 0);
		PixelUtil.colorToFloats(key1Value, pixelFormat, array, bpp);
		// findSegment expects ascending key times, so key1Time is expected to exceed 0. The max
		// value becomes key1Time.
		VectorKeyTable table = buildTable(new int[] {0, key1Time}, array, bpp, interpolationMode, id);
		table.setMode(qmode);
		return table;
		}
	/*-------------------------------------------------------------------------------------------
	| Implementation that builds a table that moves out, then back in; i.e., red to blue to red.
	| Calls buildTable at its core.
	| @param key0Value The start and end value.
	| @param key1Value The mid value.
	| @param pixelFormat The pixel type to use.
	| @param key2Time The time of the mid key; the last key is at twice this time.
	| @param interpolationMode The easing to use.
	| @param qmode The animation mode to use.
	| @return A VectorKeyTable instance with the values set to the range defined by the parameters.
	+------------------------------------------------------------------------------------------*/
	public static VectorKeyTable createTripleTable(int id, int key0Value, int key1Value,
												   int pixelFormat, int key2Time, int interpolationMode, int qmode)
		{
		int bpp = PixelUtil.bytesPerPixel(pixelFormat);
		float[] array = new float[bpp * 3];
		PixelUtil.colorToFloats(key0Value, pixelFormat, array, 0);
		PixelUtil.colorToFloats(key1Value, pixelFormat, array, bpp);
		// Key 0's color is written again as the third key so the animation ends where it started.
		PixelUtil.colorToFloats(key0Value, pixelFormat, array, bpp * 2);
		// For example, key2Time 500 gives keys at 0, 500 and 1000, and a max value of 1000.
		// key2Time * 2 overflows beyond Integer.MAX_VALUE / 2.
		VectorKeyTable table = buildTable(new int[] {0, key2Time, key2Time * 2}, array, bpp, interpolationMode, id);
		table.setMode(qmode);
		return table;
		}
	/*-------------------------------------------------------------------------------------------
	| Default table builder: both keys hold the same value, easing 5 and mode 2.
	| @param key0Value The value of both keys.
	| @param pixelFormat The pixel type to use.
	| @param key1Time The time to use for key 1.
	| @return A VectorKeyTable instance with the values set to the range defined by the parameters.
	+------------------------------------------------------------------------------------------*/
	public static VectorKeyTable createTable(int id, int key0Value, int pixelFormat, int key1Time)
		{ return createPairedTable(id, key0Value, key0Value, pixelFormat, key1Time, 5, 2); }
	}
