/*
 * A 4x4 float matrix held in sixteen named fields, with a bit set in dirtyFlags (1 translation, 2
 * scale, 4 rotation, 8 perspective row) marking which parts may differ from identity. Setters
 * write entries and set or clear the matching bits. The transform, multiply and invert methods
 * read those bits to skip work, so the flags must always match the contents or unflagged entries
 * are ignored. The TransformSRT hooks map onto copyFrom, an identity reset and multiply. Static
 * scratch objects are shared by every instance, and a 16-slot static pool lends matrices out in
 * stack order.
 */
package com.nornetor.d.q.stack;

import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingSphere;
import com.nornetor.d.q.quaternion.Quaternion;
import com.nornetor.d.q.vecmath.Vector3;

public final class Matrix4 extends TransformSRT {

    /**
     * Next free pool slot. obtainPooled post-increments it and releasePooled decrements it, so
     * releases must mirror obtains in reverse order. A seventeenth outstanding obtain indexes past
     * the 16-slot array and throws ArrayIndexOutOfBoundsException.
     */
    private static int poolIndex;
	private static final Matrix4[] pool = new Matrix4[16];

	/**
	 * Shared by all instances. setVector4 and setScaleVector build their right-hand operand in
	 * scratchMatrixB, and fillVertices works on a copy in scratchMatrixC, so nested use of the
	 * same scratch object would overwrite it mid-call.
	 */
	protected static final Matrix4 scratchMatrixA = new Matrix4(), scratchMatrixB = new Matrix4(), scratchMatrixC = new Matrix4();
	/**
	 * computeBounds builds its basis in A, B and C, and the three-point computeBounds keeps the
	 * direction in D. That is why D is separate from the vectors the two-argument overload
	 * overwrites.
	 */
	protected static final Vector3 scratchVectorA = new Vector3(), scratchVectorB = new Vector3(), scratchVectorC = new Vector3(), scratchVectorD = new Vector3();
	/**
	 * Receives pitch, yaw and roll from extractAxis each time getDelta runs.
	 */
	protected static final float[] eulerBuffer = new float[3];

    // dirtyFlags bits: 1 translation, 2 scale, 4 rotation, 8 perspective row
    private float m01, m02, m10, m12, m20, m21, m03, m13, m23, 
    	m30, m31, m32, m00, m11, m22, m33;
    
    /**
     * Unset fields default to 0, so setting the diagonal to 1 yields identity.
     */
    public Matrix4() {
    	super(15);
    	m00 = m11 = m22 = m33 = 1f;
    }

    // ------------------------------------------------------------

	public Matrix4(Matrix4 source) {
		// Copies the superclass state, then every entry and the flags through copyFrom.
		super(source);
		copyFrom(source);
	}
    
    @Override
	public Object copy() {		
		// Returns a new matrix with the same entries and flags, so later edits to either one do
		// not affect the other.
		return new Matrix4(this);
	}
    
	@Override
	protected void setCurrent(Transform matrix) {
		// The argument is cast, so a Transform that is not a Matrix4 throws ClassCastException.
		copyFrom((Matrix4)matrix);
	}
    
    /**
     * Copies all sixteen entries plus dirtyFlags. Copying from itself leaves the matrix unchanged,
     * which multiply relies on when result aliases an operand.
     */
    public final void copyFrom(Matrix4 m) {		
		m00 = m.m00;
		m01 = m.m01;
		m02 = m.m02;
		m10 = m.m10;
		m11 = m.m11;
		m12 = m.m12;
		m20 = m.m20;
		m21 = m.m21;
		m22 = m.m22;
		m03 = m.m03;
		m13 = m.m13;
		m23 = m.m23;
		m30 = m.m30;
		m31 = m.m31;
		m32 = m.m32;
		m33 = m.m33;
		dirtyFlags = m.dirtyFlags;
	}
    
	@Override
	public final void push() {
		m00 = 1f;
		m01 = 0f;
		m02 = 0f;
		m10 = 0f;
		m11 = 1f;
		m12 = 0f;
		m20 = 0f;
		m21 = 0f;
		m22 = 1f;
		m03 = 0f;
		m13 = 0f;
		m23 = 0f;
		m30 = 0f;
		m31 = 0f;
		m32 = 0f;
		m33 = 1f;
		dirtyFlags = 0;
	}
	
	@Override
	protected final void applyState(Matrix4 matrix) { copyFrom(matrix); }
	
    /**
     * Loads the matrix from a row-major array of 16 values; with flags 0 the matrix is reset to identity instead.
     */
    public final void setValues (float[] values, int flags) {
    	// The flags are stored as given, not derived, so they must describe the values. Loading a
    	// pure translation with flags 1 lets translateVector and multiply take their
    	// translation-only paths. Passing 0 ignores the array entirely.
    	if (flags == 0) {
    		push();
    	} else {
			m00 = values[0];
			m01 = values[1];
			m02 = values[2];
			m10 = values[4];
			m11 = values[5];
			m12 = values[6];
			m20 = values[8];
			m21 = values[9];
			m22 = values[10];
			m03 = values[3];
			m13 = values[7];
			m23 = values[11];
			m30 = values[12];
			m31 = values[13];
			m32 = values[14];
			m33 = values[15];
			dirtyFlags = (short)flags;
    	}
	}
	
	// flags 0 writes row-major, anything else column-major
	@Override
	public final void writeMatrix(float[] values, int flags) {
		// In the column-major branch the translation lands in values[12..14] and the perspective
		// row in values[3], values[7] and values[11].
		if (flags == 0) {			
			values[0] = m00;
		    values[1] = m01;
		    values[2] = m02;
		    values[4] = m10;
		    values[5] = m11;
		    values[6] = m12;
		    values[8] = m20;
		    values[9] = m21;
		    values[10] = m22;
		    values[3] = m03;
		    values[7] = m13;
		    values[11] = m23;
		    values[12] = m30;
		    values[13] = m31;
		    values[14] = m32;
		    values[15] = m33;
		} else {
			values[0] = m00;
		    values[1] = m10;
		    values[2] = m20;
		    values[4] = m01;
		    values[5] = m11;
		    values[6] = m21;
		    values[8] = m02;
		    values[9] = m12;
		    values[10] = m22;
		    values[3] = m30;
		    values[7] = m31;
		    values[11] = m32;
		    values[12] = m03;
		    values[13] = m13;
		    values[14] = m23;
		    values[15] = m33;
        }
	}

	@Override 
	protected final void applyDelta(int mode, Matrix4 q) {
		// Mode 0 passes q to multiply as the left operand and this as the right; other modes swap
		// them. The result is always written back into this.
		if (mode == 0) {
			multiply(this, q, this);
		} else {
			multiply(this, this, q);
		}
	}
	
    // ============================================================
	//                       MATRIX4 SPECIFIC
    // ============================================================

	@Override
	public final void setPosition(float x, float y, float z) {
		// Only the translation column changes; rotation, scale and perspective entries and their
		// bits are kept.
		m03 = x;
		m13 = y;
		m23 = z;
		dirtyFlags |= 1;
	}
	
	@Override 
	public final void setComponent(int index, float v) {
		// Index 1 is y and 2 is z; any other value, including negatives, writes x. The translation
		// bit is set even when v is 0.
		dirtyFlags |= 1;
		switch (index) {
			case 1: m13 = v; break;
			case 2: m23 = v; break;
			default: m03 = v;
		}
	}
	
	@Override 
	public final void rotate(float a) {
		// Despite the name, writes a into the x translation and sets the translation bit; no
		// rotation entry is touched.
		m03 = a;
		dirtyFlags |= 1;
	}
	
	@Override 
	public final void setY(float y) {
		m13 = y;
		dirtyFlags |= 1;
	}
	
    @Override 
    public final void clearTranslation() {
		m03 = 0f;
		m13 = 0f;
		m23 = 0f;
		dirtyFlags &= ~1;
	}
    
