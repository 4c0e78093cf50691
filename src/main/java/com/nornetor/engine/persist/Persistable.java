package com.nornetor.engine.persist;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A whole record that writes itself to a stream and reads itself back, as ResourceUtil saves and
 * loads it.
 */
public interface Persistable {
    void writeState(DataOutput out) throws IOException;

    void readState(DataInput in) throws IOException;
}
