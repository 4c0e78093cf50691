/*
 * Reads a fixed binary header from a DataInput field by field, then walks tagged chunks until it
 * finds one tagged "data" with a non-zero size, and keeps that size. Four-byte tags are read as
 * text, and all other fields are big-endian as DataInput defines them. The stored fields then feed
 * AudioMath for the format index and the buffer size.
 */
package com.nornetor.audio;

import java.io.DataInput;
import java.io.IOException;

public class ChunkHeader {
  public String tag;
  public int revision;
  public String title;
  public String author;
  public int headerLength;
  public short majorVersion;
  public short minorVersion;
  public int flags;
  public int pixelCount;
  public short bitDepth;
  public short colorType;
  public int dataChunkSize;

  public ChunkHeader() {
  }

  public ChunkHeader(DataInput dataInput) throws IOException {
    read(dataInput);
  }

  /**
   * Each byte becomes one char, and zero bytes are dropped wherever they appear, so a tag
   * 'a',0,'b',0 reads as "ab".
   */
  private String readString(DataInput dataInput, int length) throws IOException {
    int i;

    StringBuffer result = new StringBuffer();

    for (i = 0; i < length; ++i) {
      int c = dataInput.readUnsignedByte();

      if (c != 0) {
        result.append((char)c);
      }
    }

    return result.toString();
  }

  private String readFixedString(DataInput dataInput) throws IOException {
    return readString(dataInput, 4);
  }

  public void read(DataInput dataInput) throws IOException {
    this.tag            = readFixedString(dataInput);
    this.revision       = dataInput.readInt();

    this.title          = readFixedString(dataInput);
    this.author         = readFixedString(dataInput);

    this.headerLength   = dataInput.readInt();
    this.majorVersion   = dataInput.readShort();
    this.minorVersion   = dataInput.readShort();
    this.flags          = dataInput.readInt();
    this.pixelCount     = dataInput.readInt();
    this.bitDepth       = dataInput.readShort();
    this.colorType      = dataInput.readShort();

    // headerLength counts from the 16 bytes of fields read just above, so a value of 18 skips 2
    // more bytes and a value of 16 or less skips none.
    for (int n = 16; n < this.headerLength; ++n) {
      dataInput.readByte();
    }

    // Every other chunk is skipped by its declared size, and a "data" chunk of size 0 does not end
    // the loop.
    while (this.dataChunkSize == 0) {
      String s = readFixedString(dataInput);
      int chunkSize = dataInput.readInt();

      if ("data".equals(s)) {
        this.dataChunkSize = chunkSize;
      }
      else {
        dataInput.skipBytes(chunkSize);
      }
    }
  }

  public int getPixelFormat() {
    return AudioMath.formatIndex(this.colorType, this.minorVersion);
  }

  public int getBufferSize() {
    final int pixelFormat = getPixelFormat();
    return AudioMath.toMillis(pixelFormat, this.flags, this.dataChunkSize);
  }
}
