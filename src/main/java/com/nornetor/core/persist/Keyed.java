package com.nornetor.core.persist;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Data written as tagged blocks: writeData starts each block with SaveIO.writeTag, and readData is
 * called once per tag read back, with the stream placed after the tag.
 */
public interface Keyed {
    void writeData(DataOutput out) throws IOException;

    void readData(DataInput in, int tag) throws IOException;
}