    @Override	
	public final void translateVector(int mode, float x, float y, float z) {
		if (mode == 0) {
	    	if ((dirtyFlags & 4) != 0) {
	    		m03 += m00 * x + m01 * y + m02 * z;
		   		m13 += m10 * x + m11 * y + m12 * z;
		   		m23 += m20 * x + m21 * y + m22 * z;
	    	} else if ((dirtyFlags & 2) != 0) {
	    		m03 += m00 * x;
		   		m13 += m11 * y;
		   		m23 += m22 * z;
	    	} else {
	    		m03 += x;
	    		m13 += y;
	    		m23 += z;
	    	}
	    	// With a perspective row, w also picks up that row applied to the offset.
	    	if ((dirtyFlags & 8) != 0) {
	   			m33 += m30 * x + m31 * y + m32 * z;
	    	}
    	} else if ((dirtyFlags & 8) != 0) {
    		// Other modes pre-multiply. Each of the top three rows gains its coordinate times the
    		// bottom row, read once into locals. When the bottom row is (0,0,0,1), this reduces to
    		// adding x, y, z to the translation, which the else branch does directly.
    		float m30c = m30, m31c = m31, m32c = m32, m33c = m33;
    		m00 += (x * m30c);
  			m01 += (x * m31c);
  			m02 += (x * m32c);
  			m03 += (x * m33c);
  			m10 += (y * m30c);
  			m11 += (y * m31c);
  			m12 += (y * m32c);
  			m13 += (y * m33c);
  			m20 += (m30c * z);
  			m21 += (m31c * z);
  			m22 += (m32c * z);
  			m23 += (z * m33c);
    	} else {
			m03 += x;
			m13 += y;
			m23 += z;
		}
		// Set even for a zero offset, so the translation path stays enabled afterwards.
		dirtyFlags |= 1;
	}

	
	@Override
	public final void getVector(float[] output) {
		output[0] = m03;
		output[1] = m13;
		output[2] = m23;
	}
	
	@Override
    public void getVector(Vector3 output) {
		output.x = m03;
		output.y = m13;
		output.z = m23;
	}
	
	@Override
	public float getComponent(int index) {
		// Same index mapping as setComponent: 1 is y, 2 is z, anything else is x.
		switch (index) {
			case 1: return m13;
			case 2: return m23;
			default: return m03;
		}
	}

 	public final void setTranslationReset(float x, float y, float z) {
        // Unless the flags are exactly 1, the matrix is reset first so the result is a pure
        // translation. When it already is one, only the column is overwritten.
        if (dirtyFlags != 1) push();
		setPosition(x, y, z);
    }

	@Override
	public void scale(float x, float y, float z) {
		// Overwrites the diagonal rather than multiplying it, and leaves the off-diagonal terms
		// alone. With rotation flagged, the diagonal then no longer holds the rotated values.
		m00 = x;
		m11 = y;
		m22 = z;
		dirtyFlags |= 2;
	}

	@Override	
	public void scaleComponent(int index, float n) {
		// Same index mapping as setComponent, applied to the diagonal.
		dirtyFlags |= 2;
		switch (index) {
			case 1: m11 = n; break;
			case 2: m22 = n; break;
        	default: m00 = n;
		}
	}
	
	@Override
	public final void setUnitVector(float[] output) {
		// A pooled Vector3 is borrowed for the computation and released right after writeTo,
		// keeping the obtain/release pair balanced.
		Vector3 vector = Vector3.obtain();
		setUnitVector(vector);
		vector.writeTo(output);
		Vector3.release();
	}
	
	@Override
	public void setUnitVector(Vector3 output) {
		// Each component is the length of one column of the 3x3. Columns (2,0,0), (0,3,0) and
		// (0,0,4) give (2,3,4).
		output.x = Vector3.length(m00, m10, m20);
		output.y = Vector3.length(m01, m11, m21);
		output.z = Vector3.length(m02, m12, m22);
	}

	/**
	 * Measures rows, not columns as setUnitVector does, so the two differ once rotation is
	 * combined with non-uniform scale. Index 0 is row 0, 1 is row 1, and any other value is row 2.
	 */
	@Override public final float getScale(int index) {
		switch (index) {					
			case 0: return Vector3.length(m00, m01, m02);	
			case 1: return Vector3.length(m10, m11, m12);	
			default: return Vector3.length(m20, m21, m22);	
		 }
	}

	@Override
	public final float getScaleX() {
		// Only the diagonal is compared. If the three diagonal entries differ, Float.MAX_VALUE is
		// returned instead of a scale.
		if (m00 == m11 && m11 == m22) {
			return m00;
		}
		return Float.MAX_VALUE;
	}
	
	/*
	 *  Length of the longest row; exactly 1 when its squared length is within 1e-5 of 1.
	 */
	@Override
	public final float getScaleY() {
		 // Squared lengths are compared so only one square root is needed. Rows with squared
		 // lengths 4, 9 and 1 give max 9 and return 3. On ties the later row is taken, with the
		 // same value.
		 float sa = m00 * m00 + m01 * m01 + m02 * m02;
         float sb = m10 * m10 + m11 * m11 + m12 * m12;
         float sc = m20 * m20 + m21 * m21 + m22 * m22;
         float max;
         if (sa > sb) {
             max = sa > sc ? sa : sc;
         } else if (sb > sc) {
             max = sb;
         } else {
             max = sc;
         }
         // Snaps lengths within floating-point noise of 1 to exactly 1.
         if (Math.abs(max - 1) < 1e-05F) {
             return 1;
         }
		return ((float)Math.sqrt(max));
	}

	// like getScaleY, but only over the first two rows
	@Override
	public final float getScaleZ() {
		 float sa = m00 * m00 + m01 * m01 + m02 * m02;
         float sb = m10 * m10 + m11 * m11 + m12 * m12;
         float max = sa > sb ? sa : sb;
         if (Math.abs(max - 1) < 1e-05F) {
             return 1;
         }	
		return (float)Math.sqrt(max);
	}
	    
	/**
	 * The diagonal is always multiplied; the off-diagonal terms, translation and perspective row
	 * only when their bits are set. m33 stays 1 without a perspective row. Identity with
	 * translation (2,0,0) and factor 0.5 gives a diagonal of 0.5 and m03 = 1. setInverse uses this
	 * to divide an adjugate by the determinant.
	 */
	public final void scale(float factor) {
		m00 *= factor;
		m11 *= factor;
		m22 *= factor;
    	if ((dirtyFlags & 4) != 0) {
			m01 *= factor;
			m02 *= factor;
			m10 *= factor;
			m12 *= factor;
			m20 *= factor;
			m21 *= factor;
    	}
		if ((dirtyFlags & 1) != 0) {
			m03 *= factor;
			m13 *= factor;
			m23 *= factor;
        }
        if ((dirtyFlags & 8) != 0) {
        	m30 *= factor;
        	m31 *= factor;
        	m32 *= factor;
        	m33 *= factor;
        }
		dirtyFlags |= 2;
	}

	@Override
	public final void scaleVector(int mode, float x, float y, float z) {
		// Mode 0 multiplies column j by the j-th factor, including the perspective row but not the
		// translation. Factors (2,1,1) double the first column.
		if (mode == 0) {
			m00 *= x;
			m11 *= y;
			m22 *= z;
	    	if ((dirtyFlags & 4) != 0) {
				m01 *= y;
				m02 *= z;
				m10 *= x;
				m12 *= z;
				m20 *= x;
				m21 *= y;
	    	}
	        if ((dirtyFlags & 8) != 0) {
	        	m30 *= x;
	        	m31 *= y;
	        	m32 *= z;
	        }
		} else {
			// Other modes multiply row i by the i-th factor, including the translation but not the
			// perspective row.
			m00 *= x;
			m11 *= y;
			m22 *= z;
	    	if ((dirtyFlags & 4) != 0) {
	    		m01 *= x;
				m02 *= x;
				m10 *= y;
				m12 *= y;
				m20 *= z;
				m21 *= z;
	        }
	    	if ((dirtyFlags & 1) != 0) {
	    		m03 *= x;
				m13 *= y;
				m23 *= z;
			}
        }
		dirtyFlags |= 2;
	}
 	
	public final void setScaleReset(float x, float y, float z) {
        // Unless the flags are exactly 2, the matrix resets first so the result is a pure scale.
        if (dirtyFlags != 2) push();
        scale(x, y, z);
    }

	// true when the given row is a negative multiple of its own axis
	@Override
	public final boolean isComponentSet(int axis) {
		// Axis 0 and 1 test rows 0 and 1; any other value tests row 2. The zeros are compared
		// exactly, so a tiny rounding residue makes the test fail.
		if (axis == 0) {
			return m00 < 0f && m01 == 0f && m02 == 0f;
		}
		if (axis == 1) {
			return m10 == 0f && m11 < 0f && m12 == 0f;
		}
		return m20 == 0f && m21 == 0f && m22 < 0f;
	}

