package com.nornetor.core.persist;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Writes and reads Keyed elements as a run of tagged blocks closed by an end tag.
 */
public final class SaveIO {

    /**
     * Closes the blocks of one element. Tags that elements write are never negative.
     */
    private static final int END_TAG = -1;

    private SaveIO() {
    }

    public static void writeTag(DataOutput out, int tag) throws IOException {
        out.writeInt(tag);
    }

    public static void writeElement(Keyed element, DataOutput out) throws IOException {
        element.writeData(out);
        writeTag(out, END_TAG);
    }

    /**
     * Hands each tag to the element until the end tag.
     */
    public static void readElement(Keyed element, DataInput in) throws IOException {
        for (int tag = in.readInt(); tag != END_TAG; tag = in.readInt()) {
            element.readData(in, tag);
        }
    }
}
