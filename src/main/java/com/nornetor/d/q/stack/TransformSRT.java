package com.nornetor.d.q.stack;

/** Base for matrix transforms that can be reset to a single rotation.
**/

public abstract class TransformSRT extends TransformMatrixBase {
    
    public TransformSRT(int typeCast) { super(typeCast); }
    
    public TransformSRT(TransformSRT other) { super(other); }
    
    /**
     * TransformComposite implements this by resetting the cache, translation and scale before
     * setting the rotation.
     */
    public abstract void setSRT(float w, float x, float y, float z);
}
