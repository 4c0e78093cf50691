/*
 * Applies the inherited cullMode and winding of a RasterState to face culling through GlCommands;
 * reset restores the state that applyState sets for cullMode 2 and winding 0.
 */
package com.nornetor.gl.render;

import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.nodes.RasterState;

public class FixedFunctionState extends RasterState {
    public FixedFunctionState(RenderFactory renderFactory) {
        super(renderFactory);
    }

    public FixedFunctionState(FixedFunctionState fixedFunctionState) {
        super(fixedFunctionState);
    }

    @Override
    public Object copy() {
        return new FixedFunctionState(this);
    }

    public void applyState(GlCommands gl) {
        // cullMode 2 turns culling off; otherwise culling is enabled first, then cullMode 0 culls
        // with 1029 and any other value culls with 1028.
        if(this.cullMode == 2) {
            gl.disable(2884);
        } else {
            gl.enable(2884);
            if(this.cullMode == 0) {
                gl.cullFace(1029);
            } else {
                gl.cullFace(1028);
            }
        }

        // winding 0 passes GL_CCW (2305); any other value passes GL_CW (2304).
        if(this.winding == 0) {
            gl.frontFace(2305);
        } else {
            gl.frontFace(2304);
        }
    }

    public static void reset(GlCommands gl) {
        // Matches applyState with cullMode 2 and winding 0.
        gl.disable(2884);
        gl.frontFace(2305);
    }
}
