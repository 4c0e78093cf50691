package com.nornetor.gl.render;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.scene.mesh.DrawState;
import com.nornetor.scene.mesh.Material;
import com.nornetor.scene.mesh.ObjectSlot;
import com.nornetor.scene.mesh.RenderState;
import com.nornetor.scene.mesh.VertexAttrib;
import com.nornetor.scene.mesh.ViewportUtil;
import com.nornetor.scene.nodes.FogState;
import com.nornetor.scene.nodes.LightingState;
import com.nornetor.scene.nodes.RasterState;
import com.nornetor.scene.nodes.TransformState;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.q.matrix.MatrixUtil;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.matrix.MatrixBase;
import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.gfx.ogles.GlDrawable;
import com.nornetor.gfx.ogles.GlResource;
import com.nornetor.gfx.ogles.VertexAttribute;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shader based renderer: tracks the bound program, textures, vertex attributes
 * and the shader uniforms, and uploads them only when they change.
 * Vertex attributes are bound directly to client arrays.
 */
public class StateRenderer extends GlDrawable {
	/**
	 * Static scratch shared by every instance. uploadMatrix overwrites tmpMatrix on each call
	 * before handing it to GL, and identityMatrix is only ever read.
	 */
	static private final float[] tmpMatrix = defaultModel.toArray();
	static private final float[] identityMatrix = MatrixUtil.newIdentity();
	/**
	 * Receives the four clear color floats from colorToFloats.
	 */
	static private final float[] clearColor = PixelUtil.newFloatBuffer(2);
	
	static private final int defaultFlags = ViewportUtil.packedFlags | 7;
	
	protected GlCommands gl;
	
	ProgramStateCache stateCache;
	protected ShaderProgram currentProgram;
	private TransformState currentRenderable, previousRenderable;
	private int enabledAttribCount;
	private boolean matrixDirty, alphaDirty, textureMatrixDirty, textureParamsDirty;
	private Matrix4 stageOne = new Matrix4(), stageTwo = new Matrix4();
	private TransformSRT scratchTransform = new Matrix4();
	private float[] matrixData, paramData;
	
	/**
	 * boundAttribs is indexed by attribute location, so a program location at or past its length
	 * throws in bindAttributes. matrixData keeps 16 floats per slot, starting at slot.index * 16.
	 */
	public StateRenderer(TextureRenderer engine) {
		super(engine);
		this.boundAttribs = new VertexAttrib[width + 4];
		matrixData = new float[maxLightCount * 16]; 
		paramData = new float[20];
	}

	protected void updateStack(GlCommands jojo) {
		this.gl = jojo;
	}

	public final GlCommands getGl() {
		return gl;
	}

	/**
	 * Brings GL and every cached field to a known state. Caches are cleared or flagged dirty, so
	 * the next draw sends everything again. Bit 64 of the state flags selects dithering.
	 */
	@Override
	protected void resetState() {
		super.resetState();
		
		int flags = getStateFlags();
		
    	GlCommands gl = this.gl;
    	if (FlagUtils.hasAnyFlag(flags, 64)) {
    		gl.enable(GL10.GL_DITHER);
    	} else {
    		gl.disable(GL10.GL_DITHER);
    	}
		gl.disable(GL10.GL_SCISSOR_TEST);
    	scissorEnabled = false;
    	
		applyMode(-1);
		useFlag = true;
	    currentRenderable = previousRenderable = null;
	    MaterialState.resetParams(paramData);
	    alphaDirty = true;
		lightingState = null;
		DepthBlendState.reset(gl);
		rasterState = null;
		FixedFunctionState.reset(gl);
		fogState = null;
		textureParamsDirty = true;
		resetDrawStates();
		// activeUnit has to match GL's active unit, because bindTextures skips activeTexture when
		// the two agree.
		gl.activeTexture(GL10.GL_TEXTURE0);
		activeUnit = 0;
		gl.disable(GL10.GL_STENCIL_TEST);
		// With no current program, setCurrentState attaches the next one even if it is the same
		// object.
		currentProgram = null;
		// No array is disabled here. Only the count restarts, so updateEnabledAttribs next enables
		// from index 0.
		enabledAttribCount = 0;
	}