	@Override
	public final void beginEdit() {
		// Restores the 3x3 to identity and clears only bit 4. The translation, the perspective row
		// and the other bits are kept.
		m00 = 1f;
		m01 = 0f;
		m02 = 0f;
		m10 = 0f;
		m11 = 1f;
		m12 = 0f;
		m20 = 0f;
		m21 = 0f;
		m22 = 1f;
		dirtyFlags &= ~4;
	}
      
	/**
	 * Builds the rotation of angle radians about a unit axis and writes only the 3x3; callers set
	 * the flags. An angle of π/2 about (0,0,1) gives cos 0 and sin 1, so m01 = -1 and m10 = 1,
	 * mapping the x axis onto y.
	 */
	protected final void setAxisAngleRotation(float angle, float x, float y, float z) {
		float cos = (float)Math.cos(angle);
		float sin = (float)Math.sin(angle);
		float xSin = x * sin;
		float ySin = y * sin;
		float zSin = sin * z;
		float oneMinusCos = 1 - cos;
		float xy = x * y * oneMinusCos;
		float xz = x * z * oneMinusCos;
		float yz = y * z * oneMinusCos;
		m00 = (x * x * oneMinusCos) + cos;
		m01 = xy - zSin;
		m02 = xz + ySin;
		m10 = xy + zSin;
		m11 = (y * y * oneMinusCos) + cos;
		m12 = yz - xSin;
		m20 = xz - ySin;
		m21 = yz + xSin;
		m22 = (z * z * oneMinusCos) + cos;
	}
	
	/**
	 * Converts a unit quaternion into the 3x3 and leaves the flags to the caller.
	 * (0,0,0.7071,0.7071) gives tzz = 1 and tzwrw = 1, so m00 = 0 and m01 = -1: a quarter turn
	 * about z.
	 */
	protected final void setQuaternionRotation(float x, float y, float z, float w) {
		float ty = y * 2;
		float tyy = ty * y;
		float tz = z * 2;
		float tzz = tz * z;
		float tx = x * 2;
		float txx = tx * x;
		float txyry = tx * y;
		float txzrz = tx * z;
		float txwrw = tx * w;
		float tzyry = y * tz;
		float tzwrw = tz * w;
		float tyyrw = ty * w;
		m00 = 1 - (tyy + tzz);
		m01 = txyry - tzwrw;
		m02 = txzrz + tyyrw;
		m10 = txyry + tzwrw;
		m11 = 1 - (tzz + txx);
		m12 = tzyry - txwrw;
		m20 = txzrz - tyyrw;
		m21 = tzyry + txwrw;
		m22 = 1 - (txx + tyy);
	}
	
	/**
	 * Combines yaw about y, pitch about x and roll about z as yaw·pitch·roll, so m12 =
	 * -sin(pitch). Zero yaw or roll skips the trigonometry. Zero pitch uses the shorter form the
	 * general formulas reduce to when cos is 1 and sin is 0.
	 */
	protected final void setEulerRotation(float roll, float pitch, float yaw) {
		float sr, cr = 1, sy, cy;
		if (yaw == 0) {
			sy = 0;
			cy = 1;
		} else {
			cy = (float)Math.cos(yaw);
			sy = (float)Math.sin(yaw);
		}
		if (roll == 0) {
			sr = 0;
		} else {
			cr = (float)Math.cos(roll);
			sr = (float)Math.sin(roll);
		} 
		if (pitch == 0) {
			m00 = cy * cr;
			m01 = -cy * sr;
			m02 = sy;
			m10 = sr;
			m11 = cr;
			m12 = 0;
			m20 = -sy * cr;
			m21 = sy * sr;
			m22 = cy;
		} else {
			float cp = (float)Math.cos(pitch);
			float sp = (float)Math.sin(pitch);
			float sysp = sy * sp;
			m00 = sysp * sr + cy * cr;
			m01 = sysp * cr - cy * sr;
			m02 = sy * cp;
			m10 = cp * sr;
			m11 = cp * cr;
			m12 = -sp;
			float spcy = sp * cy;
			m20 = spcy * sr - sy * cr;
			m21 = spcy * cr + sy * sr;
			m22 = cy * cp;
		}
	}
	
	@Override
	public void computeBounds(Vector3 heading, Vector3 up) {
		// Builds an orthonormal basis. C is the normalized heading, A = C × up is normalized, and
		// B = A × C. They are stored as the columns A, B and -C, so local -z points along the
		// heading.
		scratchVectorC.set(heading);
		scratchVectorC.normalize();
		scratchVectorA.setCross(scratchVectorC, up);
		scratchVectorA.normalize();
		scratchVectorB.setCross(scratchVectorA, scratchVectorC);
		m00 = scratchVectorA.x;
		m10 = scratchVectorA.y;
		m20 = scratchVectorA.z;
		m01 = scratchVectorB.x;
		m11 = scratchVectorB.y;
		m21 = scratchVectorB.z;
		m02 = -scratchVectorC.x;
		m12 = -scratchVectorC.y;
		m22 = -scratchVectorC.z;
		// setPosition and clearPerspective reset the other entries; the assignment after them then
		// leaves rotation as the only flag.
		if ((dirtyFlags & 1) != 0) setPosition(0, 0, 0);
		if ((dirtyFlags & 8) != 0) clearPerspective();
		dirtyFlags = 4;
	}
	
	@Override
	public final void computeBounds(Vector3 pointA, Vector3 pointB, Vector3 up) {
		// The direction runs from pointA toward pointB.
		scratchVectorD.setDifference(pointB, pointA);
		computeBounds(scratchVectorD, up);
		dirtyFlags = 4;
	}

	// rotation of the given angle about the axis (x, y, z); angle 0 resets to identity
	@Override
	public final void setSRT(float angle, float x, float y, float z) {
		// The axis is normalized unless its length is exactly 1. An all-zero axis with a nonzero
		// angle divides by zero and fills the 3x3 with NaN.
		if (angle != 0) {
			float length = Vector3.length(x, y, z);
			if (length == 1) {
				setAxisAngleRotation(angle, x, y, z);
			} else {
				setAxisAngleRotation(angle, x / length, y / length, z / length);
			}
			if ((dirtyFlags & 1) != 0) setPosition(0, 0, 0);
			if ((dirtyFlags & 8) != 0) clearPerspective();
			dirtyFlags = 4;
		} else {
			push();
		}
	}

	public final void setQuaternion(float x, float y, float z, float w) {
		// An identity quaternion resets the matrix. Otherwise a non-unit quaternion is normalized,
		// except when its vector part is zero, where the identity rotation is written directly.
		// Translation and perspective are cleared and only bit 4 stays set.
		if (!Quaternion.isIdentity(x, y, z, w)) {
			float n = Quaternion.length(x, y, z, w);
			if (n == 1) {
				setQuaternionRotation(x, y, z, w);
			} else {
				if (x == 0 && y == 0 && z == 0) {					
					setQuaternionRotation(0, 0, 0, 1);
				} else {
					setQuaternionRotation(x/n, y/n, z/n, w/n);
				}
			}
			if ((dirtyFlags & 1) != 0) setPosition(0, 0, 0);
			if ((dirtyFlags & 8) != 0) clearPerspective();
			dirtyFlags = 4;
		} else {
			push();
		}
	}

