/*
 * Graphics layer that drives a GlBackend through the lifecycle of a native context. The
 * constructor builds and initializes the backend. onActivate creates the context and selects a
 * buffer slot once, then attaches a state on each activation when createContextOnStart is set;
 * onDeactivate detaches it. releaseResources releases pipeline and state and ends with
 * destroyContext. The attachNative and releaseNative methods wrap raw objects in handles and
 * forward to the typed methods, while mesh and image ids pass through the two IntWriteBuffer units
 * that onBeforeAttach flushes.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.buffer2.IntStore;
import com.nornetor.d.buffer2.IntValue;
import com.nornetor.d.buffer2.IntWriteBuffer;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.RenderState;
import com.nornetor.engine.graphics.render.layer.LayerBase;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.d.properties.PropertySet;

public abstract class GlGraphicsSystem extends LayerBase implements IntStore{

	/**
	 * Native context. It is null until onActivate or attachContext runs, and only releaseResources
	 * sets it back to null.
	 */
	private GlTargetHandle activeState;
	private GlPipelineHandle activePipeline;
	private boolean stateDirty;
	private GlStateHandle pendingState;
	private Object pipelineValue;



	/**
	 * Ids handed to selectContext as the requested ids; this is the constructor's slotIds array.
	 */
	private int[] scratchIds;

	/**
	 * The constructor's scratchSizes array, passed to createState as its last argument.
	 */
	private int[] scratchSizes;
	/**
	 * Units 0 and 1 of this store. setItemFlag returns image ids to vertexBinding, and setResource
	 * passes mesh ids through indexBinding.
	 */
	protected IntWriteBuffer vertexBinding=new IntWriteBuffer(this, 0, -1);
	protected IntWriteBuffer indexBinding=new IntWriteBuffer(this, 1, -1);

	private boolean deferRequested;
	private boolean deferred;

	private GlBufferHandle currentContext;
	
	public abstract int queryInt(int type);

	public abstract void  logTrace(String clazz, String methodName, String message);

	

	/**
	 * Every live GlMesh registers here. detachState passes the whole list to
	 * indexBinding.transferAll with false.
	 */
	private ObjectArray resources=new ObjectArray(128,256);
	private final GlBackend backend;
	private int[] slotIds;
	protected GlGraphicsSystem(GameEngine owner, ImageLoader loader,
			RenderFactory system, int[][] uniforms,
			int[] slotIds, int[] scratchSizes) {
		super(owner, loader, system, uniforms);
		backend=createBackend();
		// initialize follows createBackend directly, so the backend defaults exist before any
		// attach or applyState call.
		backend.initialize();

		this.slotIds=slotIds;
		setScratch(slotIds,scratchSizes);
	}

	public final void logMessage(String Clazz, String Message){
		this.logTrace(Clazz, Message, null);
	}

	
	public final void checkError(){
		// Only logs a fixed trace line with a null message; the backend is not queried.
		logMessage("GfxSystem3DOGLES", "checkGLError");
	}
	private final void setScratch(int[] ids, int[] Arrays){
		
		this.scratchIds=ids;
		this.scratchSizes=Arrays;
	}
	
	@Override
	protected final void onActivate() {
		super.onActivate();
		
		// The context is created once and kept across activations; only releaseResources destroys it.
		if(this.activeState==null){
			this.activeState = backend.createContext();
		}
		// The slot is also selected once. attachContext selects it again for a new context.
		if(this.currentContext==null){
			
			currentContext=selectContext(backend,activeState,scratchIds);
		}

		// initFlags sets createContextOnStart to true. With it, a state is attached on every
		// activation and detached again in onDeactivate.
		if(getConfig().getBoolean("createContextOnStart"))attachState(activeState,currentContext);

		if(deferRequested)deferred=true;
	}
	
	public GlBufferHandle attachContext (GlTargetHandle context) {
		this.activeState=context;
		// The previous context is replaced, not destroyed, and a slot is selected for the given
		// one.
		currentContext=selectContext(backend, activeState, scratchIds);
		return currentContext;
	}

	public final Object attachNativeContext(Object owner, Object context){
		return attachContext(backend.wrapTarget(context)).getValue();
	}

	/**
	 * Asks bindBuffers for a count in scratchSizes[0], allocates that many handles, then fetches
	 * with the requested ids. If that fetch fails or reports 0, it fetches again with the
	 * backend's fallback ids. For example, a count of 3 gives three slots, and handles[0] is
	 * returned. A count of 0 leaves the array empty, so handles[0] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static GlBufferHandle selectContext(GlBackend backend,GlTargetHandle context,int[] ids){
		
        int []support=new int[2];
		backend.queryInts(context, support);
		
		int[] scratchSizes=new int[1];
		backend.bindBuffers(context, null, 0, scratchSizes);
		GlBufferHandle[] handles=new GlBufferHandle[scratchSizes[0]];
	
		// fall back to the backend's own ids when the requested ones give nothing
		if((backend.fetchBuffers(context, ids, handles, handles.length, scratchSizes)==false)||scratchSizes[0]==0){
			backend.fetchBuffers(context,backend.getIndices(), handles, handles.length, scratchSizes);
		}
		return handles[0];

	}

	/**
	 * Makes the slot current and creates a state derived from the backend's default state. The
	 * result is kept in pendingState, which applyState(true) binds.
	 */
	public GlStateHandle attachState (GlTargetHandle context,GlBufferHandle contextSlot) {
		currentContext=contextSlot;
		pendingState=backend.createState(context,contextSlot,backend.getDefaultState(),scratchSizes);
		return pendingState;
	}

	public final Object attachNativeState(Object owner, Object context, Object contextSlot){
		return attachState(backend.wrapTarget(context),backend.wrapBuffer(contextSlot)).getValue();
	}

	public GlStateHandle attachDefaults (GlBufferHandle contextSlot) {
		GlBackend backend=getBackend();
		currentContext=contextSlot;
		// Switches context, state and pipeline to the backend's defaults without creating or
		// destroying anything.
		activeState=backend.getDefaultContext();
		pendingState=backend.getDefaultStateHandle();
		activePipeline=backend.getDefaultPipelineHandle();
		return pendingState;
	}

	public Object attachNativeDefaults(Object contextSlot){
		return attachDefaults(backend.wrapBuffer(contextSlot)).getValue();
	}

	public void detachState (GlTargetHandle osState, GlStateHandle handles) {
		// Binds the default pipeline and state first. It then passes all registered meshes with
		// false, the same direction GlMesh.onRelease uses through setResource.
		applyState(false);
		indexBinding.transferAll(resources,false);
		GlDrawable drawable=(GlDrawable)getRenderer();
		
		// With no renderer, no flag is set.
		if(drawable!=null){
			drawable.addFlags(16);
		}
		
		backend.destroyState(osState,handles);
		// Cleared so releaseResources does not detach the same state a second time.
		pendingState=null;
	}
	
	public final void detachNativeState(Object owner, Object context, Object state){
		detachState(backend.wrapTarget(context),backend.wrapState(state));
	}
	

	


	public GlPipelineHandle attachPipelineFor(Object obj){
		return attachPipeline(activeState,currentContext,obj);
	}
	public GlPipelineHandle attachPipeline(GlTargetHandle context,GlBufferHandle contextSlot,Object pipelineContext) {
		// Passes null as client data and remembers the pipeline object in pipelineValue.
		activePipeline = backend.createPipeline(context,contextSlot,pipelineContext,null);
		pipelineValue=pipelineContext;
		return activePipeline;
	}

	public final Object attachNativePipeline(Object owner, Object context, Object contextSlot, Object pipelineContext){
		return attachPipeline(backend.wrapTarget(context),backend.wrapBuffer(contextSlot),pipelineContext).getValue();
	}

	public boolean releaseActiveLayer(){
		return releaseLayer(activeState,activePipeline);
	}
	public boolean releaseLayer(GlTargetHandle context,GlPipelineHandle program) {
		boolean result=backend.releasePipeline(context,program);
		// Compares the wrapped objects by reference, because releaseNativePipeline builds a new
		// handle around the same object. activePipeline is cleared only when it wraps the released
		// one.
		if(activePipeline!=null&&program!=null&&activePipeline.getValue()==program.getValue())activePipeline=null;
	
		return result;
	}

	public final void releaseNativePipeline(Object owner, Object context, Object pipeline){
		releaseLayer(backend.wrapTarget(context),backend.wrapPipeline(pipeline));
	}

	/**
	 * true binds the active pipeline with pendingState, and false restores the backend's default
	 * pipeline and state. The same handle is passed as both new and old pipeline.
	 */
	public boolean applyState(boolean active) {
		
		boolean result;
		if(active){
			result=backend.bindPipeline(activeState, activePipeline,activePipeline,pendingState);
		}else{
			result=backend.bindPipeline(activeState, backend.getDefaultPipeline(),backend.getDefaultPipeline(),backend.getDefaultState());
		}
		return result;
	}
	
	public final void validateActivePipeline(){
		backend.validatePipeline(activeState,activePipeline);
	}

	public final GlBackend getBackend(){
		return backend;
	}
	


	@Override
	protected void onDeactivate() {
		super.onDeactivate();
		if(stateDirty){
			this.applyState(false);
		}
		// The pipeline is released before the state is detached. The detach runs only when the
		// config flag made onActivate attach a state.
		if(activePipeline!=null)releaseActiveLayer();
		if(getConfig().getBoolean("createContextOnStart"))
		detachState(activeState,pendingState);
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		if(stateDirty){
			this.applyState(false);
		}
		if(activePipeline!=null)releaseActiveLayer();
		// Unlike onDeactivate, this checks pendingState for null, because the state may already be
		// detached.
		if(pendingState!=null)detachState(activeState,pendingState);
		if(activeState!=null){
			// The context is destroyed last, after its pipeline and state.
			backend.destroyContext(activeState);
			activeState=null;
		}
	}
	@Override
	public void read(int unit, int[] dst, int off, int len) {
		unsupported();
	}

	@Override
	public void write(int unit, int[] src, int off, int len) {
		unsupported();
	}

	@Override
	protected final void setItemFlag(RenderState renderState,
                                 boolean add) {
		super.setItemFlag(renderState, add);
		// Assumes the render state is a GlResource, which GlObjectFactory creates for type 415.
		GlResource resource=(GlResource)renderState;
		if(add){
			// On add, the id comes from acquireImage and is stored in the resource. On removal,
			// the old id is queued in vertexBinding and the resource is reset to -1.
			int id=acquireImage(renderState.getFrame(), renderState.getCropX(), renderState.getCropY(),renderState.getOffsetX(), renderState.getOffsetY(), renderState.getOffsetZ(),renderState.isVisible());
			resource.setValue(id);
		}else{
			int id=resource.getValue();
			vertexBinding.add(id);
			resource.setValue(-1);
		}
	}
	

	protected final void setResource(IntValue state,boolean add){
		// Called by GlMesh with true on first draw and with false on release when it holds an id.
		indexBinding.transfer(state,add);
	}


	protected abstract void uploadTextureImage(Bitmap2 image, boolean flush);

	protected abstract int acquireImage(Bitmap2 frame, int cropX, int cropY, int offsetX, int offsetY, int offsetZ, boolean drawShadow);

	
	@Override
	protected void onBeforeAttach() {
		super.onBeforeAttach();
		// Both units are flushed before the superclass attach work completes, including ids queued
		// by earlier removals.
		vertexBinding.flushIfNeeded();
		indexBinding.flushIfNeeded();
		
	}

	protected void addResource(IntValue resource) {
		this.resources.add(resource);
	}
	protected void removeResource(IntValue resource){
		this.resources.remove(resource);
	}
	
	protected abstract GlBackend createBackend();
	@Override
	protected void initFlags(PropertySet properties) {
		super.initFlags(properties);
		properties.setInt("colorFormat", 2);
		properties.setInt("vertexColorFormat", 2);
		properties.setInt("imageColorFormatPreferred",2);
		properties.setBoolean("supportTextureTransform", true);
		// onActivate and onDeactivate test this flag to decide whether a state is attached and
		// detached on each activation.
		properties.setBoolean("createContextOnStart",true);
		properties.setBoolean("supportAntialiasing", true);
		properties.setBoolean("supportTrueColor", true);
		properties.setBoolean("supportDithering",true);
		properties.setBoolean("supportMipmapping", true);
		properties.setBoolean("supportPerspectiveCorrection", false);
		properties.setBoolean("supportLocalCameraLighting", true);
		properties.setInt("maxLights", 8);
		properties.setInt("maxViewportWidth",256);
		properties.setInt("maxViewportHeight",256);
		properties.setInt("maxViewportDimension",256);
		properties.setInt("maxSpriteCropDimension",256);
		properties.setInt("maxTransformsPerVertex", 2);
		properties.setInt("numTextureUnits", 2);

		properties.setInt("stereo3DType", 1);
	}

	// default for operations a backend does not provide; does nothing
	 static void unsupported(){
	}
}
