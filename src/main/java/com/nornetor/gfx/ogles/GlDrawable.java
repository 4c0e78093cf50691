/*
 * Base renderer for the OpenGL ES system that records draw input and marks changes instead of
 * applying them at once. drawBatch only stores an attribute group; flushPending later applies it,
 * or the cached single attributes, when it is not the active group. Color, transform, clip shape
 * and per-unit materials set dirty flags for applyPendingState to consume. The binding, upload and
 * indexed-draw hooks default to GlGraphicsSystem.unsupported; GlMesh calls setParam, uploadBuffer
 * and drawIndexed on unit 1.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.CameraNode;
import com.nornetor.scene.mesh.DrawState;
import com.nornetor.scene.mesh.VertexAttrib;
import com.nornetor.scene.mesh.VertexBuffer;
import com.nornetor.scene.nodes.FogState;
import com.nornetor.scene.nodes.LightingState;
import com.nornetor.scene.nodes.RasterState;
import com.nornetor.scene.nodes.RenderContext;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.stack.TransformUniformScale;

import java.nio.ByteBuffer;

/**
 * Renderer base of the OpenGL ES graphics system; keeps the bound buffer ids,
 * pending attributes and the material of each unit.
 */

public  abstract class GlDrawable extends AbstractRenderer{

	protected static final float[] DEFAULT_VECTOR={0.0F,0.0F,0.0F,1.0F};

	protected VertexAttrib[] boundAttribs;
	protected int vertexCount;

	protected AttributeGroup activeGroup;
	protected AttributeGroup pendingGroup;

	protected boolean colorDirty;
	/**
	 * Holds the float form of the current color. setColor refreshes it only when the color value
	 * changes.
	 */
	protected final float[] floatScratch=PixelUtil.newFloatBuffer(2);

	private VertexAttrib primary;
	private VertexAttrib secondary;
	private VertexAttrib tertiary;
	private VertexAttrib[] extras;
	

	private TransformUniformScale pendingMaterial;
	private TransformUniformScale[] pendingMaterials;
	protected boolean scissorEnabled;
	protected TransformSRT srt;
	protected boolean transformChanged;
	protected Transform transform;
	protected TransformUniformScale uniformScale;
	protected boolean transformDirty;
	protected RasterState rasterState;
	protected LightingState lightingState;
	protected FogState fogState;
	protected int activeUnit;
	protected boolean useFlag;
	

	public boolean colorWriteRed;
	public boolean colorWriteGreen;
	public boolean colorWriteBlue;

	protected final GlGraphicsSystem system;


	protected final DrawState[] drawStates;
	
	protected final RasterState defaultRaster;
	protected final LightingState defaultLighting;
	protected final FogState defaultFog;

	/**
	 * Bound buffer id per unit. GlMesh compares slot 1 with its own id to decide whether to
	 * rebind. resetState zeroes both slots.
	 */
	protected int[] boundIds;
	protected final VertexAttrib fixedAttrib;
	
	protected abstract void applyPendingState();

	protected abstract void resetDrawStates();
	
	public GlDrawable(GlGraphicsSystem system) {
		super(system);
		boundIds=new int[2];
		this.system=system;
		RenderContext factory=(RenderContext)system.getFrameState();
		// The three default states come from the frame's factory, and onRelease disposes each of
		// them.
		defaultRaster=(RasterState)factory.newObjectOfType(410);
		defaultLighting=(LightingState)factory.newObjectOfType(409);
		defaultFog=(FogState)factory.newObjectOfType(408);

		// One DrawState per unit; applyTransform walks exactly width of them.
		drawStates=new DrawState[this.width];
		for(int i=0;i<drawStates.length;i++){
			drawStates[i]=new DrawState();
		}
		
		fixedAttrib=factory.createVertexBuffer(1,4,1,1,null);
	}




	
	@Override
	protected void onRelease() {
		super.onRelease();
		defaultRaster.dispose();
		defaultLighting.dispose();
		defaultFog.dispose();
		fixedAttrib.dispose();
	}
	
	@Override
	protected void resetState() {
		super.resetState();
		ArrayUtils.fill(boundIds,0,0,boundIds.length);
	}

	/** Color write per component. */
	@Override
	public void setColorWrite(boolean red,boolean green,boolean blue){
		colorWriteRed=red;
		colorWriteGreen=green;
		colorWriteBlue=blue;
		// Every call also drops lightingState back to the default lighting state.
		lightingState=defaultLighting;
	}
	