	// writes the rotation as {angle, axisX, axisY, axisZ}
	@Override
	public final void loadIdentity(float[] output) {
		float angle;
		float x;
		float y;
		float z;
		// Antisymmetric parts within 0.01 of zero mean the angle is 0 or π. If additionally the
		// symmetric sums are near zero and the trace is within 0.1 of 3, the rotation is identity.
		if (Math.abs(m01 - m10) < 0.01F && Math.abs(m02 - m20) < 0.01F && Math.abs(m12 - m21) < 0.01F) {
			// symmetric matrix: angle is 0 or 180 degrees
			float sum01 = m01 + m10;
			if (Math.abs(sum01) < 0.1F && Math.abs(m02 + m20) < 0.1F && Math.abs(m12 + m21) < 0.1F
					&& Math.abs(m00 + m11 + m22 - 3.0F) < 0.1F) {
				MathUtil.setIdentity(output);
				return;
			}
			// For a half-turn, (m00+1)/2 is the squared x component of the axis, and similarly for
			// y and z. The largest one is square-rooted and the other components come from the
			// off-diagonal sums divided by it. A half-turn about x has diagonal (1,-1,-1), giving
			// xx = 1, yy = zz = 0 and the axis (1,0,0).
			float xx = (m00 + 1.0F) / 2.0F;
			float yy = (m11 + 1.0F) / 2.0F;
			float zz = (m22 + 1.0F) / 2.0F;
			float xy = sum01 / 4.0F;
			float xz = (m02 + m20) / 4.0F;
			float yz = (m12 + m21) / 4.0F;
			// Preset because the branch where yy is tiny assigns only x and z.
			y = 0.0F;
			if (xx > yy && xx > zz) {
				if (!(xx < 0.01F)) {
					x = (float) Math.sqrt(xx);
					z = xz / x;
					y = xy / x;
				} else {
					x = 0.0F;
					z = 0.7071068F;
					y = 0.7071068F;
				}
			} else if (yy > zz) {
				if (yy < 0.01F) {
					x = 0.7071068F;
					z = 0.7071068F;
				} else {
					y = (float) Math.sqrt(yy);
					x = xy / y;
					z = yz / y;
				}
			} else if (!(zz < 0.01F)) {
				z = (float) Math.sqrt(zz);
				x = xz / z;
				y = yz / z;
			} else {
				x = 0.7071068F;
				z = 0.0F;
				y = 0.7071068F;
			}
			angle = 3.1415927F;
		} else {
			// Away from 0 and π, the antisymmetric differences point along the axis and the trace
			// gives the angle. A quarter turn about z has m10 = 1 and m01 = -1, so dz = 2, the
			// length is 2, the axis is (0,0,1) and acos(0) gives π/2.
			float dx = m21 - m12;
			float dy = m02 - m20;
			float dz = m10 - m01;
			float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
			// Guards the division when the differences nearly vanish.
			if (Math.abs(length) < 0.001F) {
				length = 1.0F;
			}
			angle = (float) MathUtil.acos((double) ((m00 + m11 + m22 - 1.0F) / 2.0F));
			x = dx / length;
			y = dy / length;
			z = dz / length;
		}
		output[0] = angle;
		output[1] = x;
		output[2] = y;
		output[3] = z;
	}

	// writes the rotation as a quaternion {x, y, z, w}
	@Override
	public final void loadIdentityQuat(float[] output) {
		// For a unit quaternion these sums equal 4x², 4y² and 4z². The largest is chosen so that s
		// = 4·|component| is the biggest available divisor. A half-turn about x gives xx = 4 and s
		// = 4, so x = 1 and w = 0.
		float xx = m00 + 1.0F - m11 - m22;
		float yy = 1.0F - m00 + m11 - m22;
		float zz = 1.0F - m00 - m11 + m22;
		if (xx > yy && xx > zz) {
			float s = (float) Math.sqrt(xx) * 2.0F;
			output[3] = (m21 - m12) / s;
			output[0] = 0.25F * s;
			output[1] = (m01 + m10) / s;
			output[2] = (m02 + m20) / s;
		} else if (yy > zz) {
			float s = (float) Math.sqrt(yy) * 2.0F;
			output[3] = (m02 - m20) / s;
			output[0] = (m01 + m10) / s;
			output[1] = 0.25F * s;
			output[2] = (m12 + m21) / s;
		} else if (zz > 1e-05F) {
			float s = (float) Math.sqrt(zz) * 2.0F;
			output[3] = (m10 - m01) / s;
			output[0] = (m02 + m20) / s;
			output[1] = (m12 + m21) / s;
			output[2] = s * 0.25F;
		} else {
			Quaternion.setIdentity(output);
		}
	}

	@Override
	public float getDelta(int index) {
		// Recomputes all three angles on every call and returns one of them: 0 is pitch, 1 is yaw,
		// 2 is roll.
		extractAxis(eulerBuffer);
		return eulerBuffer[index];
	}

	// output[0] is the angle around X, with the gimbal-lock cases fixed to +-PI/2
	public void extractAxis(float[] output) {
		// With the yaw·pitch·roll layout of setEulerRotation, -m12 is sin(pitch). Past ±0.998, yaw
		// and roll cannot be separated, so roll is set to 0 and yaw is read from m20 and m00. The
		// output order pitch, yaw, roll matches the rv layout read by setRotationTranslate and
		// setVertexData.
		float sinX = -m12;
		if (sinX > 0.998F) {
			output[1] = (float) MathUtil.atan2((double) -m20, (double) m00);
			output[0] = 1.5707964F;
			output[2] = 0.0F;
		} else if (sinX < -0.998) {
			output[1] = (float) MathUtil.atan2((double) -m20, (double) m00);
			output[0] = -1.5707964F;
			output[2] = 0.0F;
		} else {
			output[1] = (float) MathUtil.atan2((double) m02, (double) m22);
			output[0] = (float) MathUtil.asin((double) sinX);
			output[2] = (float) MathUtil.atan2((double) m10, (double) m11);
		}
	}

	// layout 0 reads the columns, anything else the rows; null outputs are skipped
	public final void getAxes(Vector3 xAxis, Vector3 yAxis, Vector3 zAxis, int layout, boolean normalize) {
		if (layout == 0) {
			if (xAxis != null) {
				xAxis.x = m00;
				xAxis.y = m10;
				xAxis.z = m20;
			}
			if (yAxis != null) {
				yAxis.x = m01;
				yAxis.y = m11;
				yAxis.z = m21;
			}
			if (zAxis != null) {
				zAxis.x = m02;
				zAxis.y = m12;
				zAxis.z = m22;
			}
		} else {
			if (xAxis != null) {
				xAxis.x = m00;
				xAxis.y = m01;
				xAxis.z = m02;
			}
			if (yAxis != null) {
				yAxis.x = m10;
				yAxis.y = m11;
				yAxis.z = m12;
			}
			if (zAxis != null) {
				zAxis.x = m20;
				zAxis.y = m21;
				zAxis.z = m22;
			}
		}
		// Normalizing is skipped without the scale bit, because pure rotation axes already have
		// unit length.
		if (normalize && (dirtyFlags & 2) != 0) {
			if (xAxis != null) {
				xAxis.normalize();
			}
			if (yAxis != null) {
				yAxis.normalize();
			}
			if (zAxis != null) {
				zAxis.normalize();
			}
		}
	}

	@Override	
	public final void setVector4(int mode, float x, float y, float z, float w) {
		// Its arguments feed setSRT as angle followed by the axis, producing a pure rotation with
		// flags 4 in the shared scratch matrix.
		scratchMatrixB.setSRT(x, y, z, w);
	    if (mode == 0) {
	    	multiply(this, scratchMatrixB, this);
	    } else {
	    	multiply(this, this, scratchMatrixB);
	    }
		dirtyFlags |= 4;
	}

	@Override
	public final void setScaleVector(int mode, float x, float y, float z) {		
		// Only the 3x3 is written here, so the flags are forced to 4 for multiply to treat the
		// scratch matrix as a pure rotation.
		scratchMatrixB.setEulerRotation(x, y, z);
		scratchMatrixB.dirtyFlags = 4;
	    if (mode == 0) {
	    	multiply(this, scratchMatrixB, this);
	    } else {
	    	multiply(this, this, scratchMatrixB);
	    }
	    dirtyFlags |= 4;
	}
    
	
    public final void setScaleTranslate(float scaleX, float scaleY, float scaleZ, float dx, float dy, float dz) {
        // Unless the flags are already exactly 3, the matrix resets first so the off-diagonal
        // terms and perspective row are identity.
        if (dirtyFlags != 3) push();
        m00 = scaleX;
		m11 = scaleY;
		m22 = scaleZ;
        m03 = dx;
        m13 = dy;
        m23 = dz;
        dirtyFlags = 3;
    }