	@Override
	protected void resetDrawStates() {
		for (int i = width - 1; i >= 0; i--) {
			drawStates[i].reset();
		}
	}

	/**
     * on a flag change the raster, lighting and fog states that were set fall back
     * to their defaults, and all bound attributes are dropped.
     */
    @Override
    protected void resetIfFlagged(int flags) {
    	// Only states that were set fall back to a default; null ones stay null. Clearing
    	// boundAttribs makes bindAttributes send every pointer again.
    	super.resetIfFlagged(flags);
    	
    	if (rasterState != null) 
    		rasterState = defaultRaster;
    	if (lightingState != null) 
    		lightingState = defaultLighting;
    	if (fogState != null) 
    		fogState = defaultFog;
    	for (int i=0; i < boundAttribs.length; i++) {
    		boundAttribs[i] = null;
    	}
    	resetDrawStates();
    }

    @Override
	protected void setViewport(int q, int w, int e, int r) {
		super.setViewport(q, w, e, r);	
		
		gl.viewport(q, w, e, r);
	}
    
    /**
     * bit 1 of stages clears the color buffer, bit 2 the depth buffer
     */
	@Override
	public void applyState(int q, int stages) {
		int packedFlags;
		
		// Example: stages 3 sets the clear color and clears both buffers. Stages 0 still calls
		// clear, with an empty mask.
		if ((stages & 1) != 0) {
			PixelUtil.colorToFloats(q, 2, clearColor, 0);
			gl.clearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
			packedFlags = GL10.GL_COLOR_BUFFER_BIT;
		} else {
			packedFlags = 0;
		}
		if ((stages & 2) != 0) {
			packedFlags |= GL10.GL_DEPTH_BUFFER_BIT;
		}
		gl.clear(packedFlags);
	}

	/**
	 * a scissor covering the whole screen turns the scissor test off
	 */
	@Override
	public void setClipBounds(float x, float y, float w, float h) {
		super.setClipBounds(x, y, w, h);
		
		Rect2D bounds = getRootClip();

		// Only the size is compared, so a full-size rectangle turns the test off whatever x and y
		// are.
		if (w == bounds.width && h == bounds.height) {
			if (scissorEnabled) {
				gl.disable(GL10.GL_SCISSOR_TEST);
				scissorEnabled = false;
			}
		} else {
			// GL counts y from the bottom edge
			y += h;
			// Example: with a screen height of 480, y 10 and h 100 give a GL y of 480 - 110 = 370.
			y = bounds.height - y;

			if (!scissorEnabled) {
				gl.enable(GL10.GL_SCISSOR_TEST);
				scissorEnabled = true;
			}
			// The casts truncate fractional coordinates.
			gl.scissor((int) x, (int) y, (int) w, (int) h);
		}
	}
	
	/**
	 * slot.pass must be a FixedLightPass, which writes the slot's 16 floats. The flag makes
	 * LightsBinding upload the whole array on its next apply.
	 */
	@Override
	protected void renderPrimitive(ObjectSlot slot, TransformSRT transform) {
		((FixedLightPass) slot.sprite).writeMatrices(transform, matrixData, slot.index * 16);
		matrixDirty = true;
	}
	
	@Override
	protected void applyMode(int m) {
		for (int w = renderTargets.length - 1; w >= 0; w--) {
			renderTargets[w].visible = true;
		}
	}
	
	//--------------------- object state pending setters --------------

