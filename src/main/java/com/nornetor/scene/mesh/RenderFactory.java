package com.nornetor.scene.mesh;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.collection.CollectionUtil;
import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.d.gfx.SceneComponent;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.scene.nodes.StyledNode;
import com.nornetor.engine.graphics.render.nodes.RefCountedNode;
import com.nornetor.engine.graphics.render.nodes.RibbonMesh;
import com.nornetor.engine.graphics.render.nodes.SurfaceNode;
import com.nornetor.engine.graphics.render.nodes.TexturedShape;
import com.nornetor.engine.gfx.g3d.nodes.BatchNode;
import com.nornetor.engine.gfx.g3d.nodes.BufferNode;
import com.nornetor.engine.gfx.g3d.nodes.ColorNode;
import com.nornetor.engine.gfx.g3d.nodes.ComplexNode;
import com.nornetor.engine.gfx.g3d.nodes.ModeNode;
import com.nornetor.engine.gfx.g3d.nodes.QuadNode;
import com.nornetor.engine.gfx.g3d.nodes.SimpleNode;
import com.nornetor.engine.gfx.g3d.nodes.TargetNode;
import com.nornetor.engine.graphics.render.sprite.Geometry;
import com.nornetor.engine.graphics.render.sprite.SpriteNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.scene.Shape;
import com.nornetor.d.q.stack.TransformComposite;
import com.nornetor.d.scene.SceneNode;

