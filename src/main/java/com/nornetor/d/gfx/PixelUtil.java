/*
 * Static helpers for packed 32-bit colors with alpha in the top byte, and for byte or float
 * channel buffers. Formats 0, 1 and 2 are laid out as RGB, alpha then RGB, and RGB then alpha.
 * bytesPerPixel sizes every buffer, and each per-pixel loop writes the optional leading alpha, the
 * three color bytes, then the optional trailing alpha. The channel helpers (get, set, scale,
 * multiply) build up the whole-color scaling and the per-channel color products.
 */
package com.nornetor.d.gfx;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.math.MathUtil;

public abstract class PixelUtil {
	/**
	 * Indexed by format; a format outside the table throws ArrayIndexOutOfBoundsException.
	 */
	private static final byte[] CHANNEL_COUNTS = {3,4,4,1,1,2};
	private static final int[] CHANNEL_MASKS = {0xFF000000,0xFF0000,0xFF00,0xFF};
	private static final int[] CHANNEL_SHIFTS = {24,16,8,0};
	private static final float[] SCRATCH_FLOATS = newFloatBuffer(1);
	
	public static byte[] intsToBytes(int[] src, int targetFormat) {
		/**
		 * converts array of pixels to byte array.
		 * format 1 puts the alpha byte before the color bytes, format 2 after them
		 */
		int n = src.length;
		// Format 0 gets three bytes per pixel and drops alpha. For 0x80112233, format 1 gives 80
		// 11 22 33 and format 2 gives 11 22 33 80.
		byte[] result = new byte[n * PixelUtil.bytesPerPixel(targetFormat)];
		
		int r = 0;
		int i = 0;
		while (i < n) {
			int pixel = src[i++];
			
			if (targetFormat == 1)
				result[r++] = (byte)((pixel >> 24) & 0xFF);
			
			result[r++] = (byte)((pixel >> 16) & 0xFF);
			result[r++] = (byte)((pixel >> 8) & 0xFF);
			result[r++] = (byte)(pixel & 0xFF);
			
			if (targetFormat == 2)
				result[r++] = (byte)((pixel >> 24) & 0xFF);
		}
		
		return result;
	}
	
	/**
	 * Each source byte is an unsigned palette index. Palette entries are
	 * bytesPerPixel(targetFormat) bytes long and are copied in order, so they must already use the
	 * target layout. For example, index 2 in format 1 copies colors[8..11].
	 */
	public static byte[] remapBytes(byte[] src, byte[] colors, int targetFormat) {
		int chcount = PixelUtil.bytesPerPixel(targetFormat);
		int n = src.length;
		byte[] result = new byte[n * PixelUtil.bytesPerPixel(targetFormat)];
		
		int inputIndex = 0;
		int r = 0;
		while (inputIndex < n) {
			int idx = (src[inputIndex++] & 0xFF) * chcount;
			
			if (targetFormat == 1)
				result[r++] = colors[idx++];
			
			result[r++] = colors[idx++];
			result[r++] = colors[idx++];
			result[r++] = colors[idx++];
			
			if (targetFormat == 2)
				result[r++] = colors[idx++];
		}
		
		return result;
	}
	
	public static int[] bytesToInts(byte[] src, int colorFormat) {
		/**
		 * format 0 is read as opaque RGB, format 1 with alpha first,
		 * format 2 with alpha last
		 */
		int chcount = PixelUtil.bytesPerPixel(colorFormat);
		// Trailing bytes that do not fill a whole pixel are ignored.
		int n = src.length / chcount;
		// Format 0 has no alpha byte, so every pixel is made opaque; formats 1 and 2 read alpha
		// from the data.
		int alpha = colorFormat == 0 ? 0xFF000000 : 0;
		
		int[] result = new int[n];
		
		int i = 0;
		int r = 0;
		while (i < n) {
			int pixel = alpha;
			
			if (colorFormat == 1)
				pixel = alpha | ((src[r++] << 24) & 0xFF000000);
			
			// The masks are needed because Java bytes are signed: byte 0x80 shifted left 16
			// sign-extends to 0xFF800000, and the mask keeps only 0x800000.
			pixel |=
				((src[r++] << 16) & 0xFF0000) |
				(0xFF00 & (src[r++] << 8)) |
				(0xFF & src[r++]);
			
			if (colorFormat == 2)
				pixel |= ((src[r++] << 24) & 0xFF000000);
			
			result[i++] = pixel;
		}
		
		return result;
	}
	