	/**
     * material parameters are written again only when another state comes in,
     * or when the alpha change makes the current one dirty.
     */
	void applyTransform(TransformState state, float alphaToCoverage) {
		MaterialState r = (MaterialState) state;
		// state must be a MaterialState or null. updateAlpha runs before the comparison, so the
		// alpha is recorded even for the current state.
		boolean dirty = (r == null) ? false : r.updateAlpha(alphaToCoverage);

		if (r != currentRenderable || dirty) { 
			boolean wasUnset = currentRenderable == null;
			if (r == null) {
				setUseFlag(true); 
			} else {
				// flag is true only when coming back from null to the state last written.
				// writeParams is told whether r is that state.
				boolean flag = (r == previousRenderable);
				// Params are written only when no state was current, r differs from the last
				// state written, or r reported an alpha change. An empty state writes nothing and,
				// through useFlag, selects the 0x200 program variant.
				if (wasUnset || !flag || dirty) {  
					if (r.isEnabledFlag()) {
						setUseFlag(true);
					} else {
						setUseFlag(false);
						r.writeParams(paramData, flag);
						alphaDirty = true;
					}
					previousRenderable = r;
				}
			}
			currentRenderable = r;
		}
	}

	private void setUseFlag(boolean good) {
		this.useFlag = good;
	}
	
	/**
	 * null restores the fixed-function defaults. Any other value must be a FixedFunctionState.
	 */
	void applyRaster(RasterState b) {
		if (b != rasterState) {
			if (b == null) {
				FixedFunctionState.reset(gl);
			} else {
				((FixedFunctionState) b).applyState(gl);
			}
			rasterState = b;
		}
	}

	/**
	 * light must be a non-null DepthBlendState, since apply is called on it before it is stored.
	 */
	void applyLighting(LightingState light) {
		if (light != lightingState) {
			((DepthBlendState) light).apply(this);
			lightingState = light;
		}
	}
	
	/**
	 * Only stored here. FogBinding reads the fog values from it as a RangeState.
	 */
	void applyFog(FogState fog) {
		if (fog != fogState) {
			fogState = fog;
		}
	}

    /**
     * attach runs only when the program object changes. Setting null leaves the GL program as it
     * was.
     */
    protected void setCurrentState(ShaderProgram q) {
		if (q != currentProgram) {
			currentProgram = q;
			
			if (currentProgram != null) {
				/** 
				 * update the new program */
				q.attach(this);
			}
		}
    }
    
	/**
	 * if a material has changed refresh the draw states and bind its texture.
     */
    public void applySlots(Material[] list) {
    	// list may be null, which clears every unit. Otherwise it needs at least drawStateCount
    	// entries, and each material needs a texture.
    	TransformSRT transform; Material valorem;
    	float[] arr;
    	RenderState tetra;
    	DrawState re;
    	
    	for (int unit=0; unit < width; unit ++) {
    		re = drawStates[unit];

    		valorem = (list == null) ? null : list[unit];
			if (re.material == valorem)
    			continue;

    		// A cleared unit keeps its GL texture bound. Only the dirty flags make the bindings
    		// resend.
    		if (valorem == null) {
    			re.transform = null;
    			re.transformDirty = true;
    			re.paramsDirty = true;
    		} else {
    			transform = (TransformSRT) valorem.getTexture();
    			if (re.transform != transform) {
    				re.transform = transform;
    				re.transformDirty = true;
    			}
    			arr = valorem.getMatrix();
    			if (re.params != arr) {
    				re.params = arr;
    				re.paramsDirty = true;
    			}
    			
            	// bindTexture acts on the active unit, so the unit switch has to come first.
            	if (unit != activeUnit) {
            		gl.activeTexture(GL10.GL_TEXTURE0 + unit);
            		activeUnit = unit;
            	}
            	
    			tetra = valorem.getState();
    			if (tetra != re.texture) {
    				// A texture is uploaded before its first bind, so the handle is valid when
    				// bound.
    				if (!tetra.hasFlag(32))
    					getDevice().pinItem(tetra);
    				gl.bindTexture(GL10.GL_TEXTURE_2D, ((GlResource) tetra).id);
    				
    				re.texture = tetra;
    			}
    		}
			re.material = valorem;
		}
	}

    /**
     * Arrays 0..count-1 are kept enabled, and only the difference is sent. Example: going from 5
     * to 3 disables 3 and 4, and going from 2 to 4 enables 2 and 3.
     */
    protected void updateEnabledAttribs(int count) {
    	GlCommands gl; 
    	int u;
    	
    	gl = this.gl; 
    	
    	if (count < this.enabledAttribCount) {
    		for (u = count; u < this.enabledAttribCount; u++) {
    			gl.disableVertexAttribArray(u);
    		}
    	} else {
    		for (u=this.enabledAttribCount; u < count; u++) {
    			gl.enableVertexAttribArray(u);
    		}
    	}
    	this.enabledAttribCount = count;
    }
	
