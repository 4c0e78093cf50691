/*
 * Base for index data: passes the fixed code 422 and the caller's kind to VertexAttrib. Both float
 * read and write are final and call Logger.throwIllegalState, so no subclass can accept float
 * data.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.log.Logger;

public abstract class IndexArray extends VertexAttrib {
    protected IndexArray(RenderFactory factory, int kind) {
        super(factory, 422, kind);
    }

    protected IndexArray(IndexArray source) {
        super(source);
    }

    @Override
    public final void writeFloatData(int index, float[] src, int srcIndex, int size) {
        Logger.throwIllegalState("IdxArray", "setVertices", "Data of type float is not supported!");
    }

    @Override
    public final void readFloatData(float[] dest, int destIndex, int size) {
        Logger.throwIllegalState("IdxArray", "setVertices", "Data of type float is not supported!");
    }
}
