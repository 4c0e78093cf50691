package com.nornetor.d.buffer2;

/**
 * Reads and writes int values at an address, with offsets and lengths for batch processing.
 */
public interface IntStore
{
	void read(int address, int[] dst, int dstOffset, int dstLength);
	void write(int address, int[] src, int srcOffset, int srcLength);
}