    // storage 0 reads a quaternion, anything else Euler angles
    public final void setRotationTranslate(float[] rv, int storage, float dx, float dy, float dz) {
    	// The perspective row is cleared before the flags are overwritten with 5, so no stale row
    	// is left unflagged.
    	if ((dirtyFlags & 8) != 0) clearPerspective();
    	if (storage == 0) {
    		setQuaternionRotation(rv[0], rv[1], rv[2], rv[3]);
    	} else {		
    		// rv holds pitch, yaw, roll, reordered here into the (roll, pitch, yaw) parameters.
    		setEulerRotation(rv[2], rv[0], rv[1]);
    	}
        m03 = dx;
        m13 = dy;
        m23 = dz;
        dirtyFlags = 5;
    }
    
    // storage 0 quaternion, 1 Euler angles, else axis-angle; the scale factors multiply the columns
    @Override
	public final void setVertexData(float specialA, float specialB, float specialC, float[] rv, int storage, float dx, float dy, float dz, int flags) {
		// Without bit 4 in flags the 3x3 starts as identity. The axis-angle form reads rv[0] as
		// the angle and rv[1..3] as an axis assumed to be unit length. Bit 2 scales each column by
		// its factor, and the translation is written whatever the flags. Only the low three bits
		// are kept, so the perspective bit always ends cleared.
		if ((dirtyFlags & 8) != 0) clearPerspective();
    	if ((flags & 4) == 0) {
    		beginEdit();
    	} else {
	    	if (storage == 0) {
	    		setQuaternionRotation(rv[0], rv[1], rv[2], rv[3]);
	    	} else if (storage == 1) {
	    		setEulerRotation(rv[2], rv[0], rv[1]);
	    	} else {
	    		setAxisAngleRotation(rv[0], rv[1], rv[2], rv[3]);
	    	}
    	}
    	if ((flags & 2) != 0) {
    		m00 *= specialA;
    		m10 *= specialA;
    		m20 *= specialA;
    		m01 *= specialB;
    		m11 *= specialB;
    		m21 *= specialB;
    		m02 *= specialC;
    		m12 *= specialC;
    		m22 *= specialC;
    	}
    	m03 = dx;
        m13 = dy;
        m23 = dz;
        dirtyFlags = (short)(flags & 7);
    }
	
	@Override
	public final int fillVertices(Vector3 scaleOutput, float[] quaternionOutput, Vector3 translateOutput) {
		// Splits the matrix into scale, rotation and translation. The rotation output holds
		// {angle, axisX, axisY, axisZ} from loadIdentity. It always returns 2.
		getVector(translateOutput);
		if ((dirtyFlags & 2) == 0) {
			scaleOutput.setOnes();
			if ((dirtyFlags & 4) == 0) {
				MathUtil.setIdentity(quaternionOutput);
			} else {
				loadIdentity(quaternionOutput);
			}
		} else {
			setUnitVector(scaleOutput);
			if ((dirtyFlags & 4) == 0) {
				MathUtil.setIdentity(quaternionOutput);
			} else {
				// Works on a scratch copy. Dividing each column by its length through scaleVector
				// mode 0 leaves a pure rotation for loadIdentity. Column lengths (2,2,2) become
				// factors of 0.5.
				Matrix4 matrix = scratchMatrixC;
				matrix.copyFrom(this);				
				matrix.scaleVector(0, 1 / scaleOutput.x, 1 / scaleOutput.y, 1 / scaleOutput.z);
				matrix.loadIdentity(quaternionOutput);
			}
		}
		return 2;
	}
	
	@Override
	public final void negate() {
		// Inverts in place, which works because every inverse path reads the source entries into
		// locals before overwriting them. A singular matrix is left unchanged, since the boolean
		// result is dropped.
		if (dirtyFlags != 0) setInverse(this);
	}
	 
  	/**
	 * Sets this matrix to the inverse of <code>source</code>.
	 * @return false if <code>source</code> is singular, true otherwise.
	 */
	public boolean setInverse(Matrix4 source) {
		// There are three paths. Without scale or perspective it transposes, with a perspective
		// row it takes the full 4x4 adjugate, and otherwise the affine adjugate. Both adjugates
		// are divided by the determinant through scale(1/det), which also sets bit 2. Only an
		// exactly zero determinant is rejected, before anything is written.
		if ((source.dirtyFlags & (2 | 8)) == 0) {
			// no scale and no perspective: transpose the rotation and rotate back the translation
			setInverseRigid(source);
		} else {
			float det = source.determinant();
			if (det == 0) return false;
			if ((source.dirtyFlags & 8) != 0) {
				float t00 = source.m00, t10 = source.m10, t20 = source.m20;
				float t01 = source.m01, t11 = source.m11, t21 = source.m21;
				float t02 = source.m02, t12 = source.m12, t22 = source.m22;
				float t03 = source.m03, t13 = source.m13, t23 = source.m23;
				float t30 = source.m30, t31 = source.m31, t32 = source.m32, t33 = source.m33;
				m00 = t12 * t23 * t31 - t13 * t22 * t31 + t13 * t21 * t32 - t11 * t23 * t32 - t12 * t21 * t33 + t11 * t22 * t33;
				m01 = t03 * t22 * t31 - t02 * t23 * t31 - t03 * t21 * t32 + t01 * t23 * t32 + t02 * t21 * t33 - t01 * t22 * t33;
				m02 = t02 * t13 * t31 - t03 * t12 * t31 + t03 * t11 * t32 - t01 * t13 * t32 - t02 * t11 * t33 + t01 * t12 * t33;
				m03 = t03 * t12 * t21 - t02 * t13 * t21 - t03 * t11 * t22 + t01 * t13 * t22 + t02 * t11 * t23 - t01 * t12 * t23;
				m10 = t13 * t22 * t30 - t12 * t23 * t30 - t13 * t20 * t32 + t10 * t23 * t32 + t12 * t20 * t33 - t10 * t22 * t33;
				m11 = t02 * t23 * t30 - t03 * t22 * t30 + t03 * t20 * t32 - t00 * t23 * t32 - t02 * t20 * t33 + t00 * t22 * t33;
				m12 = t03 * t12 * t30 - t02 * t13 * t30 - t03 * t10 * t32 + t00 * t13 * t32 + t02 * t10 * t33 - t00 * t12 * t33;
				m13 = t02 * t13 * t20 - t03 * t12 * t20 + t03 * t10 * t22 - t00 * t13 * t22 - t02 * t10 * t23 + t00 * t12 * t23;
				m20 = t11 * t23 * t30 - t13 * t21 * t30 + t13 * t20 * t31 - t10 * t23 * t31 - t11 * t20 * t33 + t10 * t21 * t33;
				m21 = t03 * t21 * t30 - t01 * t23 * t30 - t03 * t20 * t31 + t00 * t23 * t31 + t01 * t20 * t33 - t00 * t21 * t33;
				m22 = t01 * t13 * t30 - t03 * t11 * t30 + t03 * t10 * t31 - t00 * t13 * t31 - t01 * t10 * t33 + t00 * t11 * t33;
				m23 = t03 * t11 * t20 - t01 * t13 * t20 - t03 * t10 * t21 + t00 * t13 * t21 + t01 * t10 * t23 - t00 * t11 * t23;
				m30 = t12 * t21 * t30 - t11 * t22 * t30 - t12 * t20 * t31 + t10 * t22 * t31 + t11 * t20 * t32 - t10 * t21 * t32;
				m31 = t01 * t22 * t30 - t02 * t21 * t30 + t02 * t20 * t31 - t00 * t22 * t31 - t01 * t20 * t32 + t00 * t21 * t32;
				m32 = t02 * t11 * t30 - t01 * t12 * t30 - t02 * t10 * t31 + t00 * t12 * t31 + t01 * t10 * t32 - t00 * t11 * t32;
				m33 = t01 * t12 * t20 - t02 * t11 * t20 + t02 * t10 * t21 - t00 * t12 * t21 - t01 * t10 * t22 + t00 * t11 * t22;
				dirtyFlags = 15;
			} else {
				setInverseAffine(source);
			}
			
			// Uniform scale 2 with translation 6 on x (flags 3) gives det = 8 and an adjugate with
			// diagonal 4 and m03 = -24. Dividing by 8 gives 0.5 and -3, so x' = (x-6)/2.
			if (det != 1.0f) scale(1f / det);
		}
		
		return true;
	}
	
