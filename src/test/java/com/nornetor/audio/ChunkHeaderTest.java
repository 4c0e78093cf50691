/*
 * Builds minimal WAV byte images in memory and reads them with ChunkHeader. It checks the tags,
 * the data size, the format code and the duration in milliseconds the header reports. It then
 * checks AudioMath's pan and conversion helpers.
 */
package com.nornetor.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nornetor.core.io.BinaryInputStream;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** WAV sound headers are read (little-endian, as the sound bank does) to size and time sounds. */
public class ChunkHeaderTest
{
	/**
	 * The image holds RIFF/WAVE, a PCM fmt chunk of fmtSize bytes padded with filler past the
	 * usual 16, and a LIST chunk holding only INFO. It ends with a data header whose size is
	 * written but whose samples are absent. To report dataChunkSize, the reader has to skip the
	 * extra fmt bytes and the LIST chunk.
	 */
	private static byte[] wav(int channels, int rate, int bits, int fmtSize, int dataSize)
	{
		ByteBuffer b = ByteBuffer.allocate(64 + fmtSize).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(fmtSize).putShort((short) 1).putShort((short) channels);
		b.putInt(rate).putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
		for (int i = 16; i < fmtSize; i++)
			b.put((byte) 0x7F);
		b.put("LIST".getBytes()).putInt(4).put("INFO".getBytes());
		b.put("data".getBytes()).putInt(dataSize);
		return b.array();
	}

	@Test
	public void formatAndDurationOfAWav() throws Exception
	{
		ChunkHeader h = new ChunkHeader(new BinaryInputStream(new ByteArrayInputStream(wav(2, 44100, 16, 16, 176400))));
		assertEquals("RIFF", h.tag);
		assertEquals("WAVE", h.title);
		assertEquals(176400, h.dataChunkSize);
		assertEquals(3, h.getPixelFormat());
		// At 44100 Hz with 2 channels of 16 bits, a second is 44100*4 = 176400 bytes, so the data
		// lasts 1000 ms.
		assertEquals(1000, h.getBufferSize());

		ChunkHeader mono = new ChunkHeader(new BinaryInputStream(new ByteArrayInputStream(wav(1, 22050, 8, 20, 11025))));
		assertEquals(0, mono.getPixelFormat());
		assertEquals(11025, mono.dataChunkSize);
		// At 22050 Hz with one 8-bit channel, 11025 bytes last half a second.
		assertEquals(500, mono.getBufferSize());
	}

	@Test
	public void panLowersOnlyTheFarSide()
	{
		float[] ch = new float[2];
		// A negative pan leaves the left at 1 and lowers the right by the pan's size, 1 - 0.25 =
		// 0.75; a positive pan lowers the left in the same way.
		AudioMath.computePan(-0.25f, ch);
		assertArrayEquals(new float[] { 1, 0.75f }, ch, 0);
		AudioMath.computePan(0.5f, ch);
		assertArrayEquals(new float[] { 0.5f, 1 }, ch, 0);
		AudioMath.computePan(0, ch);
		assertArrayEquals(new float[] { 1, 1 }, ch, 0);
		assertEquals(-1, AudioMath.formatIndex(24, 2));
		// Format 3 at 44100 Hz with 176400 bytes gives the same 1000 ms as the stereo header
		// above.
		assertEquals(1000, AudioMath.toMillis(3, 44100, 176400));
	}
}