	public static byte[] intsToRawBytes(int[] pixels) {
		int count = pixels.length;
		byte[] result = new byte[count * 4];
		
		int pIndex = 0;
		int tIndex = 0;
		while (pIndex < count) {
			int val = pixels[pIndex++];
			// Always four bytes per pixel in R, G, B, A order, the same layout as intsToBytes with
			// format 2.
			result[tIndex++] = (byte)((val >> 16) & 0xFF);
			result[tIndex++] = (byte)((val >> 8) & 0xFF);
			result[tIndex++] = (byte)(val & 0xFF);
			result[tIndex++] = (byte)((val >> 24) & 0xFF);
		}
		
		return result;
	}
	
	/**
	 * Inputs are not clamped. packArgb keeps only the low 8 bits, so 1.2 becomes 306 and is stored
	 * as 50.
	 */
	public static final int packFloats(float r, float g, float b, float a) { return packArgb((int)(r * 255f), (int)(g * 255f), (int)(b * 255f), (int)(a * 255f)); }
	
	public static final int floatsToColor(int colorFormat, float[] src, int start) {
		int r;
		int g;
		int b;
		int a;
		
		if (colorFormat == 1) {
			a = (int)(src[start++] * 255f);
			r = (int)(src[start++] * 255f);
			g = (int)(src[start++] * 255f);
			b = (int)(src[start++] * 255f);
		} else {
			// In format 0 only three floats are read and the packed alpha is 0.
			a = 0;
			r = (int)(src[start++] * 255f);
			g = (int)(src[start++] * 255f);
			b = (int)(src[start++] * 255f);
			if (colorFormat == 2)
				a = (int)(src[start++] * 255f);
		}
		
		return packArgb(r,g,b,a);
	}
	
	/**
	 * result must have bytesPerPixel(sourceFormat) slots from start; each channel is divided by
	 * 255, so 0xFF gives 1.0.
	 */
	public static final void colorToFloats(int sourceColor, int sourceFormat, float[] result, int start) {
		int index = start;
		
		if (sourceFormat == 1)
			result[index++] = ((sourceColor >> 24) & 0xFF) / 255f;
		
		result[index++] = ((sourceColor >> 16) & 0xFF) / 255f;
		result[index++] = ((sourceColor >> 8) & 0xFF) / 255f;
		result[index++] = (sourceColor & 0xFF) / 255f;
		
		if (sourceFormat == 2)
			result[index++] = ((sourceColor >> 24) & 0xFF) / 255f;
	}
	
	public static final void writeFloatChannels(float sourceA, float sourceR, float sourceG, float sourceB, int sourceFormat, float[] buffer, int index) {
		/**
		 * writes the channels to buffer starting at index.
		 * buffer must hold bytesPerPixel(sourceFormat) values from there
		 */
		int i = index;
		
		if (sourceFormat == 1)
			buffer[i++] = sourceA;
		
		buffer[i++] = sourceR;
		buffer[i++] = sourceG;
		buffer[i++] = sourceB;
		
		if (sourceFormat == 2)
			buffer[i++] = sourceA;
	}
	
	
	public static final void writeColorBytes(int color, int format, byte[] buffer, int index) {
		/**
		 * writes the channels to buffer starting at index.
		 * buffer must hold bytesPerPixel(format) bytes from there
		 */
		int i = index;
		
		if (format == 1)
			buffer[i++] = (byte)((color >> 24) & 0xFF);
		
		buffer[i++] = (byte)((color >> 16) & 0xFF);
		buffer[i++] = (byte)((color >> 8) & 0xFF);
		buffer[i++] = (byte)(color & 0xFF);
		
		if (format == 2)
			buffer[i++] = (byte)((color >> 24) & 0xFF);
	}
	
	/**
	 * channelValue is not masked, so values above 255 spill into the next channel. For example,
	 * 256 at index 3 sets the lowest bit of green.
	 */
	public static int setChannel(int val, int channelIndex, int channelValue) {
		int channelMask = CHANNEL_MASKS[channelIndex];
		int channelShift = CHANNEL_SHIFTS[channelIndex];
		
		return (val & ~channelMask) | (channelValue << channelShift);
	}
	
	public static int getChannel(int val, int channelIndex) {
		int channelShift = CHANNEL_SHIFTS[channelIndex];
		// The arithmetic shift can bring in sign bits for the alpha channel; the 0xFF mask drops
		// them.
		return (val >> channelShift) & 0xFF;
	}
	
