package com.nornetor.scene.mesh;

import com.nornetor.bitpack.BitUtil;
import com.nornetor.bitpack.NormalizedConverter;
import com.nornetor.bitpack.ShiftConverter;
import com.nornetor.bitpack.UnsignedShiftConverter;
import com.nornetor.bitpack.ValueConverter;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.matrix.Matrix4;
import com.nornetor.bounds.Rect2D;
import com.nornetor.bounds.BoundingVolume;

public abstract class ViewportUtil {
	public static final ValueConverter vertexPool=new ShiftConverter(65536);
	public static final ValueConverter indexPool=new UnsignedShiftConverter(65536);
	public static final ValueConverter uniformPool=new NormalizedConverter(65536);
	protected static final Matrix4 defaultContext=MathUtil.getProvider();
	public static final int defaultFormatId=ViewportUtil.defaultContext.getType();
	public static final int packedFlags=BitUtil.replicateBits(64,2);
	private static final short[] quadIndices={ 0,1,2,2,1,3 };
	private static final short[] lineIndices={ 0, 1, 3, 2, 0 };
	/**
	 * Returns length plus the sum of index[i]-extraBound: {0,1,2} with extraBound 1 gives 3+0=3.
	 */
	public static int sumStrides(short[] index,int extraBound){
		int length=index.length;
		int result=length;
		for(int i=0;i<length;i++)
			result+=index[i]-extraBound;
		return result;
	}
	//stereo types 0, 1 and 3 use the whole viewport; the others get one half per eye, letterboxed to 4:3
	public static void splitViewport(Rect2D viewport,Rect2D dst,int stereo3DType,int r){
		if(stereo3DType!=0&&stereo3DType!=1&&stereo3DType!=3){
			if(r==0){
				dst.x=viewport.x;
				dst.y=viewport.y;
				dst.width=viewport.width/2;
				dst.height=viewport.height;
			}
			else{
				dst.x=viewport.x+viewport.width/2;
				dst.y=viewport.y;
				dst.width=viewport.width/2;
				dst.height=viewport.height;
			}
			float ratio=(float)dst.width/dst.height;
			// For example, 1280x720 splits into 640x720. Its ratio of 0.89 is below 4:3, so the
			// height becomes 480 and y moves down 120.
			if(ratio<4f/3f){
				int vheight=(int)(dst.width/(4f/3f));
				dst.y+=(dst.height-vheight)/2;
				dst.height=vheight;
			}
		}
		else{
			dst.copyFrom((BoundingVolume)viewport);
		}
	}
	public static int getComponentCount(int bsScale){
		// 0 gives 1, and 1 or 2 give 2. Any other value, negatives included, gives 3.
		switch(bsScale){
		case 0:
			return 1;
		case 1:
		case 2:
			return 2;
		default:
			return 3;
		}
	}
}
