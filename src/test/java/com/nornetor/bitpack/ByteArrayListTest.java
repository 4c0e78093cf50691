package com.nornetor.bitpack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Lists of byte blocks packed into one blob and read back. */
public class ByteArrayListTest
{
	@Test
	public void blocksSurviveARoundTripIncludingEmptyOnes()
	{
		ByteArrayList list = new ByteArrayList();
		list.addBytes(new byte[] { 1, 2, 3 });
		list.addBytes(null);
		list.addBytes(new byte[] { 9 });
		byte[] blob = list.toBytes();
		// count, three offsets, then size + data per entry
		assertEquals(16 + 4 + 3 + 4 + 4 + 1, blob.length);
		assertEquals(16, blob[7]);
		assertEquals(23, blob[11]);

		ByteArrayList back = new ByteArrayList(blob);
		assertEquals(3, back.size());
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.getBytes(0));
		assertNull(back.getBytes(1));
		assertArrayEquals(new byte[] { 9 }, back.getBytes(2));
	}
}