	public static int scaleChannel(int color, int channelIndex, int val255) {;
		int channelValue = PixelUtil.getChannel(color, channelIndex);
		
		// Integer scaling that truncates: channel 200 with val255 128 gives 25600 / 255 = 100.
		channelValue = (channelValue * val255) / 255;
		
		color = PixelUtil.setChannel(color, channelIndex, channelValue);
		
		return color;
	}
	
	public static int multiplyChannel(int color, int channelIndex, float factor) {;
		int channelValue = PixelUtil.getChannel(color, channelIndex);
		
		channelValue = (int)(channelValue * factor);
		// Clamping makes factors above 1 saturate, for example 200 × 1.5 = 300 becomes 255.
		channelValue = MathUtil.clampInt(channelValue, 0, 0xFF);
		
		color = PixelUtil.setChannel(color, channelIndex, channelValue);
		
		return color;
	}
	
	public static int scaleColor(int color, float factor) {
		// channels 0..3 are alpha, red, green, blue
		color = PixelUtil.multiplyChannel(color, 0, factor);
		color = PixelUtil.multiplyChannel(color, 1, factor);
		color = PixelUtil.multiplyChannel(color, 2, factor);
		color = PixelUtil.multiplyChannel(color, 3, factor);
		
		return color;
	}
	
	public static int scaleColorInt(int color, int alpha) { return scaleColor(color, alpha / 255f); }
	
	public static int multiplyColors(int color1, int color2) {
		int result = 0;
		
		for (int i = 0; i < 4; i++) {
			int v1 = PixelUtil.getChannel(color1, i);
			int v2 = PixelUtil.getChannel(color2, i);
			// Per-channel product scaled back to 0..255: 255 × 128 / 255 = 128, and 128 × 128 /
			// 255 = 64.
			int prod = (v1 * v2) / 255;

			result = PixelUtil.setChannel(result, i, prod);
		}
		
		return result;
	}
	
	public static int combineColors(int color1, int color2) {
		// -1 is 0xFFFFFFFF, which leaves every channel unchanged under multiplyColors, so the
		// other color can be returned directly.
		if (color1 == -1) return color2;
		if (color2 == -1) return color1;
		
		return multiplyColors(color1, color2);
	}
	
	public static final byte[] newByteBuffer(int targetFormat) { return new byte[bytesPerPixel(targetFormat)]; }
	public static final float[] newFloatBuffer(int targetFormat) { return new float[bytesPerPixel(targetFormat)]; }
	
	public static int compareAlpha(int color1, int color2) {
		// The unsigned shift gives each alpha as 0..255 with no sign bits.
		return alphaFormatOrder(color1 >>> 24, color2 >>> 24);
	}
	
	public static void convertBytes(byte[] src, int srcStart, int srcFormat, byte[] dest, int destStart, int dstFormat, int pixelCount) {
		int srcIndex = bytesPerPixel(srcFormat);
		int destIndex = bytesPerPixel(dstFormat);
		
		// srcStart and destStart count pixels, not bytes, and are scaled by each format's pixel
		// size.
		int startA = srcStart * srcIndex;
		int startW = destStart * destIndex;
		int stop = (pixelCount + srcStart) * srcIndex;
		
		int rgba = 0xFF;
		
		int i = startA;
		int w = startW;
		while (i < stop) {
			// Bytes are held as signed ints and cast back to byte on write, so every bit is kept.
			if (srcFormat == 1)
				rgba = src[i++];

			int r = src[i++];
			int g = src[i++];
			int b = src[i++];
			
			// Format 0 has no alpha byte and gets 0xFF; a destination in format 0 drops alpha.
			if (srcFormat == 2)
				rgba = src[i++];
			else if (srcFormat == 0)
				rgba = 0xFF;
			
			if (dstFormat == 1)
				dest[w++] = (byte)rgba;
				
			dest[w++] = (byte)r;
			dest[w++] = (byte)g;
			dest[w++] = (byte)b;
			
			if (dstFormat == 2)
				dest[w++] = (byte)rgba;
		}
	}
	
