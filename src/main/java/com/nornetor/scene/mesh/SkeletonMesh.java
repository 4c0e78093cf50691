/*
 * Skins a mesh to a skeleton held as child 0. Setting the material raises bit 128 in flag word 3,
 * and the next distanceAt sees it and calls rebuildWeights. That builds a per-vertex table of up
 * to maxIndex bone slots, writes it as attributes 6 and 7 and precomputes one transformed position
 * per used slot. Each later distanceAt renders the skeleton, blends those positions by the bones'
 * secondary transforms and weights, and writes the result back to the first attribute. The static
 * scratch objects are shared by every instance, so these calls must not overlap.
 */
package com.nornetor.scene.mesh;

import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.d.log.Logger;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.MatrixStack;
import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;

public class SkeletonMesh extends Model
{
private static final ObjectArray tempBoneList = new ObjectArray( 8, 8 );
private static final TransformUniformScale tempMatrixA = new TransformUniformScale();
private static final TransformUniformScale tempMatrixB = new TransformUniformScale();
private static final TransformSRT identityMatrix = new Matrix4();
private static final Vector3 tempVector = new Vector3();

private SceneNode[] bones;
private VertexIndexList[] boneData;

/**
 * Per vertex and slot, the index into boneData of an influencing bone, with 0x7F for an unused
 * slot; bone indices are stored as bytes, so they must stay below 0x7F.
 */
private byte[] boneWeights;
/**
 * Holds the normalized weight of each slot in boneWeights, as float[] for number type 4 or int[]
 * for 66.
 */
private Object boneIndices;
private Object transforms;
private VertexBuffer vertexBuffer;
/** Required by <code>blendNormals</code>. */
private Object skinnedData;

public SkeletonMesh( RenderFactory m, int vertexCount, int encodingBits )
{
    super( m, vertexCount, encodingBits, 1, 0 );
    initialize();
}

protected
SkeletonMesh( SkeletonMesh other )
{
    super(other);
    vertexBuffer = VertexBuffer.cloneIfNotNull( other.vertexBuffer, true );
    skinnedData = ArrayUtils.copyTo( other.skinnedData, skinnedData );
}

@Override
public Object
copy()
{
    return new SkeletonMesh(this);
}

private void
initialize()
{
    initChildrenWithFlag( 1, false );
    // Bit 256 of flag word 3 lets distanceAt and rebuildWeights use the material's primaryBuffer
    // scale.
    addFlagsAt( 3, 256 );
}

public final SortingGroup
getSkeleton()
{
    return (SortingGroup)getChild( 0 );
}

@Override
public int
distanceAt( int labelBit )
{
    // rebuildWeights clears this bit first, so it runs once per setMaterial.
    if ( hasFlagWord(3,128) )
    rebuildWeights();

    final int distance = super.distanceAt( labelBit );

    // Skinning runs only when the base result isn't Integer.MAX_VALUE and bones were found.
    if ( distance != Integer.MAX_VALUE && boneData != null
    &&   boneData.length > 0 )
    {
	final SortingGroup skeleton = getSkeleton();
	final VertexBuffer labels = getVertexBuffer();
	final VertexAttrib va = labels.getFirstAttribute();
	final VertexAttrib weights = labels.getAttribute( 6 );
	final Object positions = transforms;
	// stride holds the vertex count and weightStride the slots per vertex; blendNormals receives
	// them as vertexCount and maxIndex.
	final int stride = va.getCount();
	final int positionType = va.type;
	final int positionStride = va.size;
	final int weightStride = weights.size;
	final MatrixStack matrix = getSharedPool();
	matrix.reset();

	TransformUniformScale jmesMatrix = null;
	final TransformUniformScale scaleCache;

	if ( hasFlagWord(3,256) )
	{
	 scaleCache = getMaterial().primaryBuffer;

	 if ( scaleCache != null )
	 jmesMatrix = tempMatrixA;
	}
	else
	 scaleCache = null;

	if ( jmesMatrix != null )
	{
	 final float scale = scaleCache.scale;

	 // Undoes the packed scale and offset: scale 0.5 gives factor 2, or 1 for position type 66,
	 // which is stored at doubled scale.
	 jmesMatrix.setUniformScale
	  (1.0F/(positionType == 66 ? scale * 2.0F : scale));
	 jmesMatrix.setPosition( -scaleCache.offsetX, -scaleCache.offsetY, -scaleCache.offsetZ );
	}

	skeleton.renderChildren( matrix, jmesMatrix );

	if ( positionType == 66 )
	 Logger.unimplemented( "SkeletonMeshJMES.", "animate" );
	else
	 {
  // skinnedData is read as the per-slot source positions and positions is the output; boneWeights
  // supplies slot bone indices and boneIndices the weights.
  blendNormals
   ((float[])skinnedData, (float[])positions, stride, positionStride, weightStride,
    boneData, boneWeights, (float[])boneIndices );
 }

 va.writeData( 0, positions, 0, va.getCount(), positionType );
 /* Notify the caches that we have changed data behind its back */
 markDirty();
}

return( distance );
}

public void
setBones( SceneNode[] bones )
{
    final int boneCount = bones.length;
    // boneData[i] always belongs to this.bones[i]; the array is copied, so later changes to the
    // caller's array don't reach it.
    this.bones = (SceneNode[])ArrayUtils.copy( bones, new SceneNode[boneCount] );
    boneData = new VertexIndexList[boneCount];

    final TransformSRT identity = identityMatrix;

    for ( int i = 0; i < boneCount; i++ )
    {
	 final SceneNode bone = this.bones[i];
	 hasBone( bone );

	 final VertexIndexList vindex = bone.getSharedData();
	 boneData[i] = vindex;

	 transferTo( bone, identity );
	 vindex.addTarget( identity );
	 // initBoneInfluences walks each list with a forward cursor, so indices must be in ascending
	 // vertex order after this sort.
	 vindex.sort();
    }
}

public final boolean
hasBone( SceneNode node )
{
    final SortingGroup skeleton = getSkeleton();
    return( node == skeleton || NodeUtils.isBefore(node,skeleton) );
}

@Override
public void
setMaterial( VertexBuffer labels )
{
  super.setMaterial( labels );
  addFlagsAt( 3, 128 );
}

private final VertexBuffer
getVertexBuffer()
{
    if ( vertexBuffer == null )
	vertexBuffer = VertexBuffer.cloneWithAttributeType( super.getLabels(), 4 );

    return( vertexBuffer );
}

@Override
protected final VertexBuffer
getLabels()
{
    return( getVertexBuffer() );
}

/**
	Rebuilds the bone influences; called while flag word 3 has bit 128 set.
*/
private void
rebuildWeights()
{
		// Clear the flag
	removeFlagsAt( 3, 128 );
		// Set up the bone data
	tempBoneList.clear();

	final SortingGroup skeleton = getSkeleton();
	final int boneCount = countBones( skeleton, tempBoneList );

	final SceneNode[] boneList = new SceneNode[boneCount];
	tempBoneList.copyInto( boneList );
	setBones( boneList );

	final VertexBuffer labels = getVertexBuffer();
	final VertexAttrib va = labels.getFirstAttribute();
	final int vertexCount = va.getCount();
	final int pType = va.type;
	// Type 66 caps influences at 2 per vertex; otherwise the config value decides.
	final int maxBones = pType == 66 ? 2 :
	 va.getContextState().getConfig().getInt( "maxTransformsPerVertex" );
	// e.g. 5 bones with a limit of 4 give maxIndex 4 and storageSize vertexCount × 4; 3 bones give
	// 3.
	final int maxIndex = boneCount < maxBones ? boneCount : maxBones;
	final int storageSize = vertexCount * maxIndex;
	// Weights stay floats (4) only for float positions; any other position type gets 66.
	final int numberType = pType == 4 ? 4 : 66;
	final RenderFactory factory = va.getContextState().getFrameState();

	boneWeights = new byte[storageSize];

	boneIndices = ArrayUtil.newArray( numberType, storageSize );

	initBoneInfluences( boneData, maxIndex, vertexCount, boneWeights, boneIndices, numberType );

	if ( numberType == 66 )
	ArrayUtils.shiftRight( (int[])boneIndices, 8, 0, storageSize );

	final String usageText = getName();
		// Create and write labels
	final VertexAttrib bonePlacements =
	 factory.createVertexBuffer( 6, 0, maxIndex, vertexCount, usageText );
	final VertexAttrib boneIndex =
	 factory.createVertexBuffer( 7, numberType, maxIndex, vertexCount, usageText );

	// Attribute 6 receives the bone index bytes and attribute 7 the weights in numberType.
	bonePlacements.writeByteData( 0, boneWeights, 0, vertexCount );

	boneIndex.writeData( 0, boneIndices, 0, vertexCount, numberType );
		// Set labels
	labels.setAttributeAt( 6, bonePlacements );
	labels.setAttributeAt( 7, boneIndex );

	final int positionStride = va.size;
	TransformUniformScale scaleCache = getMaterial().primaryBuffer;

	// A true result from pushCopy drops the scale, so positions are precomputed without it.
	if ( scaleCache != null && scaleCache.pushCopy() )
	scaleCache = null;

	this.transforms = va.createBuffer();
	this.skinnedData = blendPositionsInit
	 ( this.transforms, pType, scaleCache, positionStride, maxIndex,
	   boneData, boneWeights );

	if ( pType == 66 )
	 {
	   // Set the packed vertex scales
	  if( scaleCache == null )
	  tempMatrixB.reset();
	  else
	  tempMatrixB.concat( scaleCache );

	  final TransformUniformScale scale = tempMatrixB;

	  // Doubling matches the halved factor distanceAt uses for type 66.
	  scale.setUniformScale( scale.getScaleX() * 2.0F );

	  labels.setPrimaryBuffer( tempMatrixB );
	}
	else if ( !hasFlagWord(3,256) )
	 {
	  labels.setPrimaryBuffer( (TransformUniformScale)null );
	}

	NodeUtils.dispatchAndCheck( skeleton, 3, 64, 3, 32 );
	NodeUtils.dispatchAndCheck( skeleton, 0, 1024, 0, 2048 );
}

private static int
countBones
( SortingGroup skeleton, ObjectArray bonesIn )
{
	NodeUtils.collectAt( skeleton, -2, -2, bonesIn );

	// Walks backward so take(bx) doesn't shift entries still to be checked; nodes without shared
	// data are not counted as bones.
	for ( int bx = bonesIn.getNonNullCount() - 1; bx >= 0; --bx )
	 {
	  final SceneNode bone = (SceneNode)bonesIn.elementAt( bx );

	  if ( bone.getSharedData() == null )
	  bonesIn.take( bx );
	}

	return( bonesIn.getNonNullCount() );
}

private static void
initBoneInfluences
( VertexIndexList[] boneData, int maxIndex, int vertexCount, byte[] indexData, Object weightData, int weightType )
{
	/* For each vertex keep up to maxIndex bone influences, ordered by
	   descending weight; 0x7F marks an unused slot. The weights are then
	   normalized per vertex and converted to the requested number type. */

	final int boneCount = boneData.length;
	// indices[bx] is a cursor into bone bx's list; it advances only when its entry equals the
	// current vertex, so a duplicate or out-of-order index stalls that bone for all later
	// vertices.
	final int[] indices = new int[boneCount];
 	final int influenceCount = vertexCount * maxIndex;
	// Raw weights, parallel to indexData.
	final int[] positions = new int[influenceCount];

		// Mark all slots as unused
	ArrayUtils.fill( indexData, (byte)0x7F, 0, indexData.length );

	for ( int vx = 0, dx = 0; vx < vertexCount; ++vx )
	{
    for ( int bx = 0; bx < boneCount; ++bx )
	 {
	  final VertexIndexList vindex = boneData[bx];
	  final short[] vi = vindex.getIndices();
	  final int[] vw = vindex.getOrder();

	  if ( indices[bx] < vi.length && vi[indices[bx]] == vx )
	   {
	    final int weight = vw[indices[bx]];

	    if ( weight == 0 )
	    {
	     throw( new IllegalStateException
	      ("SkeletonMeshJMES.initBoneInfluencesFromRaw(): Zero weight detected!") );
	    }

	    for ( int ax = maxIndex - 1; ax >= 0; --ax )
	     {
	      // All slots full and even the last one heavier: the new influence is dropped.
	      if ( ax == maxIndex - 1 && indexData[dx + ax] != 0x7F && positions[dx + ax] > weight )
	       break;

	      // Inserts before the first lighter slot, losing the last. With maxIndex 2, [bone 3: 50,
	      // unused] plus bone 5 at 80 gives [5: 80, 3: 50]; a later weight 30 is dropped above.
	      // Ties put the newer bone first. For positive weights, used slots stay a heaviest-first
	      // prefix, which blendNormals relies on.
	      if ( ax == 0 || positions[dx + (ax - 1)] > weight )
	       {
	        /* insertion point */
	        final int ix1 = dx + ax, ix2 = maxIndex - ax - 1;

	        ArrayUtils.insert
	         ( indexData, ix1, ix2, (byte)bx );
	        ArrayUtils.insert
	         ( positions, ix1, ix2, weight );

	        break;
	      }
	    }

	    ++indices[bx];
	  }
	}

	dx += maxIndex;
}

final float[] weightValues = new float[influenceCount];

	// Normalize the weights of each vertex
for ( int vx = 0, dx = 0; vx < vertexCount; ++vx )
 {
	// e.g. raw weights 60 and 20 give 0.75 and 0.25; a vertex with no influences stays at zero and
	// is never divided.
	float thisLen = 0F;

  for ( int ax = 0; ax < maxIndex; ++ax )
   {
    final int ix = dx + ax;

    if ( indexData[ix] != 0x7F )
    thisLen += positions[ix];
  }

  for ( int ax = 0; ax < maxIndex; ++ax )
   {
    final int ix = dx + ax;

    if ( indexData[ix] != 0x7F )
    weightValues[ix] = ((float)positions[ix]) / thisLen;
  }

  dx += maxIndex;
}

		// Convert to proper precision
ArrayUtils.copyConverted( weightValues, 0, 4, weightData, 0, weightType, influenceCount, ViewportUtil.uniformPool );
}

private static Object
blendPositionsInit
( Object weightData, int weightType, TransformUniformScale sizes, int size, int maxIndex,
  VertexIndexList[] boneData, byte[] indexArray )
{
	final int vertexCount = ArrayUtils.getLength( weightData ) / size;
	int effectiveStride = 0;

	// Counts used slots so the output holds exactly one position per influence.
	for ( int vx = 0, dx = 0; vx < vertexCount; ++vx )
	 {
    for ( int ax = 0; ax < maxIndex; ++ax )
	  if ( indexArray[dx + ax] != 0x7F )
	  ++effectiveStride;

  dx += maxIndex;
}

int[] skinnedInternal = null;
final float[] skinnedExternal;

if ( weightType == 66 )
{
 skinnedInternal = new int[effectiveStride * size];
 skinnedExternal = null;
}
else
 skinnedExternal = new float[effectiveStride * size];

	// Apply each used bone's transform to the vertex it influences
for ( int vx = 0, dx = 0, lx = 0, sx = 0; vx < vertexCount; ++vx )
 {
  for ( int ax = 0; ax < maxIndex; ++ax )
   {
    final byte thisIndex = indexArray[dx + ax];

    if ( thisIndex != 0x7F )
     {
      final TransformSRT r = boneData[thisIndex].getTarget();
          // new position
      tempVector.readFrom( (float[])weightData, lx );

      // The optional scale goes first, then the bone's target; lx advances per vertex and sx per
      // used slot.
      if ( sizes != null )
      sizes.addVector( tempVector, 1 );

      r.addVector( tempVector, 1 );
      tempVector.writeTo( skinnedExternal, sx );

      sx += size;
    }
  }

  dx += maxIndex;
  lx += size;
}

return( skinnedInternal != null ? skinnedInternal : skinnedExternal );
}

private static void
blendNormals
				( float[] normalData, float[] skinnedData, int vertexCount, int stride,
				  int maxIndex, VertexIndexList[] boneData, byte[] indexArray, float[] normalWeights )
{
int dx = 0, indexBase = 0, nx = 0;

for ( int vx = 0; vx < vertexCount; ++vx )
 {
  for ( int ax = 0; ax < maxIndex; ++ax )
   {
    final byte thisIndex = indexArray[indexBase + ax];

    if ( thisIndex != 0x7F )
     {
      // nx moves three floats per used slot, matching blendPositionsInit's one entry per slot;
      // tempVector rereads the same three values.
      final float x = normalData[nx++];
      final float y = normalData[nx++];
      final float z = normalData[nx++];
      tempVector.readFrom( normalData, nx - 3 );
      boneData[thisIndex].secondary.addVector( tempVector, 1 );
      final float weight = normalWeights[indexBase + ax];

      // The first slot overwrites and later slots add, and dx -= 3 keeps every slot of a vertex on
      // the same three outputs: weights 0.75 and 0.25 give 0.75·A + 0.25·B.
      if ( weight == 1F )
	   {
        skinnedData[dx++] = tempVector.x;
	 skinnedData[dx++] = tempVector.y;
	 skinnedData[dx++] = tempVector.z;
	}
			// The first influence overwrites, later ones accumulate
      else if ( ax == 0 )
	    {
	  skinnedData[dx++] = tempVector.x * weight;
   	  skinnedData[dx++] = tempVector.y * weight;
	  skinnedData[dx++] = tempVector.z * weight;
	}
      else
       {
	    skinnedData[dx++] += tempVector.x * weight;
        skinnedData[dx++] += tempVector.y * weight;
	  skinnedData[dx++] += tempVector.z * weight;
	}

      // Backtrack
      dx -= 3;
    }
  }

  indexBase += maxIndex;
  // Moves by stride per vertex, so stride must be at least 3.
  dx += stride;
}
}

} /* end: SkeletonMesh class definition */
