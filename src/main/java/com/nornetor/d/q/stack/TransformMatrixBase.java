/*
 * Base for transforms that resolve to a matrix; when another such transform is applied as a delta,
 * its resolved matrix is applied instead.
 */
package com.nornetor.d.q.stack;

/** Base for transforms that can be resolved to a matrix.
 *
 * @opt attributes
 * @opt operations
 *
**/

public abstract class TransformMatrixBase extends Transform {
    
    public TransformMatrixBase(int typeMask) {
        super(typeMask | 0xf | 0x10);
    }

    public TransformMatrixBase(TransformMatrixBase other) {
        super(other);
    }

    public abstract float getElement(int index);
    
    /* - [Applying] ------------------------------------------------------- */

    @Override
    public void applyDelta(int efs, Transform delta) {
        // A delta with bit 0x10 is applied through its pop() matrix, and not at all when its
        // dirtyFlags are 0; others go to the base.
        if ((delta.typeMask & 0x10) != 0) {
            if (delta.dirtyFlags != 0) {
                applyDelta(efs, delta.pop());
            }
        }
        else { super.applyDelta(efs, delta); }
    }

    public void unsupported() {
        throw new IllegalStateException(

                "TfmMtx. Unsupported operation for class!"
        ) ;
    }
}