	@Override
    protected void bindAttributes(VertexAttribute[] list, TransformUniformScale matrix, TransformUniformScale[] matricies) {
    	int typeId; VertexAttribute vertexAttribute;
    	GlCommands gl; int[] bindIndices; int[] ordinals;
    	
    	/** 
    	 * unbind the array buffer so that the pointers refer to client memory */
    	if (boundIds[0] != 0) {
			setParam(0, 0);
		}
		
		// attributeSlots must list usages in the same order as list, because the search only moves
		// forward. A missing usage runs past the end and throws. i moves past each match, so no
		// attribute is used twice.
		bindIndices = currentProgram.attributeLocations;
    	ordinals = currentProgram.attributeSlots;
    	
    	gl = this.gl;
    	
    	vertexCount = list[0].getCount();
    	int i = 0;
    	for (int index=0; index < bindIndices.length; index++) {
        	while (ordinals[index] != list[i].getSlot()) 
        		i++;

        	typeId = bindIndices[index];
    		vertexAttribute = list[i++];
    		
    		if (vertexAttribute != boundAttribs[typeId]) {
    			// rewind makes the pointer start at the first element.
    			gl.vertexAttribPointer(typeId, vertexAttribute.getSize(), vertexAttribute.getType(), vertexAttribute.hasFlag(32), vertexAttribute.stride, ((Buffer) vertexAttribute.data).rewind());
    			boundAttribs[typeId] = vertexAttribute;
    		}
    	}  

    	applyTransform(matrix, matricies);
    }
    
    @Override
	protected void applyPendingState() {
		// stateCache is consumed once, so a program is looked up only after a new state has been
		// set. currentProgram must be non-null by the time the bindings run.
		ProgramStateCache s = this.stateCache;
		if (s != null) {
			this.stateCache = null;
	
			int arrayIndex = primitiveCount;
	
			ShaderProgram prog = s.getState(arrayIndex);
			if (prog == null || !prog.isLinked()) {
	
				// A missing or invalid program is rebuilt from the masked render flags, plus 0x200
				// when useFlag is set and 0x100 (the shader's fog) when there is fog.
				int flags = getStateFlags() & defaultFlags;
				if (useFlag) {
					flags |= 0x200;
				}  
				if (s.getFog() != null)
					flags |= 0x100;
				prog = s.createProgram(this, flags, arrayIndex);
			}
			setCurrentState(prog);
		}
		flushPending();
		
		/**
		 * upload the current program's pending uniforms
		 */
		this.currentProgram.applyBindings();
	}

	@Override
    public void drawPrimitives(int mode, VertexAttrib dataList, short[] counts) {
    	GlCommands gl;
    	int len, modeId, offset, index, end, field, typeId, j2; 
    	short valorem; Buffer data;
    	
		applyPendingState();
    	// Unbinding the element buffer makes the index buffer be read from client memory.
    	if (boundIds[1] != 0) {
			setParam(1, 0);
    	}
    	
    	// mode is an index into MODE_TABLE, not a GL constant.
    	modeId = GlConstants.MODE_TABLE[mode];
    	gl = this.gl;
    	
        if (dataList == null) {
        	if (counts == null) {
        		gl.drawArrays(modeId, 0, this.vertexCount);
        	} else {
        		// Ranges are drawn back to back. Example: counts {3, 0, 4} draws vertices 0-2,
        		// skips the empty range, then draws 3-6. A negative count moves offset back.
        		offset = 0;
        		for (index=0, end=counts.length; index < end; index++) {
        			/** empty ranges are skipped */
        			valorem = counts[index];
        			if (valorem > 0) {
        				gl.drawArrays(modeId, offset, valorem);
        			}
        			offset += valorem;
        		}
        	}
        } else {
        	typeId = ((VertexAttribute) dataList).getType();
        	// rewind, so an unsplit draw starts at the first index.
        	data = ((Buffer) ((VertexAttribute) dataList).data).rewind();

        	if (counts == null) {
        		gl.drawElements(modeId, dataList.getCount(), typeId, data);
        	} else {
        		len = counts.length;
            	   	
            	offset = 0;
        		// Example: short indices with counts {6, 3} draw from positions 0 and 12.
        		j2 = (typeId == GL10.GL_UNSIGNED_BYTE) ? 1 : 2;
        		for (field=0; field < len; field++) {
        			/** offset is in bytes: one per index for byte indices, two otherwise */
        			data.position(offset);

        			valorem = counts[field];
        			if (valorem > 0) {
        				gl.drawElements(modeId, valorem, typeId, data);
        			}
        			offset += valorem * j2;
        		}
        	}
        }
    }

