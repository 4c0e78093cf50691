/*
 * Abstract bridge to a native graphics backend. Subclasses supply the context, state, pipeline and
 * buffer operations, and this base wraps raw backend objects in typed handles. It also keeps a
 * default state, a default pipeline and a fallback id array. GlGraphicsSystem builds one through
 * createBackend and calls initialize straight after, so both default getters return null before
 * that call.
 */
package com.nornetor.gfx.ogles;

public abstract class GlBackend extends GlHandle{
	private GlStateHandle defaultState;
	private GlPipelineHandle defaultPipeline;
	/**
	 * Fallback ids that GlGraphicsSystem.selectContext passes to fetchBuffers when the requested
	 * ids fail or yield a count of 0. getIndices returns this same array as given to the
	 * constructor.
	 */
	private final int[] indices;
	public GlBackend(Object value,int[] indices){
		super(value);
		this.indices=indices;
	}
	/**
	 * Must run before getDefaultState or getDefaultPipeline is read. The state hook runs before
	 * the pipeline hook.
	 */
	public void initialize() {
		defaultState=createDefaultState();
		defaultPipeline=createDefaultPipeline();
	}

	public GlBufferHandle wrapBuffer(Object buffer) {
		return new GlBufferHandle(buffer);
	}
	/**
	 * Wraps the first count entries of src into dst through wrapBuffer, so an override of
	 * wrapBuffer also applies here. Both arrays need at least count slots.
	 */
	protected void wrapAll(GlBufferHandle[] dst, Object[] src, int count){
		for(int i=0;i<count;i++){
			dst[i]=wrapBuffer(src[i]);
		}
	}
	public GlStateHandle wrapState(Object es) {
		return new GlStateHandle(es);
	}

	public GlPipelineHandle wrapPipeline(Object program) {
		return new GlPipelineHandle(program);
	}
	public GlTargetHandle wrapTarget(Object es) {
		return new GlTargetHandle(es);
	}

	public final GlStateHandle getDefaultState(){
		return this.defaultState;
	}

	public final GlPipelineHandle getDefaultPipeline(){
		return this.defaultPipeline;
	}
	public final int[] getIndices(){
		return this.indices;
	}

	public abstract GlStateHandle createState(GlTargetHandle context,
			GlBufferHandle buffer, GlStateHandle oldState, int[] Arrays);

	public abstract GlPipelineHandle createPipeline(GlTargetHandle context,
			GlBufferHandle buffer, Object value, int[] clientData);

	public abstract void destroyContext(GlTargetHandle state) ;

	public abstract void destroyState(GlTargetHandle context, GlStateHandle state);

	public abstract boolean releasePipeline(GlTargetHandle context,
                                            GlPipelineHandle pipeline) ;

	public abstract boolean bindPipeline(GlTargetHandle context,
			GlPipelineHandle value, GlPipelineHandle oldProgram,
			GlStateHandle defaultState);


	/**
	 * selectContext passes a fresh two-element array here and does not use the result.
	 */
	public abstract boolean queryInts(GlTargetHandle context, int[] ids);

	/**
	 * selectContext reads the first element of the last array afterwards and treats 0 like a
	 * failed fetch.
	 */
	public abstract boolean fetchBuffers(GlTargetHandle context, int[] ids,
			GlBufferHandle[] buffers, int count, int[] ints);

	/**
	 * selectContext calls this with null buffers and count 0 first. It reads the first element of
	 * the last array as the number of buffer handles to allocate.
	 */
	public abstract boolean bindBuffers(GlTargetHandle state, GlBufferHandle[] buffers, int count, int[] Arrays);

	public abstract boolean validatePipeline(GlTargetHandle state, GlPipelineHandle pipeline);

	public abstract GlTargetHandle createContext();

	public abstract GlTargetHandle getDefaultContext();

	public abstract GlStateHandle getDefaultStateHandle();

	public abstract GlPipelineHandle getDefaultPipelineHandle();


	protected abstract GlStateHandle createDefaultState();
	protected abstract GlPipelineHandle createDefaultPipeline();
}
