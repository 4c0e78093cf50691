package com.nornetor.scene.mesh;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.BufferedTile;
import com.nornetor.d.n.texture.ImageDrawer;
import com.nornetor.engine.gfx.g3d.nodes.ColorNode;
import com.nornetor.engine.gfx.g3d.nodes.QuadNode;
import com.nornetor.engine.gfx.g3d.nodes.RectNode;
import com.nornetor.d.log.Logger;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.MatrixStack;
import com.nornetor.d.q.stack.Paints;
import com.nornetor.d.q.stack.PooledStack;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.scene.SceneNode;

/**
 * Draws rectangles, lines and images through pairs of reusable nodes, and keeps the camera state,
 * the view and world matrices, and one render slot per primitive.
 */
public abstract class AbstractRenderer extends BufferedTile {
	protected static final com.nornetor.d.q.matrix.Matrix4 defaultModel=ViewportUtil.defaultContext;
	private ImageDrawer postProcessor;
	private CameraNode currentState;
	private int quadIndex;
	private int lineIndex;
	private int pointIndex;
	private int triangleIndex;
	private CameraNode[] states=new CameraNode[1];
	protected TransformSRT worldMatrices=new Matrix4();
	protected TransformSRT viewMatrices=new Matrix4();
	private final Matrix4 tempMatrices=new Matrix4();
	//set when the camera state has to be applied again
	private boolean stateDirty=true;
	private TransformSRT workMatrices=new Matrix4();
	protected final int colorFormat;
	protected final byte[] colorMask;
	protected final ObjectSlot[] renderTargets;
	protected int primitiveCount;
	protected int currentMode=0;
	private float rangeStart=0f;
	private float rangeEnd=1f;
	protected final int width;
	protected final int maxLightCount;
	private final Rect2D viewport=new Rect2D();
	protected final Rect2D stereoViewport=new Rect2D();
	private RectNode[] colorBuffers=new RectNode[2];
	private RectNode[] depthBuffers=new RectNode[2];
	private ColorNode[] vertexBuffers=new ColorNode[2];
	private QuadNode[] renderPasses=new QuadNode[2];
	public AbstractRenderer(RenderPass renderer) {
		super(renderer,1);
		// The inherited clip refers to this renderer's own viewport rect, so setViewport
		// changes what the base class sees.
		clip=viewport;
		colorFormat=renderer.getConfig().getInt("colorFormat");
		colorMask=PixelUtil.newByteBuffer(colorFormat);
		width=renderer.getTextureUnitCount();
		maxLightCount=renderer.getMaxLightCount();
		// There is one slot per reported maximum light count, so primitiveCount must stay below
		// maxLightCount.
		renderTargets=new ObjectSlot[maxLightCount];
		for(int i=0;i<maxLightCount;i++)
			renderTargets[i]=new ObjectSlot(i);
		RenderFactory manager=renderer.getFrameState();
		// Without a factory, states[0] and the node arrays stay null. applyDefaultState checks for
		// that, but the draw methods and onRelease use the nodes.
		if(manager!=null){
			for(int jk=0;jk<states.length;jk++)
				states[jk]=manager.createState();
			getState(0).reset();
			for(int j=0;j<2;j++){
				colorBuffers[j]=(RectNode)manager.newObjectWithData(111,new Integer(71));
				depthBuffers[j]=(RectNode)manager.newObjectWithData(111,new Integer(69));
				vertexBuffers[j]=(ColorNode)manager.newObjectWithData(116,new Integer(69));
				renderPasses[j]=(QuadNode)manager.newObjectWithData(113,new Integer(69));
			}
		}
		tempMatrices.push();
		addFlags(528);
		// This runs from the constructor, so an override executes before the subclass's own field
		// initializers.
		setColorWrite(true,true,true);
	}
	@Override
	protected void onRelease(){
		super.onRelease();
		for(int j=0;j<2;j++){
			colorBuffers[j].dispose();
			depthBuffers[j].dispose();
			vertexBuffers[j].dispose();
			renderPasses[j].dispose();
		}
	}
	public final RenderPass getDevice(){
		return (RenderPass)root;
	}
	protected void resetState(){
		stateDirty=true;
		currentMode=0;
		rangeStart=0.0f;
		rangeEnd=1.0f;
	}
	@Override
	protected void applyBounds(int x,int y,int w,int h){
		super.applyBounds(x,y,w,h);
		applyDefaultState();
	}
	public final void setViewportFitted(int x,int y,int w,int h,float virtualAspect){
		// Zero keeps the rect. Any other value shrinks the rect and centres it on one axis:
		// 800x600 at 16:9 gives h=450 and y+=75.
		if(virtualAspect!=0f){
			float actualAspect=(float)w/(float)h;
			if(actualAspect<virtualAspect){
				int screenHeight=(int)((float)w/virtualAspect);
				y+=(h-screenHeight)/2;
				h=screenHeight;
			}
			else{
				int screenWidth=(int)((float)h*virtualAspect);
				x+=(w-screenWidth)/2;
				w=screenWidth;
			}
		}
		//x and y are determined by the aspect ratio 
		setViewport(x,y,w,h);
	}
	protected final void setStateViewport(int x,int y,int w,int h){
		CameraNode state=currentState;
		// The target aspect comes from getHalfHeight, only for a nonzero mode without property
		// (7,16). Otherwise 0 turns fitting off.
		setViewportFitted(x,y,w,h,state.mode!=0&&!state.hasFlagWord(7,16)?state.getHalfHeight():0f);
	}
	protected void setViewport(int x,int y,int w,int h){
		viewport.set(x,y,w,h);
	}
	@Override
	public void setColor(int color){
		if(color!=this.color){
			writeColorBytes(color);
		}
		super.setColor(color);
	}
	private void writeColorBytes(int color){
		PixelUtil.writeColorBytes(color,colorFormat,colorMask,0);
	}
	@Override
	public void applyColor(int xz){
		applyState(xz,3);
	}
	@Override
	public void drawRect(float mx,float rx,float my,float ry){
		// The index is used, incremented, then wrapped, so it stays 0 or 1 and consecutive draws
		// never share a node.
		RectNode quad=colorBuffers[quadIndex++];
		RenderHelper.addRect(quad,mx,rx,my,ry);
		quad.onResize(0,color);
		quad.paint(this,Paints.DEFAULT,0xff);
		quadIndex%=2;
	}
	@Override
	public void drawFrame(float xz,float y,float z,float d){
		RectNode line=depthBuffers[lineIndex++];
		RenderHelper.addRect(line,xz,y,z,d);
		line.onResize(0,color);
		line.paint(this,Paints.DEFAULT,0xff);
		lineIndex%=2;
	}
	@Override
	public void fillRect(float i,float j,float k,float l){
		ColorNode point=vertexBuffers[pointIndex++];
		point.setPoints(i,j,k,l);
		point.onResize(0,color);
		point.paint(this,Paints.DEFAULT,0xff);
		pointIndex%=2;
	}
	public void setPostProcessor(ImageDrawer effect){
		postProcessor=effect;
	}
	public final ImageDrawer getPostProcessor(){
		return postProcessor;
	}
	@Override
	public void drawRegion(Bitmap2 image,float x,float y,float pickSize,float pitch,int alpha,float lerp,float lerpWrap,float center,float maxLod,float t0,float t1){
		// When a post-processor is set, it draws instead of drawImageDirect and receives the
		// colour bytes.
		ImageDrawer effect=postProcessor;
		if(effect!=null)
			effect.draw(image,x,y,pickSize,pitch,alpha,lerp,lerpWrap,center,maxLod,t0,t1,colorMask);
		else
			drawImageDirect(image,x,y,pickSize,pitch,alpha,lerp,lerpWrap,center,maxLod,t0,t1);
	}
	@Override
	public void drawRegion(Bitmap2 image,float x,float y,float w,float h,int alpha,float size,float pickSize,float pitch,float maxLod){
		drawRegion(image,x,y,w,h,alpha,size,pickSize,w,h,pitch,maxLod);
	}
	protected void drawImageDirect(Bitmap2 image,float x,float y,float w,float h,int alpha,float size,float pickSize,float pitch,float maxLod,float lerp,float lerpWrap){
		QuadNode render=renderPasses[triangleIndex++];
		render.setUvRegion(image,x,y,w,h,alpha,size,pickSize,pitch,maxLod,lerp,lerpWrap);
		render.paint(this,Paints.DEFAULT,0xff);
		triangleIndex%=2;
	}
	public final void applyStateIfChanged(CameraNode state,TransformSRT m){
		boolean cm=state!=null&&state.hasFlag(2);
		// The state is reapplied when a transform is passed, when the state changed, when it
		// carries flag 2, or when stateDirty is set. applyState clears the last two.
		if(m!=null||(currentState!=state||cm||stateDirty))
			applyState(state,m);
	}
	protected void applyState(CameraNode state,TransformSRT m){
		// A null or identity transform resets both stacks. Otherwise the view stack takes the
		// transform and is then negated.
		if(m!=null&&!m.pushCopy()){
			worldMatrices.concat(m);
			viewMatrices.concat(m);
			viewMatrices.negate();
		}
		else{
			worldMatrices.push();
			viewMatrices.push();
		}
		// state must be non-null here.
		setClipShape(state.getTitle());
		currentState=state;
		state.removeFlags(2);
		stateDirty=false;
	}
	public final TransformSRT getWorldMatrices(){
		return worldMatrices;
	}
	public final TransformSRT getViewMatrices(){
		return viewMatrices;
	}
	public final CameraNode getState(int index){
		return states[index];
	}
	public void applyDefaultState(){
		CameraNode state=states[0];
		if(state!=null)
			applyStateScaled(state,Float.MAX_VALUE,1.0f);
		// This is set after applying, so the next applyStateIfChanged runs even for the same
		// state.
		stateDirty=true;
	}
	public void applyStateScaled(CameraNode state,float near,float scale){
		Rect2D r=getStereoViewport();
		Projection dt=getDevice().getCollector();
		float w=r.width*scale;
		float h=r.height*scale;
		float depth=dt.getDepth()*1.0f;
		// The rect is scaled about the viewport centre: width 800 at scale 0.5 gives w=400,
		// starting 200 in. With depth 500, the last two values are 50 and 10000.
		state.setPerspective(r.x+r.width/2-w/2,r.y+r.height/2-h/2,w,h,near,depth,depth/10,Math.max(10.0f*depth,10000.0f));
		if(state instanceof StereoCamera){
			StereoCamera sat=(StereoCamera)state;
			sat.setFocusDistance(dt.getZoom()*1.0f);
			sat.setEyeSeparation(dt.scaleForFov(sat.getAngle())*1.0f);
		}
	}
	public Rect2D getStereoViewport(){
		// Each call recomputes into one shared rect, so a returned reference changes with the next
		// call.
		ViewportUtil.splitViewport(getRootClip(),stereoViewport,getDevice().getConfig().getInt("stereo3DType"),0);
		return stereoViewport;
	}
	protected final Matrix4 getTempMatrices(){
		return tempMatrices;
	}
	public void setPrimitiveAt(int index,Sprite2 primitive,Transform m){
		ObjectSlot item=renderTargets[index];
		item.sprite=primitive;
		if(m==null)
			item.buffer.push();
		else
			item.buffer.concat(m);
	}
	public int addPrimitive(Sprite2 primitive,TransformSRT m){
		int result=primitiveCount;
		primitiveCount++;
		setPrimitiveAt(result,primitive,m);
		return result;
	}
	public void reset(){
		primitiveCount=0;
		currentMode=0;
	}
	public void drawList(ObjectArray renderGroup,SceneNode t){
		reset();
		if(renderGroup!=null){
			// Sprites past the reported maximum light count have no slot and are left out.
			int len=Math.min(renderGroup.getNonNullCount(),maxLightCount);
			if(len>0){
				TransformSRT workTransform=workMatrices;
				Object[] eleList=renderGroup.getArray();
				//the array may contain gaps; only non-null entries are counted
				for(int i=0,j=0;i<len;++j){
					Sprite2 obj=(Sprite2)eleList[j];
					if(obj!=null){
						if(t==null)
							workTransform.concat(obj.getTransform());
						else
							obj.transferTo(t,workTransform);
						addPrimitive(obj,workTransform);
						++i;
					}
				}
			}
		}
	}
	protected final void flushPrimitives(){
		int workLen;
		workLen=primitiveCount;
		TransformSRT workTransform=workMatrices;
		TransformSRT viewTransform=viewMatrices;
		// Clearing currentMode first means setMode(-1) always calls applyMode.
		currentMode=0;
		setMode(-1);
		for(int j=0;j<workLen;j++){
			ObjectSlot item=renderTargets[j];
			if(item.visible){
				TransformSRT m;
				// blendMode 0 renders with no transform. Other sprites get the view transform plus
				// the slot buffer. Only visible slots render.
				if(item.sprite.blendMode==0)
					m=null;
				else{
					workTransform.concat(viewTransform);
					workTransform.applyDelta(0,item.buffer);
					m=workTransform;
				}
				renderPrimitive(item,m);
			}
		}
	}
	protected final void setMode(int newMode){
		if(newMode!=currentMode){
			currentMode=newMode;
			applyMode(newMode);
		}
	}
	@Override
	protected MatrixStack createDrawState(){
		return new PooledStack(16);
	}
	protected void resetIfFlagged(int mask){
		if(hasFlag(16)){
			resetState();
			removeFlags(16);
		}
	}
	protected final void resetWithFlags(){
		resetIfFlagged(getFlags());
	}
	public void setColorWrite(boolean r,boolean g,boolean b){
		Logger.log("Gfx3D","setColorWriteEnable","Method is not supported by underlying 3D implementation!");
	}
	public abstract void drawPrimitives(int typ,VertexAttrib vb,short[] index);
	public abstract void drawBatch(VertexBuffer attr);
	protected abstract void renderPrimitive(ObjectSlot item,TransformSRT m);
	public abstract void setMatrix(Transform m);
	protected abstract void setClipShape(TransformSRT m);
	protected abstract void applyMode(int newMode);
}