	public final float determinant() {
		// Without a perspective row the bottom row is (0,0,0,1), so the 3x3 determinant equals the
		// full one.
		if ((dirtyFlags & 8) != 0) { //doesn't compute w part if affine
			return m03 * m12 * m21 * m30 - m02 * m13 * m21 * m30 - m03 * m11 * m22 * m30 + m01 * m13 * m22 * m30 + m02 * m11 * m23 * m30 - m01 * m12 * m23 * m30 - 
				m03 * m12 * m20 * m31 + m02 * m13 * m20 * m31 + m03 * m10 * m22 * m31 - m00 * m13 * m22 * m31 - m02 * m10 * m23 * m31 + m00 * m12 * m23 * m31 + 
					m03 * m11 * m20 * m32 - m01 * m13 * m20 * m32 - m03 * m10 * m21 * m32 + m00 * m13 * m21 * m32 + m01 * m10 * m23 * m32 - m00 * m11 * m23 * m32 - 
					m02 * m11 * m20 * m33 + m01 * m12 * m20 * m33 + m02 * m10 * m21 * m33 - m00 * m12 * m21 * m33 - m01 * m10 * m22 * m33 + m00 * m11 * m22 * m33;
		} else {
			return -m02 * m11 * m20 + m01 * m12 * m20 + m02 * m10 * m21 - m00 * m12 * m21 - m01 * m10 * m22 + m00 * m11 * m22;
		}
	}

  	// adjugate of an affine matrix; the caller divides by the determinant
  	protected void setInverseAffine(Matrix4 source) {
  		float t00 = source.m00, t10 = source.m10, t20 = source.m20;
		float t01 = source.m01, t11 = source.m11, t21 = source.m21;
		float t02 = source.m02, t12 = source.m12, t22 = source.m22;				
		float t03 = source.m03, t13 = source.m13, t23 = source.m23;				
        m00 = t11 * t22 - t12 * t21;
        m01 = t02 * t21 - t01 * t22;
        m02 = -t02 * t11 + t01 * t12;
        
        m10 = t12 * t20 - t10 * t22;
        m11 = -t02 * t20 + t00 * t22;
        m12 = t02 * t10 - t00 * t12;
        
        m20 = -t11 * t20 + t10 * t21;
        m21 = t01 * t20 - t00 * t21;
        m22 = -t01 * t10 + t00 * t11;
 		
        m03 = t12 * t21 * t03 - t02 * t21 * t13 - t11 * t22 * t03 + t01 * t22 * t13 + t02 * t11 * t23 - t01 * t12 * t23;
        m13 = t02 * t20 * t13 - t12 * t20 * t03 + t10 * t22 * t03 - t00 * t22 * t13 - t02 * t10 * t23 + t00 * t12 * t23;
        m23 = t11 * t20 * t03 - t01 * t20 * t13 - t10 * t21 * t03 + t00 * t21 * t13 + t01 * t10 * t23 - t00 * t11 * t23;
        dirtyFlags = source.dirtyFlags;
    }
      
  	/**
  	 * A rigid inverse transposes the rotation and sets the translation to -Rᵀt. Identity rotation
  	 * with t = (1,2,3) gives (-1,-2,-3).
  	 */
  	protected void setInverseRigid(Matrix4 source) {
  		float t00 = source.m00, t10 = source.m10, t20 = source.m20;
		float t01 = source.m01, t11 = source.m11, t21 = source.m21;
		float t02 = source.m02, t12 = source.m12, t22 = source.m22;				
		m00 = t00;
		m01 = t10;
		m02 = t20;
		m10 = t01;
		m11 = t11;
		m12 = t21;	
		m20 = t02;
		m21 = t12;	
		m22 = t22;	
		if ((source.dirtyFlags & 1) != 0) { 
			float t03 = source.m03, t13 = source.m13, t23 = source.m23;
	 	   	m03 = -(t00 * t03 + t10 * t13 + t20 * t23);
	 	   	m13 = -(t01 * t03 + t11 * t13 + t21 * t23);
	 	   	m23 = -(t02 * t03 + t12 * t13 + t22 * t23);
		} else {
			m03 = m13 = m23 = 0;
		}		
  		dirtyFlags = source.dirtyFlags;
  	}
  	
	/**
	 * Computes lhs × rhs, with row i of the 3x3 being lhs row i times the rhs columns. The
	 * translation is lhs3x3·rhsT plus lhsT. The flags of the result are the union of both
	 * operands' flags.
	 */
	public final void setProduct(Matrix4 lhs, Matrix4 rhs) {  	
		float l00 = lhs.m00, l10 = lhs.m10, l20 = lhs.m20;
		float l01 = lhs.m01, l11 = lhs.m11, l21 = lhs.m21;				
		float l02 = lhs.m02, l12 = lhs.m12, l22 = lhs.m22;				
		float r00 = rhs.m00, r10 = rhs.m10, r20 = rhs.m20;
		float r01 = rhs.m01, r11 = rhs.m11, r21 = rhs.m21;				
		float r02 = rhs.m02, r12 = rhs.m12, r22 = rhs.m22;				
		// read before any write, as lhs or rhs may be this matrix
		float l33 = lhs.m33;
		float r30 = rhs.m30, r31 = rhs.m31, r32 = rhs.m32, r33 = rhs.m33;
	
		m00 = l00 * r00 + l01 * r10 + l02 * r20;
		m01 = l00 * r01 + l01 * r11 + l02 * r21;
		m02 = l00 * r02 + l01 * r12 + l02 * r22;
	
		m10 = l10 * r00 + l11 * r10 + l12 * r20;
		m11 = l10 * r01 + l11 * r11 + l12 * r21;
		m12 = l10 * r02 + l11 * r12 + l12 * r22;

		m20 = l20 * r00 + l21 * r10 + l22 * r20;
		m21 = l20 * r01 + l21 * r11 + l22 * r21;
		m22 = l20 * r02 + l21 * r12 + l22 * r22;
		
		// These are read after the 3x3 writes, which is harmless because those writes do not touch
		// the translation column.
		float l03 = lhs.m03, l13 = lhs.m13, l23 = lhs.m23;
		boolean rT = (rhs.dirtyFlags & 1) != 0;
		boolean lP = (lhs.dirtyFlags & 8) != 0;
		float r03 = 0, r13 = 0, r23 = 0;		
		float tx, ty, tz;
		if (rT) {
			r03 = rhs.m03;
			r13 = rhs.m13;
			r23 = rhs.m23;
			tx = l00 * r03 + l01 * r13 + l02 * r23 + 0f;
			ty = l10 * r03 + l11 * r13 + l12 * r23 + 0f;
			tz = l20 * r03 + l21 * r13 + l22 * r23 + 0f;
		} else {
			tx = 0f;
			ty = 0f;
			tz = 0f;
		}
		if (lP) {
			float l30 = lhs.m30, l31 = lhs.m31, l32 = lhs.m32;
			m30 = r00 * l30 + r10 * l31 + r20 * l32;
			m31 = r01 * l30 + r11 * l31 + r21 * l32;
			m32 = r02 * l30 + r12 * l31 + r22 * l32;
	
			// m33 starts as the lhs perspective row times the rhs translation. The l33 term is
			// added below, with rhs's m33 taken as 1 when rhs has no perspective row.
			if (rT) {
				m33 = l30 * r03 + l31 * r13 + l32 * r23;
			} else {
				m33 = 0f;
			}
		}
		if ((rhs.dirtyFlags & 8) != 0) {
			if ((lhs.dirtyFlags & 1) != 0) {	
				m00 += l03 * r30;
				m01 += l03 * r31;
				m02 += l03 * r32;
	
				m10 += l13 * r30;
				m11 += l13 * r31;
				m12 += l13 * r32;
	
				m20 += l23 * r30;
				m21 += l23 * r31;
				m22 += l23 * r32;
			
				tx += l03 * r33;
				ty += l13 * r33;
				tz += l23 * r33;
			}
	
			// Without an lhs perspective row, lhs's bottom row is (0,0,0,1). Setting l33 to 1
			// makes the result's bottom row a copy of rhs's.
			if (!lP) {
				m30 = 0;
				m31 = 0;
				m32 = 0;
				m33 = 0;
				l33 = 1;
			}
			if (l33 != 0) {
				if (l33 == 1) {
					m30 += r30;
					m31 += r31;
					m32 += r32;
					m33 += r33;
				} else {
					m30 += r30 * l33;
					m31 += r31 * l33;
					m32 += r32 * l33;
					m33 += l33 * r33;
				}
			}
		} else {
			tx += l03;
			ty += l13;
			tz += l23;
			if (lP) m33 += l33;
			// Checks this matrix's old flags. A stale perspective row left by an earlier value is
			// reset when neither operand has one.
			if ((dirtyFlags & 8) != 0 && !lP) {
				clearPerspective();
			}
		}
		m03 = tx;
		m13 = ty;
		m23 = tz;
		
		dirtyFlags = (short)(lhs.dirtyFlags | rhs.dirtyFlags);
	}