	/** Global RGBA color. */
	@Override
	public void setColor(int color){
		// floatScratch is recomputed only for a new color, but colorDirty is set either way.
		if(color != this.color){
			PixelUtil.colorToFloats(color, 2, floatScratch, 0);
		}


		// The comparison above reads this.color before the superclass call, so it tests the
		// previous color.
		super.setColor(color);
		this.colorDirty=true;
	}


	@Override
	protected void applyState(CameraNode camera,TransformSRT modelTransform) {

		super.applyState(camera,  modelTransform);
		// Marks the transform for reapplication after the camera and model transform are handed to
		// the superclass.
		transformDirty=true;
	}

	@Override
	protected void setClipShape(TransformSRT srt) {
		// The clip shape sets transformChanged, which is a separate flag from transformDirty.
		this.srt=srt;
		this.transformChanged=true;
	}


	@Override
	public void setMatrix(Transform transform) {
		this.transform=transform;
		transformDirty=true;
	}


	/**
	 * Sets the material and the material of each unit, marking what changed.
	 **/
	protected final void applyTransform(TransformUniformScale material, TransformUniformScale[] materials){

		// Compared by reference, so passing the same material object again sets no flag.
		if(material!=this.uniformScale){
			this.uniformScale=material;
			transformDirty=true;
		}

		for(int i=0;i<width;i++){
			DrawState state=drawStates[i];
			// A null materials array clears the material of every unit. Otherwise the array needs
			// at least width entries.
			TransformUniformScale newShader=materials==null?null:materials[i];

			if(newShader!=state.offset){

				state.offset=newShader;
				// transformDirty is set when a unit's material changes and is never cleared here.
				state.transformDirty=true;
			}
		}

	}
	@Override
	public final void drawBatch(VertexBuffer batch){
		// Only records the batch, which must be an AttributeGroup. Nothing is applied until
		// flushPending runs.
		this.pendingGroup=(AttributeGroup)batch;
	}
	protected void flushPending(){
			// complete any pending operation

			AttributeGroup group=this.pendingGroup;
			// If the pending group is already the active one, nothing is applied and it stays in
			// pendingGroup. With no pending group, a cached primary attribute is bound together
			// with secondary, tertiary, extras and the pending materials. primary is then cleared,
			// so the same set is not bound twice.
			if(group!=null){
				if(group!=this.activeGroup){
					group.applyTo(this);
					this.activeGroup=pendingGroup;
					pendingGroup=null;
				}
			}else{
				VertexAttrib primary=this.primary;
				if(primary!=null){
					bindAttributes(AttributeGroup.gatherAttribs(primary,secondary,tertiary,extras),pendingMaterial,pendingMaterials);
					this.primary=null;
				}
			}
	}
	protected void  bindAttributes(VertexAttribute[] objects,TransformUniformScale material,TransformUniformScale[] materials){
		GlGraphicsSystem.unsupported();
	}
	protected void bindAttributeOffsets(VertexAttribute[] attributes,TransformUniformScale material,TransformUniformScale[] materials, int flags){
		GlGraphicsSystem.unsupported();
	}

	/**
	 * Bit flags of the attributes in use, taken from the groups when no attribute is cached; none
	 * before the first batch is drawn.
	 */

	protected final int getStateFlags(){
		VertexAttrib primary=this.primary;
		if(primary==null){
			AttributeGroup group=this.pendingGroup;
			// The pending group takes precedence over the active one. With neither, the result is
			// 0.
			return group!=null?group.getFlagWord(1):activeGroup!=null?activeGroup.getFlagWord(1):0;
		}
		// Bits: 1 for primary, 2 for secondary, 4 for tertiary and 0x40 for extras. For example,
		// primary plus tertiary gives 1|4 = 5, and adding extras gives 0x45.
		int result=primary!=null?1:0;
		if(secondary!=null)result|=2;
		if(tertiary!=null)result|=4;
		return extras!=null?result|0x40:result;



	}
	
	
	/**
	 * unit indexes boundIds. Like the other hooks below, this defaults to
	 * GlGraphicsSystem.unsupported, which has no effect.
	 */
	protected void setParam(int unit,int index){
		GlGraphicsSystem.unsupported();
	}
	protected void uploadBuffer(int unit,ByteBuffer b,int len,int dst){
		GlGraphicsSystem.unsupported();
	}
	protected void uploadBufferRange(int unit,ByteBuffer b,int off,int len,int dst){
		GlGraphicsSystem.unsupported();
	}
	/**
	 * GlMesh passes its queryInt slot, the element count, the GlDataBuffer handle and its index
	 * array.
	 */
	public void drawIndexed(int slot, int count, int dst, short[]indices){
		GlGraphicsSystem.unsupported();
	}
}