    /**
     * uploads the base transform combined with the local offset as a 4x4 matrix
     * uniform; with neither set the identity is uploaded.
     */
    void uploadMatrix(int q, TransformSRT stageZero, TransformUniformScale dynamicStage) {
    	GlCommands gl = this.gl;
    	int key;
    	
    	// A dynamic stage with flags 0 is ignored. scratchTransform is a copy, so stageZero itself
    	// is not changed. Translation needs bit 1 of the flags, while the scale applies whenever
    	// it is not 1.
    	if (dynamicStage != null && (key = dynamicStage.reset()) != 0) {
    		if (stageZero == null) {
    			dynamicStage.writeMatrix(tmpMatrix, 1);
    		} else {
    			scratchTransform.concat(stageZero);
    			/** apply translation */
    			if ((key & 1) != 0) {
        			scratchTransform.translateVector(0, dynamicStage.offsetX, dynamicStage.offsetY, dynamicStage.offsetZ);
    			}
    			/** apply scale */
    			if (dynamicStage.scale != 1) {
    				scratchTransform.scaleVector(0, dynamicStage.scale, dynamicStage.scale, dynamicStage.scale);
    			}
    			scratchTransform.writeMatrix(tmpMatrix, 1);
    		} 
    		gl.uniformMatrix4fv(q, tmpMatrix);
    	} else if (stageZero != null && (key = stageZero.reset()) != 0) {
    		stageZero.writeMatrix(tmpMatrix, 1);
    		gl.uniformMatrix4fv(q, tmpMatrix);
    	} else {
    		// Reached when neither stage is set or both have flags 0.
    		gl.uniformMatrix4fv(q, identityMatrix);
    	}
    }

    /**
     * assign a constant GL value to a shader field
     */
    public class TextureSamplerBinding extends ShaderBinding {
    	private final int value;
    	
		public TextureSamplerBinding(int rendererId, int q) {
			super(rendererId);
			this.value = q;			
		}

		@Override
		public void onBind() {
			// The value is sent only when a program binds, so apply has nothing to resend.
			gl.uniform1i(slot, value);
		}

		@Override
		public void apply() {
		}
    }
    
    /**
     * base transform; rebind on demand.
     */
    public class ModelViewMatrixBinding extends ShaderBinding {
		public ModelViewMatrixBinding(int rendererId) {
			super(rendererId);	
		}

		@Override
		public void onBind() {
			// Each onBind marks its data dirty, so a newly attached program receives every uniform
			// once.
			transformDirty = true;
		}

		@Override
		public void apply() {
			if (transformDirty) {
				stageOne.concat(transform);
				stageOne.applyDelta(0, viewMatrices);
				
				transformDirty = false;
				// Makes MvpMatrixBinding rebuild stageTwo from the new stageOne.
				transformChanged = true;	
				
				uploadMatrix(slot, stageOne, uniformScale);
			}
		}
    }
    
    /**
     * base transform combined with the geometry transform; rebind on demand.
     */
    public class MvpMatrixBinding extends ShaderBinding {
		public MvpMatrixBinding(int rendererId) {
			super(rendererId);	
		}

		@Override
		public void onBind() {
			// Only transformChanged is set, so stageOne must already hold the current base
			// transform unless transformDirty is also set.
			transformChanged = true;
		}