	public static final void multiply(Matrix4 result, Matrix4 lhs, Matrix4 rhs) {
		// Shortcuts chosen by flags. Both operands identity gives identity, and if one is identity
		// the other is copied. Two pure translations add their offsets. One pure translation is
		// applied through translateVector, with mode 1 when rhs is the translation and mode 0 when
		// lhs is. The general case hands rhs to setProduct as its first operand and lhs as its
		// second.
		int flags = lhs.dirtyFlags | rhs.dirtyFlags;
		if (flags == 0) {
			if (result != lhs && result != rhs) result.push();
		} else if (lhs.dirtyFlags == 0) {
			if (result != rhs) result.copyFrom(rhs);
		} else if (rhs.dirtyFlags == 0) {
			if (result != lhs) result.copyFrom(lhs);
		} else if (flags == 1) {	
			// both are pure translations
			float x = rhs.m03 + lhs.m03;
			float y = rhs.m13 + lhs.m13;
			float z = rhs.m23 + lhs.m23;
			if (result != rhs) result.copyFrom(rhs);
			result.m03 = x;
			result.m13 = y;
			result.m23 = z;
		} else if (rhs.dirtyFlags == 1) {
			float x = rhs.m03;
			float y = rhs.m13;
			float z = rhs.m23;
			if (result != lhs) result.copyFrom(lhs);
			result.translateVector(1, x, y, z);
		} else if (lhs.dirtyFlags == 1) {
			float x = lhs.m03;
			float y = lhs.m13;
			float z = lhs.m23;
			if (result != rhs) result.copyFrom(rhs);
			result.translateVector(0, x, y, z);
		} else {			
			result.setProduct(rhs, lhs);
		}
	}
	
	@Override
	public final void unsupported() {
		if (dirtyFlags != 0) {
			// Transposes the 3x3 when rotation is flagged, and swaps the translation column with
			// the bottom row when either is flagged. The diagonal is unchanged by a transpose. The
			// value of getCurrent() is then ORed into the flags.
			if ((dirtyFlags & 4) != 0) transposeRotation();
			if ((dirtyFlags & (1 | 8)) != 0) {
				float trX = m03;
				float trY = m13;
				float trZ = m23;
				float prX = m30;
				float prY = m31;
				float prZ = m32;
				m03 = prX;
				m13 = prY;
				m23 = prZ;
				m30 = trX;
				m31 = trY;
				m32 = trZ;
			}
			dirtyFlags |= getCurrent();
		}
	}
	
	/**
	 * Transposes the upper-left 3x3 part.
	 */
	public void transposeRotation() {
		// Local copies shadow the fields so each swap reads the old value. The flags are not
		// touched.
		float m01 = this.m01, m02 = this.m02, m10 = this.m10;
		float m12 = this.m12, m20 = this.m20, m21 = this.m21;
		this.m01 = m10;
		this.m02 = m20;
		this.m10 = m01;
		this.m12 = m21;
		this.m20 = m02;
		this.m21 = m12;
	}

	
	// type 1 also adds the translation
	@Override
	public final void offsetVertices2D(float[] rv, int offset, int count, int type, int stride) {
		// Transforms count 2D points starting at offset, each stride floats apart, using the
		// upper-left 2x2 and the x/y translation; z entries are never read. With stride 2 and
		// count 3, rv[offset] through rv[offset+5] are covered. With type other than 1 and neither
		// rotation nor scale, nothing changes.
		int stop = count * stride + offset;
		if (type == 1) {
			float tx = m03;
			float ty = m13;			
			if ((dirtyFlags & 4) != 0) {
				float ma00 = m00, ma01 = m01, ma10 = m10, ma11 = m11;
			    for (; offset < stop; offset += stride) {
			        float x = rv[offset];
					float y = rv[offset + 1];
					rv[offset] = ma00 * x + ma01 * y + tx;
					rv[offset + 1] = x * ma10 + y * ma11 + ty;
			    }
			} else if ((dirtyFlags & 2) != 0) {
				float ma00 = m00, ma11 = m11;
			    for (; offset < stop; offset += stride) {
					rv[offset] = rv[offset] * ma00 + tx;
					rv[offset + 1] = rv[offset + 1] * ma11 + ty;
			    }
			} else {
				for (; offset < stop; offset += stride) {				
					rv[offset] = rv[offset] + tx;
					rv[offset + 1] = rv[offset + 1] + ty;
				}
			}
		} else {
			if ((dirtyFlags & 4) != 0) {
				float ma00 = m00, ma01 = m01, ma10 = m10, ma11 = m11;
			    for (; offset < stop; offset += stride) {
			        float x = rv[offset];
					float y = rv[offset + 1];
					rv[offset] = ma00 * x + ma01 * y;
					rv[offset + 1] = x * ma10 + y * ma11;
			    }
			} else if ((dirtyFlags & 2) != 0) {
				float ma00 = m00, ma11 = m11;
			    for (; offset < stop; offset += stride) {
					rv[offset] *= ma00;
					rv[offset + 1] *= ma11;
			    }
			}
		}
	}
	
	@Override
	public final void offsetVertices3D(float[] rv, int offset, int count, int type, int stride) {
        // Transforms count 3D points, each stride floats apart, through the 3x3. Type 1 also adds
        // the translation, treating the values as points. The perspective row is never applied.
        for (int i = 0; i < count; i++) {  
        	int xI = offset + 0;
        	int yI = offset + 1;
        	int zI = offset + 2;
        	if ((dirtyFlags & 4) != 0) {
	        	float x = rv[xI];
	        	float y = rv[yI];
	        	float z = rv[zI];
				rv[xI] = m00 * x + m01 * y + m02 * z;
				rv[yI] = m10 * x + m11 * y + m12 * z;
				rv[zI] = m20 * x + m21 * y + m22 * z;
			} else if ((dirtyFlags & 2) != 0) {
				rv[xI] *= m00;
				rv[yI] *= m11;
				rv[zI] *= m22;
			}
			if (type == 1) {
	        	rv[xI] += m03;
				rv[yI] += m13;
				rv[zI] += m23;
        	}
        	offset += stride;
        }
	}

	@Override
	public final void addVector(Vector3 output, int type) {		
		if ((dirtyFlags & 4) != 0) {
			float x = output.x;
			float y = output.y;
			float z = output.z;
			output.x = m00 * x + m01 * y + m02 * z;
			output.y = m10 * x + m11 * y + m12 * z;
			output.z = m20 * x + m21 * y + m22 * z;
		} else if ((dirtyFlags & 2) != 0) {
			output.x *= m00;
			output.y *= m11;
			output.z *= m22;
		}
		if (type == 1) {
			output.x += m03;
			output.y += m13;
			output.z += m23;
		}
	}	
	
	@Override
	public final void scaleByVector(Vector3 output) {		
		if ((dirtyFlags & 4) != 0) {
			float x = output.x;
			float y = output.y;
			float z = output.z;
			output.x = Math.abs(m00) * x + Math.abs(m01) * y + Math.abs(m02) * z;
			output.y = Math.abs(m10) * x + Math.abs(m11) * y + Math.abs(m12) * z;
			output.z = Math.abs(m20) * x + Math.abs(m21) * y + Math.abs(m22) * z;
		} else if ((dirtyFlags & 2) != 0) {
			output.x *= Math.abs(m00);
			output.y *= Math.abs(m11);
			output.z *= Math.abs(m22);
		}
	}	
	
