/*
 * Draws from GL buffer objects rather than client arrays, on top of StateRenderer's state
 * tracking. setParam binds a buffer to the array or element target and records its id in boundIds,
 * and the two upload methods fill whichever buffer is bound. bindAttributeOffsets points the
 * program's attributes at byte offsets inside the bound array buffer, and drawIndexed reads its
 * indices from the bound element buffer.
 */
package com.nornetor.gl.render;

import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.gfx.ogles.VertexAttribute;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class BufferRenderer extends StateRenderer {
	/**
	 * Type 0 is the array buffer and type 1 the element buffer, matching the boundIds indices
	 * StateRenderer checks.
	 */
	static private final int[] bufferTargets = {GL11.GL_ARRAY_BUFFER, GL11.GL_ELEMENT_ARRAY_BUFFER};
	
	public BufferRenderer(ColorTextureRenderer backEnd) {
		super(backEnd);	
	}

	@Override
	protected void resetState() {
		// Both targets are unbound after the base reset, so boundIds matches GL.
		super.resetState();
		setParam(0, 0);
		setParam(1, 0);
	}
	
	@Override
	protected final void setParam(int type, int id) {
    	// type must be 0 or 1. The id is recorded so StateRenderer can see that a target is still
    	// bound and unbind it before pointing at client memory.
    	gl.bindBuffer(bufferTargets[type], id);
    	boundIds[type] = id;
    }
	
	@Override
	protected final void uploadBuffer(int type, ByteBuffer image, int len, int usage) {
    	gl.bufferData(bufferTargets[type], len, ((Buffer) image).rewind(), GL11.GL_STATIC_DRAW, usage);
    }
    
	@Override
	protected final void uploadBufferRange(int type, ByteBuffer data, int offset, int len, int usage) {
    	// The source position is moved to offset, so bytes are read from the same offset that is
    	// passed as the destination; offset 64 with len 32 copies source bytes 64 to 95.
    	gl.bufferSubData(bufferTargets[type], offset, len, ((Buffer) data).position(offset), usage);
    }
    
    /**
     * attribute pointers are offsets into the bound buffer
     */
    @Override
    protected void bindAttributeOffsets(VertexAttribute[] attribs, TransformUniformScale localMatrix, TransformUniformScale[] fixedStages, int stride) {
    	VertexAttribute vertexAttribute;
    	ShaderProgram state; int bindIndex, i;
    	int[] bindIndices;
		int q[]; 
		
		state = this.currentProgram; 

		bindIndices = state.attributeLocations;
    	q = state.attributeSlots;
    	
    	vertexCount = attribs[0].getCount();
    	i = 0;
    	// Both arrays must be in the same slot order. For program slots {0, 2} and attribute slots
    	// {0, 1, 2}, the scan takes attribs[0], skips attribs[1] and takes attribs[2].
    	for (int index=0; index < bindIndices.length; index++) {
        	while (q[index] != attribs[i].getSlot()) 
        		i++;
        	
    		bindIndex = bindIndices[index];
    		vertexAttribute = attribs[i++];
    		gl.vertexAttribPointerOffset(bindIndex, vertexAttribute.getSize(), vertexAttribute.getType(), vertexAttribute.hasFlag(32), stride, vertexAttribute.offset);
    	}  
    	
    	applyTransform(localMatrix, fixedStages);
    }
   
    @Override
    public void drawIndexed(int mode, int len, int type, short[] counts) {
    	GlCommands gl;
    	int last, offset, step, field;
    	short valorem;
    	
		applyPendingState();
    	gl = this.gl;
    	
        if (counts == null) {
        	gl.drawElementsOffset(mode, len, type, 0);
        } else {
    		last = counts.length; 
            	   	
        	offset = 0;
    		// step is bytes per index, so counts {6, 3} with short indices draw 6 from offset 0
    		// and then 3 from offset 12.
    		step = (type == GL10.GL_UNSIGNED_BYTE) ? 1 : 2;
    		for (field=0; field < last; field++) {
    			valorem = counts[field];
    			gl.drawElementsOffset(mode, valorem, type, offset);
       			offset += valorem * step;
    		}
        }
    }
    
    
}