	public static Object convertPixels(Object pixels, int sourceFormat, int destFormat) {
		// The same array is returned without copying when the formats match.
		if (sourceFormat == destFormat) return pixels;

		int targetCount = bytesPerPixel(destFormat);
		int sourceCount = bytesPerPixel(sourceFormat);
		int length = ArrayUtils.getLength(pixels) / sourceCount;
		
		byte[] source = (byte[])pixels;
		byte[] result = source;
		
		// When both formats have the same byte count (1 and 2), the conversion runs in place. This
		// works because each pixel is fully read into locals before its bytes are written, and
		// both strides are equal. The input must be a byte[].
		if (sourceCount != targetCount) {
			result = new byte[length * targetCount];
		}
		pixels = result;
		
		convertBytes(source, 0, sourceFormat, result, 0, destFormat, length);
		
		return pixels;
	}
	
	/**
	 * Format 0 uses three bytes per pixel, and formats 1 and 2 use four.
	 */
	public static int bytesPerPixel(int format) { return CHANNEL_COUNTS[format]; }
	
	public static void premultiplyAlpha(int[] src) {
		int i = 0;
		while (i < src.length) {
			int val = src[i];
			int alpha = (val >> 24) & 0xFF;
			
			// Integer premultiply: for 0x80FF0000, red becomes 255 × 128 / 255 = 128, giving
			// 0x80800000; alpha is kept.
			int r = ((val >> 16) & 0xFF) * alpha / 255;
			int g = ((val >> 8) & 0xFF) * alpha / 255;
			int b = (val & 0xFF) * alpha / 255;
			
			src[i++] = packArgb(r,g,b,alpha);
		}
	}
	
	public static void premultiplyBytes(byte[] src, int srcStart, byte[] target, int targetStart, int pixelCount) {
		// Unlike convertBytes, srcStart and targetStart are byte offsets. Input is R, G, B, A with
		// alpha last, read as unsigned bytes.
		int index = srcStart;
		int end = srcStart + pixelCount * 4;
		int outIndex = targetStart;
		
		while (index < end) {
			int r = (int)src[index++] & 0xFF;
			int g = (int)src[index++] & 0xFF;
			int b = (int)src[index++] & 0xFF;
			int a = (int)src[index++] & 0xFF;
			
			r = (r * a) / 255;
			g = (g * a) / 255;
			b = (b * a) / 255;
			
			target[outIndex++] = (byte)r;
			target[outIndex++] = (byte)g;
			target[outIndex++] = (byte)b;
			target[outIndex++] = (byte)a;
		}
	}
	
	public static void notifyResize(ObjectArray listeners, int newWidth, int newHeight) {
		// Walks slots until as many non-null entries have been seen as the count reports. Null
		// slots are skipped, and non-listener entries still count toward the total.
		int n = listeners.getNonNullCount();
		int index = 0;
		int found = 0;
		while (found < n) {
			Object listener = listeners.elementAt(index++);
			if (listener != null) {
				found++;
				if (listener instanceof PixelListener)
					((PixelListener)listener).onResize(newWidth, newHeight);
			}
		}
	}
	
	public static final int packArgb(int red, int green, int blue, int alpha) {
		// Each component is masked to 8 bits, so out-of-range values keep only their low byte.
		return
			((red << 16) & 0xFF0000) |
			((green << 8) & 0xFF00) |
			(blue & 0xFF) |
			((alpha << 24) & 0xFF000000);
	}
	
	public static int alphaFormatOrder(int alpha1, int alpha2) {
		/**
		 * returns 2 when both alphas are equal or neither is opaque,
		 * 1 when only the first is opaque, 0 when only the second is
		 */
		if (alpha1 == alpha2) return 2;
		// For example, alpha1 255 with alpha2 128 returns 1, and 128 with 200 returns 2.
		if (alpha1 == 0xFF) return 1;
		if (alpha2 == 0xFF) return 0;
		
		return 2;
	}
	
	
	public static int rotateIndex(int preRot, int rot) {
		// returns -1 for unsupported combinations
		switch (preRot) {
		case 0:
			if (rot == 0) return 0;
			if (rot == 1) return 1;
			if (rot == 2) return 2;
			if (rot == 3) return -1;
			// fall-through
		case 1:
			if (rot == 0) return 1;
			if (rot == 1) return 2;
			if (rot == 2) return 3;
			if (rot == 3) return 0;
			// fall-through
		case 2:
			if (rot == 0) return 0;
			if (rot == 1) return 1;
			if (rot == 2) return 2;
			if (rot == 3) return 3;
			return -1;
		default: return -1;
		}	
	}
}