	// transforms homogeneous (x, y, z, w) vertices; w is only rewritten with a perspective row
	@Override	
	public final void offsetVertices(float[] vertices, int offset, int count, int stride) {
		// Always uses the full upper three rows whatever the flags. Without a perspective row w is
		// left as read, which matches a bottom row of (0,0,0,1).
		boolean perspective = (dirtyFlags & 8) != 0;
		for (int i = 0; i < count; i++) {				
			float x = vertices[offset + 0];
			float y = vertices[offset + 1];
			float z = vertices[offset + 2]; 
			float w = vertices[offset + 3]; 
			vertices[offset + 0] = m00 * x + m01 * y + m02 * z + m03 * w;
			vertices[offset + 1] = m10 * x + m11 * y + m12 * z + m13 * w;
			vertices[offset + 2] = m20 * x + m21 * y + m22 * z + m23 * w;
			if (perspective) {
				vertices[offset + 3] = m30 * x + m31 * y + m32 * z + m33 * w;
			}
			offset += stride;
		}
	}

	@Override
	public final void setOffset(BoundingSphere output) {
		// Moves the sphere centre and grows the radius. With rotation and scale, uniform scale 2
		// multiplies the radius by √12 ≈ 3.46 rather than 2. With scale alone, the longest row
		// length from getScaleY is used. With rotation alone the radius is unchanged. The
		// translation is always added.
		if ((dirtyFlags & 4) != 0) {
			float x = output.centerX;
			float y = output.centerY;
			float z = output.centerZ;
			output.centerX = m00 * x + m01 * y + m02 * z;
			output.centerY = m10 * x + m11 * y + m12 * z;
			output.centerZ = m20 * x + m21 * y + m22 * z;
			if ((dirtyFlags & 2) != 0) {
				// The root of the sum of all squared 3x3 entries bounds the stretch in any
				// direction, so the radius stays conservative under non-uniform scale.
				output.radius *= (float)Math.sqrt(m00 * m00 + m01 * m01 + m02 * m02
						+ m10 * m10 + m11 * m11 + m12 * m12
						+ m20 * m20 + m21 * m21 + m22 * m22);
			}
		} else if ((dirtyFlags & 2) != 0) {
			output.centerX *= m00;
			output.centerY *= m11;
			output.centerZ *= m22;
			output.radius *= getScaleY();
		}
		output.centerX += m03;
		output.centerY += m13;
		output.centerZ += m23;
	}
	 
	/**
	 * Gets the matrix element at the given row-major index (0 to 15).
	 */
	@Override
	public final float getElement(int layout) {
		switch (layout) {
			case 1: return m01;
			case 2: return m02;
			case 3: return m03;
			case 4: return m10;	
			case 5: return m11;
			case 6: return m12;		
			case 7: return m13;
			case 8: return m20;
			case 9: return m21;
			case 10: return m22;
			case 11: return m23;
			case 12: return m30;
			case 13: return m31;
			case 14: return m32;
			case 15: return m33;
			default: return m00;
		}
	}

		/**
		 * Resets the bottom row to (0,0,0,1) but leaves the flags to the caller.
		 */
		private final void clearPerspective() {
			m30 = 0f;
			m31 = 0f;
			m32 = 0f;
			m33 = 1f;
		}

	    /**
	     * Orthographic projection for a view of the given height and aspect ratio.
	     */
	    public final void setOrtho(float height, float aspectRatio, float near, float far) {
			// View-space z = -near maps to -1 and z = -far maps to 1. A height of 2 with aspect 1
			// gives m00 = m11 = 1. The flags are set to 15, so every path treats the matrix as
			// fully general.
			final float depth = far - near;

	        m00 =  2f / (aspectRatio * height);
	        m01 =  0;
	        m02 =  0;
	        m10 =  0;
	        m11 =  2f / height;
	        m12 =  0;
	        m20 =  0;
	        m21 =  0;
	        m22 =  -2f / depth;
	        m03 =  0;
	        m13 =  0;
	        m23 =  -(near + far) / depth;
	        m30 =  0;
	        m31 =  0;
	        m32 =  0;
	        m33 =  1;
	        dirtyFlags = 15;
	    }

	    /**
	     * Perspective projection from a vertical field of view in radians.
	     */
	    public final void setPerspective(float fov, float aspectRatio, float near, float far) {
			// fovHalf is tan(fov/2). A fov of π/2 gives 1, so m11 = 1 and m00 = 1/aspect. m32 = -1
			// makes the output w equal to -z, and z = -near lands at -1 after the divide.
			final float fovHalf = (float)Math.tan(fov / 2);
			final float depth = far - near;

			m00 = 1f / (aspectRatio * fovHalf);
			m01 = 0f;
			m02 = 0f;
			m10 = 0f;
			m11 = 1f / fovHalf;
			m12 = 0f;
			m20 = 0f;
			m21 = 0f;
			m22 = -(near + far) / depth;
			m03 = 0f;
			m13 = 0f;
			m23 = near * -2f * far / depth;
			m30 = 0f;
			m31 = 0f;
			m32 = -1f;
			m33 = 0f;
			dirtyFlags = 15;
	    }

	    /**
	     * Perspective projection for the frustum with the given clipping planes.
	     */
	    public final void setFrustum(float left, float right, float bottom, float top, float near, float far) {
	    	// m02 and m12 shift the centre for off-centre frustums. A symmetric frustum with left
	    	// = -right gives m02 = 0.
	    	final float near2 = near * 2f;
	    	final float width = right - left;
	        m00 =  near2 / width;
	        m01 =  0;
	        m02 =  (right + left) / width;
	        m10 =  0;
	        final float height = top - bottom;
	        m11 =  near2 / height;
	        m12 =  (top + bottom) / height;
			m20 =  0;
	        m21 =  0;
	        final float depth = far - near;
	        m22 =  -(far + near) / depth;
	        m03 =  0;
	        m13 =  0;
	        m23 =  -(far * 2 * near) / depth;
	        m30 =  0;
	        m31 =  0;
	        m32 =  -1;
	        m33 =  0;
	        dirtyFlags = 15;
	    }

	    /**
	     * Perspective projection from a vertical field of view, shifted horizontally by
	     * <code>horizontalOffset</code> scaled with <code>near / focusDistance</code>.
	     */
	    public final void setPerspectiveFov(float fov, float aspectRatio, float near, float far, float focusDistance, float horizontalOffset) {
			// top is the half-height on the near plane. The shift moves both horizontal edges
			// together, keeping the width. When focusDistance equals near, the shift is exactly
			// horizontalOffset.
			final float top = (float)(near * Math.tan(fov / 2));
			final float shift = horizontalOffset * (near / focusDistance);

			setFrustum(-aspectRatio * top - shift, aspectRatio * top - shift, -top, top, near, far);
		}

	    /**
	     * Perspective projection from the angles of the four frustum sides, shifted horizontally by
	     * <code>horizontalOffset</code> scaled with <code>near / focusDistance</code>.
	     */
	    public final void setFrustumFov(float fovLeft, float fovRight, float fovDown, float fovUp, float near, float far, float focusDistance, float horizontalOffset) {
			// The tangent of each side angle times near gives that edge's distance from the axis
			// on the near plane. The shift is added to both horizontal edges.
			final float shift = near / focusDistance * horizontalOffset;

			setFrustum(-(float)(Math.tan(fovLeft) * near) + shift, (float)(Math.tan(fovRight) * near) + shift,
					-(float)(Math.tan(fovDown) * near), (float)(near * Math.tan(fovUp)), near, far);
	    }

	    public final float getFrustumWidth(float depth) {
			// With the perspective setters (w = -z), -m11/depth is how much normalized y changes
			// per unit of view-space y at z = depth. For example, m11 = 1 and depth -10 give 0.1.
			// The width form multiplies by m00/m11 to give the same rate for x.
			return (getFrustumScale(depth) * m00) / m11;
		}

	    public final float getFrustumScale(float depth) {
			return -m11 / depth;
	    }
	    
	    @Override
		public final Transform obtain(int transform) { return obtainPooled(transform); }

		@Override
		public final void release(int ordinal) { releasePooled(ordinal); }
		
	    @Override
		public final int getKind() { return 3; }
	  
	    @Override
		protected Matrix4 pop() { return this; } 
	
		public static Matrix4 obtainPooled(int ordinal) {
			// Slots are created lazily and reused, so a returned matrix keeps whatever its
			// previous borrower left in it and must be initialised before use.
			if (pool[poolIndex] == null) {
				pool[poolIndex] = new Matrix4();
			}
			return pool[poolIndex++];
		}

		public static void releasePooled(int ordinal) {
			// Only steps the index back; it does not check which matrix was returned.
			poolIndex--;
		}
}