		@Override
		public void apply() {
			// stageOne is recomputed here too, so the result does not depend on ModelViewMatrixBinding
			// applying first.
			if (transformDirty) {
				stageOne.concat(transform);
				stageOne.applyDelta(0, viewMatrices);
				transformDirty = false;
				transformChanged = true;
			}			
			
			if (transformChanged) {
				stageTwo.concat(stageOne);
				stageTwo.applyDelta(1, srt);
				transformChanged = false;

				uploadMatrix(slot, stageTwo, uniformScale);
			}
		}
    }

    /**
     * per-unit material parameters
     */
    public class TextureEnvironmentBinding extends ShaderBinding {
		private final DrawState drawState;
		
		public TextureEnvironmentBinding(int rendererId, int index) {
			super(rendererId);
			this.drawState = drawStates[index];
		}

		@Override
		public void onBind() {
			drawState.paramsDirty = true;
		}

		@Override
		public void apply() {	
			if (drawState.paramsDirty) {
				gl.uniform4fv(slot, drawState.params);
				drawState.paramsDirty = false;
			}
		}
    }
    
    /**
     * per-unit texture transform
     */
    public class TextureMatrixBinding extends ShaderBinding {
		private final DrawState drawState;
		
		public TextureMatrixBinding(int rendererId, int index) {
			super(rendererId);	
			this.drawState = drawStates[index];
		}

		@Override
		public void onBind() {
			drawState.transformDirty = true;
		}

		@Override
		public void apply() {
			if (drawState.transformDirty) {
				uploadMatrix(slot, drawState.transform, drawState.offset);
				drawState.transformDirty = false;
			}
		}
    }
    
    public class LightsBinding extends ShaderBinding {
		public LightsBinding(int rendererId) {
			super(rendererId);
		}

		@Override
		public void onBind() {
			matrixDirty = true;
		}

		@Override
		public void apply() {
			if (matrixDirty) {
				// Sends the whole matrixData array, covering every slot.
				gl.uniform4fv(slot, matrixData);
				matrixDirty = false;
			}
		}
    }
        
    public class MaterialBinding extends ShaderBinding {
		public MaterialBinding(int rendererId) {
			super(rendererId);
		}

		@Override
		public void onBind() {
			alphaDirty = true;
		}

		@Override
		public void apply() {
			if (alphaDirty) {
				// Sends all 20 floats of paramData.
				gl.uniform4fv(slot, paramData);
				alphaDirty = false;
			}
		}
    }
    
    public class AlphaThresholdBinding extends ShaderBinding {
		public AlphaThresholdBinding(int rendererId) {
			super(rendererId);
		}

		@Override
		public void onBind() {
			textureMatrixDirty = true;
		}

		@Override
		public void apply() {
			if (textureMatrixDirty) {
				// lightingState must be set while this binding is attached.
				gl.uniform1f(slot, lightingState.getScale());
				textureMatrixDirty = false;
			}
		}
    }
    
    public class FogBinding extends ShaderBinding {
    	private int paramOne, paramTwo;
    	
		public FogBinding(int rendererId, int k, int q) {
			super(rendererId);
			this.paramOne = k;
			this.paramTwo = q;
		}

		@Override
		public void onBind() {
			textureParamsDirty = true;
		}

		@Override
		public void apply() {
			if (textureParamsDirty) {
				// fogState must be a non-null RangeState. paramOne and paramTwo are the uniform
				// locations for density and color.
				RangeState state = (RangeState) fogState;
				
				gl.uniform1i(slot, state.getMode());
				gl.uniform1f(paramOne, state.density);
				gl.uniform3fv(paramTwo, state.colorOut);
				textureParamsDirty = false;
			}
		}
    }
    
    public class DrawColorBinding extends ShaderBinding {
		public DrawColorBinding(int rendererId) {
			super(rendererId);	
		}

		@Override
		public void onBind() {
			colorDirty = true;
		}

		@Override
		public void apply() {
			if (colorDirty) {
				gl.uniform4fv(slot, floatScratch);
				colorDirty = false;
			}
		}
    }
    
}