public abstract class RenderFactory extends ImageLoader {
	private static final float[] cubeVertices={ 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 1, 0, 1, 1, 1 };
	private static final short[] cubeIndices={ 0, 1, 1, 3, 3, 2, 2, 0, 4, 5, 5, 7, 7, 6, 6, 4, 0, 4, 1, 5, 2, 6, 3, 7 };
	RenderPass owner;
	private VertexVisitor mainState;
	private AbstractSlotNode cullBuffer,plainBuffer,cullAlphaBuffer,alphaBuffer;
	public RenderFactory(GameEngine engine){
		super(engine);
	}
	@Override
	protected void setRoot(SceneComponent renderer){
		super.setRoot(renderer);
		owner=(RenderPass)renderer;
		// The four shared buffers are built only on the first attach. Later attaches just replace
		// owner.
		if(mainState==null){
			mainState=(VertexVisitor)newObjectOfType(421);
			// The arguments 8, 0, 9 and 1 are the four combinations of the bits that getBuffer
			// tests. None of them sets 0x10, so these buffers blend rather than alpha-test.
			cullBuffer=createBuffer(8);
			cullBuffer.removeFlags(16);
			load(cullBuffer);
			plainBuffer=createBuffer(0);
			plainBuffer.removeFlags(16);
			load(plainBuffer);
			cullAlphaBuffer=createBuffer(9);
			cullAlphaBuffer.removeFlags(16);
			load(cullAlphaBuffer);
			alphaBuffer=createBuffer(1);
			alphaBuffer.removeFlags(16);
			load(alphaBuffer);
		}
	}
	public final RenderPass getRenderer(){
		return owner;
	}
	public final ImageLoader getScene(){
		return getImageSurface().getLoader();
	}
	//maps an object type id to a new instance of the matching class
	@Override
	protected Object createObject(int type,int kind,Object arg){
		Object instance;
		if(type==406){
			instance=new VertexBuffer(this,intAt(arg,0,0));
		}
		else if(type==403){
			instance=new Sprite2(this);
		}
		else if(type==401){
			instance=new Sprite(this);
		}
		else if(type==402){
			// Kind 1 gives a StereoCamera. createState passes it when the renderer reports stereo
			// 3D.
			instance=(kind==1)?new StereoCamera(this):new CameraNode(this);
		}
		else if(type==400){
			instance=new Model(this,type,kind,0);
		}
		else if(type==117){
			instance=new SpriteNode(this,intAt(arg,0,1));
		}
		else if(type==114){
			instance=new ModeNode(this,type,kind,intAt(arg,0,1));
		}
		else if(type==113){
			instance=new QuadNode(this,type,kind,intAt(arg,0,1));
		}
		else if(type==112){
			instance=new BatchNode(this,type,kind,intAt(arg,0,1));
		}
		else if(type==116){
			instance=new ColorNode(this,type,kind,intAt(arg,0,1));
		}
		else if(type==432){
			instance=new RibbonMesh(this,type,kind);
		}
		else if(type==111){
			int flags=intAt(arg,0,1);
			// Bit 2 of the flags chooses ComplexNode over SimpleNode.
			instance=(flags&2)!=0?new ComplexNode(this,type,kind,flags):new SimpleNode(this,type,kind,flags);
		}
		else if(type==404){
			instance=new Material(this);
		}
		else if(type==105){
			instance=new StereoNode(this);
		}
		else if(type==414){
			instance=new SkeletonMesh(this,type,kind);
		}
		else if(type==417){
			instance=new SkinMesh(this);
		}
		else if(type==420){
			instance=new RefCountedNode(this);
		}
		else if(type==13){
			instance=new SortingGroup(this);
		}
		else if(type==407){
			instance=new PrimitiveStripNode(this);
		}
		else if(type==430){
			instance=new TexturedShape(this,type,kind);
		}
		else if(type==413){
			instance=new SurfaceNode(this);
		}
		else{
			return super.createObject(type,kind,arg);
		}
		return instance;
	}
	@Override
	public Bitmap2 createBitmap(byte[] data,int width,int height){
		return getScene().createBitmap(data,width,height);
	}
	@Override
	public Bitmap2 createBitmap(int[] data,int width,int height){
		return getScene().createBitmap(data,width,height);
	}
	@Override
	public Bitmap2 createBitmap(int width,int height){
		return getScene().createBitmap(width,height);
	}
	public CameraNode createState(){
		return (CameraNode)newObjectNoData(402,getRenderer().isStereo3D()?1:0);
	}
	public VertexAttrib createVertexBuffer(int itemvb,int stride,int type,int count,String name){
		// Slot 4 selects type 422 and all other slots select 405. createIndexArray casts the slot
		// 4 result to IndexArray.
		VertexAttrib result=(VertexAttrib)newObjectOfType(itemvb==4?422:405);
		int format=getRenderer().resolveFormat(itemvb,stride);
		if(name!=null)
			result.setLabel(name);
		result.configure(format,type,count);
		result.setSlot(itemvb);
		return result;
	}
	public VertexAttrib createVertexBufferFromData(int itemvb,Object data,int type,int count,String name){
		int code=ArrayUtil.typeCode(data);
		// The array's type code is passed in the stride position, so resolveFormat receives the
		// type code.
		VertexAttrib result=createVertexBuffer(itemvb,code,type,count,name);
		result.writeData(0,data,0,count,code);
		return result;
	}
	public final VertexAttrib createVertexAttribFromArray(int itemvb,Object data,int stride,String name){
		// The stride is forwarded in the type position. The count uses integer division: 12 or 13
		// values with stride 3 both give 4 items.
		return createVertexBufferFromData(itemvb,data,stride,CollectionUtil.length(data)/stride,name);
	}
	public IndexArray createIndexArray(Object data,String name){
		// Index data uses slot 4 and one value per item.
		return (IndexArray)createVertexAttribFromArray(4,data,1,name);
	}
	public VertexBuffer createVertexBuffer(int type){
		return (VertexBuffer)newObjectWithData(406,new Integer(type));
	}
	public VertexBuffer assembleVertexBuffer(VertexAttrib position,VertexAttrib normal,VertexAttrib color,VertexAttrib[] textureCoords,int type){
		VertexBuffer result=createVertexBuffer(type);
		// Position always goes to slot 1, even when null. Normal, colour and texture units are set
		// only when present, with texture unit i at slot 5, index i.
		result.setAttributeAt(1,position);
		if(normal!=null)
			result.setAttributeAt(2,normal);
		if(color!=null)
			result.setAttributeAt(3,color);
		if(textureCoords!=null){
			for(int i=0;i<textureCoords.length;i++)
				if(textureCoords[i]!=null)
					result.setAttribute(5,i,textureCoords[i]);
		}
		return result;
	}
	public PrimitiveStripNode createPrimitiveStrip(int primitiveType,Object position,short[] index){
		PrimitiveStripNode result=(PrimitiveStripNode)newObjectOfType(407);
		result.setPrimitiveType(primitiveType);
		result.setGeometry(position);
		result.setIndices(0,index);
		return result;
	}
	public Model createModel(MeshData meshData){
		Model model=(Model)newObjectOfType(400);
		model.applyMeshData(meshData);
		return model;
	}
	public Model createModelFromArrays(Object position,Object normal,Object color,int primitiveType,short[] index,Bitmap2 texture){
		return createModel(MeshData.createMeshFromIndices(this,position,normal,color,primitiveType,index,texture));
	}
	//0: empty model, 1: wireframe cube, 2: cylinder, 3: sphere
	public Model createShape(int shapeType){
		Model result;
		// Types outside 0 to 3 return null. The cube's 8 corners span 0 to 1, and its 24 indices
		// form 12 pairs, one per edge.
		if(shapeType==0){
			result=(Model)newObjectOfType(400);
		}
		else if(shapeType==1)
			result=createModelFromArrays(cubeVertices,null,null,1,cubeIndices,null);
		else if(shapeType==2){
			result=createModel(MeshData.createCylinderBasic(this,1f,0.5f,16,0,true));
		}
		else if(shapeType==3){
			result=createModel(MeshData.createSphereAuto(this,0.5f,16,0,true,false,0f));
		}
		else
			return null;
		return result;
	}
	public Material createMaterial(Bitmap2 texture){
		Material result=(Material)newObjectOfType(404);
		result.setFrame(texture);
		return result;
	}
	RenderState createEffect(Bitmap2 texture,int colorFormat,int depthFormat,int x,int y,int angle,boolean isVolatile){
		RenderState limits=(RenderState)newObjectOfType(415);
		limits.setFrame(texture);
		limits.setCrop(colorFormat,depthFormat);
		limits.setOffsets(x,y,angle);
		limits.setVisible(isVolatile);
		return limits;
	}
	public TexturedShape createPlane(int primitiveType,float scaleX,float scaleY,Bitmap2 texture,float zHeight){
		TexturedShape result=(TexturedShape)newObjectNoData(430,primitiveType);
		if(primitiveType==1){
			float near=-scaleY;
			// Type 1 spans plus or minus scaleY in the first and third values and plus or minus
			// scaleX/2 in the second. Other types draw a circle.
			result.drawBounds(new BoundingBox(near,-scaleX/2.0f,near,scaleY,scaleX/2.0f,scaleY),texture);
		}
		else
			result.drawCircle(scaleX,scaleY,texture,zHeight);
		return result;
	}
	public BufferNode createBufferView(int type,int capacity){
		return new BufferNode(this,type,capacity);
	}
	public Geometry createGeometry(int mode,int flags){
		Geometry result=new Geometry(this,flags);
		result.setMode(mode);
		return result;
	}
	public TargetNode createTarget(int target,int flags){
		return new TargetNode(this,target,flags);
	}
	public TargetNode createDefaultTarget(){
		return createTarget(1,272);
	}
	public QuadMesh createCanvas(int mode){
		return new QuadMesh(this,mode);
	}
	public void load(AbstractSlotNode material){
		mainState.accept(material);
	}
	public AbstractSlotNode createBuffer(int targetLeft){
		StyledNode result=(StyledNode)newObjectOfType(412);
		// Bit 1 enables alpha. Bit 8 adds blending, or an alpha test at 0.01 when 0x10 is also
		// set, and both follow the renderer's premultiplied setting. 0x10 alone does nothing.
		if((targetLeft&1)!=0){
			result.getLighting().enableAlpha();
		}
		if((targetLeft&8)!=0){
			boolean premultAlpha=getRenderer().isAlphaPremultiplied();
			if((targetLeft&0x10)!=0){
				result.getLighting().setMaterialSource(6,0.01f,premultAlpha);
			}
			else
				result.getLighting().setSpecularFlag(premultAlpha);
		}
		return result;
	}
	public AbstractSlotNode getBuffer(int targetLeft){
		// Only bits 8 and 1 choose the buffer. Other bits, 0x10 included, are ignored.
		if((targetLeft&8)!=0){
			if((targetLeft&1)!=0)
				return cullAlphaBuffer;
			return cullBuffer;
		}
		if((targetLeft&1)!=0)
			return alphaBuffer;
		return plainBuffer;
	}
	@Override
	protected int getNodeType(SceneNode t){
		// Only a scene.mesh SceneNode gets transform flags and a bounds shape. Other nodes get -1
		// and null.
		return (t instanceof com.nornetor.scene.mesh.SceneNode)?TransformComposite.getFlags():-1;
	}
	@Override
	protected Shape getDefaultStyle(SceneNode t){
		return (t instanceof com.nornetor.scene.mesh.SceneNode)?new Shape():null;
	}
}
