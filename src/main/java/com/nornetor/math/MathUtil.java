package com.nornetor.math;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.q.base.EmptyNode;
import com.nornetor.d.q.base.Node;
import com.nornetor.d.q.matrix.IdentityMatrix4;
import com.nornetor.d.q.matrix.Matrix4;
import com.nornetor.d.q.quaternion.Quaternion;
import com.nornetor.d.text.StringUtils;

import java.util.Random;

/**
 * Static math helpers: random numbers, interpolation, clamping, wrapping
 *  and the trigonometry and power functions of a replaceable MathImpl.
 */
public abstract class MathUtil
{
	/**
	 * Current implementation.
	 */
	private static MathImpl impl;

	/**
	 * Default Matrix4 provider.
	 */
	private static Matrix4 provider;
	
	// DEFINITIONS
	private	static		int					seed = 0; // See static block.
	/**
	 * These arrays are public and mutable; setIdentity copies from IDENTITY4, so writing into it
	 * changes every later result.
	 */
	public static final float[]	ZERO3			= { 0.0f, 0.0f, 0.0f };
	public static final float[] IDENTITY4		= { 0.0f, 0.0f, 0.0f, 1.0f };
	private static final String[]ORDER_NAMES	= {
			"ORDER_ROW_MAJOR",
			"ORDER_COLUMN_MAJOR" };
	public static final Node	defaultPool		= EmptyNode.getInstance();
	
	// FIELDS
	private static Random		random;
	
	static
	{
		// The time is truncated to int; calling setSeed with a fixed value later makes the
		// sequence repeatable.
		setSeed( (int)System.currentTimeMillis() );
		reseed();
		
		// Must run before any trigonometry call, since impl is otherwise null.
		setImpl( new MathImpl() );
	}
	
	public MathUtil()
	{
		super();
	}
	
	/**
	 * Installs the implementation used for trigonometry and powers.
	 */
	public static void setImpl( MathImpl mathImpl )
	{
		MathUtil.impl = mathImpl;
	}
	
	public static void setProvider( Matrix4 provider )
	{
		MathUtil.provider = provider;
	}
	
	public static Matrix4 getProvider()
	{
		if( provider == null )
		{
			provider = new IdentityMatrix4();
		}
		
		return provider;
	}
	
	public static void reseed()
	{
		// Restarts the same sequence from the current seed.
		random = new Random( MathUtil.seed );
	}

	public static void setSeed( int seed )
	{
		MathUtil.seed = seed;
		MathUtil.reseed();
	}

	public static int randomInt( int upperBound )
	{
		// upperBound must be positive; the result is in [0, upperBound).
		return random.nextInt( upperBound );
	}
	
	public static float randomFloat()
	{
		return random.nextFloat();
	}
	
	/**
	 * Returns a float such that it can be positive or negative,
	 *  in the range -1 to 1.
	 */
	public static float randomSignedFloat()
	{	
		// nextFloat is in [0, 1), so the result is in [-1, 1).
		return (randomFloat() * 2.0f) - 1.0f;
	}
	
	/**
	 * Gets an index from an array of weights, the values
	 *  of which must add to the provided "total."  Falls back
	 *  to the last index.
	 */
	public static int pickWeighted( float[] weights, float total )
	{
		int length = weights.length;
		// Cumulative walk: weights {1, 3}, total 4 and range 2.5 skip index 0 (sum 1) and pick 1
		// (sum 4).
		float range = total * randomFloat();  // Between 0 and total.
		float floor = 0.0f;
		int next;
		for( next = 0; next < length; next++ )
		{
			float weight = weights[next] + floor;
			// A range of exactly 0 picks index 0 even when its weight is 0.
			if( range <= weight )
			{
				return next;
			}
				
			floor = weight;
		}

		// Reached when rounding leaves the range above the sum; an empty array gives -1.
		return length - 1;
	}
	
	/**
	 * Gets an index from an array of weights, using their sum
	 *  as the total.
	 */
	public static int pickByWeight( float[] weights )
	{
		float sum = ArrayUtils.sum( weights, 0, weights.length );
		return pickWeighted( weights, sum );
	}
	
	/**
	 * Wraps a value on a range like [min,max) 
	 */
	public static int wrapRange( int input, int min, int max )
	{
		int	result				= input;
		// max must exceed min; equal bounds divide by zero below.
		int range				= max - min;
					
		if( result < min )
		{
			int diff = min - result;
			// With min 0 and max 10, -3 gives diff 3 and adds 10, giving 7.
			result += (((diff - 1) / range) + 1) * range;
		}
		else if( result >= max )
		{
			// With min 0 and max 10, 23 gives 0 + 13 % 10 = 3.
			result = min + ((result - max) % range);
		}
			
		return result;
	}
	
	/**
	 * Rounds to the nearest full number, halves away from zero,
	 *  preserving the input type.
	 */
	public static float round( float input )
	{
		// 2.5 gives 3 and -2.5 gives -3.
		return (float)((input < 0) ? Math.ceil( input - 0.5f ) : Math.floor( input + 0.5f ));
	}
	
	/**
	 * Returns the angle in radians, from 0 to 2*PI, of the vector
	 *  with the provided x and y values.
	 */
	public static float atan2Degrees( float x, float y )
	{
		// The axes are handled first so y / x below never divides by zero; (0, 0) gives 3*PI/2.
		if( x == 0.0f )
		{
			return (y > 0.0f) ? 1.5707964f : 4.712389f;
		}
		else if( y == 0.0f )
		{
			return (x > 0.0f) ? 0.0f : 3.1415927f;
		}
		
		float result = (float)atan( y / x );
		// atan gives -PI/2 to PI/2; the left half adds PI (x -1, y 1: -PI/4 + PI = 3*PI/4) and the
		// lower right adds 2*PI.
		if( ( x < 0.0f && y > 0.0f ) || ( x < 0.0f && y < 0.0f ) )
		{
			result += 3.1415927f;
		}
		else if( x > 0.0f && y < 0.0f )
		{
			result += 6.2831855f;
		}
		
		return result;
	}
	
	/**
	 * Calculates an arc tangent through the installed MathImpl.
	 */
	public static double atan( double x )
	{
		return impl.atan( x );
	}
	
	/**
	 * Calculates an arc tangent using two values through the installed
	 *  MathImpl.  Returns a value between -pi and +pi.
	 */
	public static double atan2( double y, double x )
	{
		return impl.atan2( y, x );
	}
	
	/**
	 * Calculates an arc sine through the installed MathImpl.
	 */
	public static double asin( double d )
	{
		return impl.asin( d );
	}
	
	/**
	 * Calculates an arc cosine through the installed MathImpl.
	 */
	public static double acos( double d )
	{
		return impl.acos( d );
	}
	
	/**
	 * Raises a number to a power through the installed MathImpl.
	 */
	public static double pow( double d, double power )
	{
		return impl.pow( d, power );
	}
	
	/**
	 * Converts IEEE 754 bits to a float through the installed MathImpl.
	 */
	public static float intBitsToFloat( int input )
	{
		return impl.intBitsToFloat( input );
	}
	
	/**
	 * Converts IEEE 754 bits to a double through the installed MathImpl.
	 */
	public static double longBitsToDouble( long input )
	{
		return impl.longBitsToDouble( input );
	}
	
	/**
	 * Returns eased in/out value using sine; returns values from start to end.
	 *  t is in range 0.0 - 1.0
	 */
	public static float easeInOutSine( float start, float end, float t )
	{
		// t 0 gives cos 0 - 1 = 0, so start; t 1 gives -2, so end; t 0.5 gives the midpoint.
		return start + ( -(end - start) / 2 ) * (((float)Math.cos( t * 3.1415927f ) - 1.0f) / 1.0f);
	}

	/**
	 * Returns eased start value using sine; returns values from start to end.
	 *  t is in range 0.0 - 1.0
	 */
	public static float easeOutSine( float start, float end, float t )
	{
		// sin(t * PI/2) rises fastest near t 0.
		return start + ((float)Math.sin( t * 1.5707964f )) * (end - start);
	}

	/**
	 * Returns eased end value using sine; returns values from start to end.
	 *  t is in range 0.0 - 1.0
	 */
	public static float easeInSine( float start, float end, float t )
	{
		return start + ((float)Math.sin( (1.0f - t) * 1.5707964f )) * (end - start);
	}
	
	/**
	 * Interpolates a value between f1 and f2: up to a ratio of
	 *  easePower it moves linearly towards f3, after that it
	 *  continues on to f2.
	 */
	public static float lerpEased( float f1, float f2, float f3, float easePower, float ratio )
	{
		float result = 0.0f;
		
		// Skipping ratio 0 avoids 0/0 when easePower is 0; f1 equal to f2 still divides by zero.
		if( ratio != 0.0f )
		{
			// Where f3 sits between f1 and f2: f1 0, f2 10, f3 8 gives 0.8. Then ratio 0.25 with
			// easePower 0.5 gives 4, ratio 0.5 gives 8, and ratio 0.75 gives 9.
			float	linearPercent	= (f3 - f1) / (f2 - f1);
			
			if( ratio <= easePower )
			{
				// Part not eased.
				result = ratio / easePower * linearPercent;
			}
			else
			{
				// Part eased.
				result = MathUtil.lerp( linearPercent, 1.0f, (ratio - easePower) / (1.0f - easePower) );
			}
		}

		return f1 + ( result * (f2 - f1) );	
	}
	
	/**
	 * Blends values from a and b into the output.
	 * @param	count		Number of elements to blend.
	 * @param	transformA	floats for the source transform.
	 * @param	offsetA		Offset into a
	 * @param	transformB	floats for the target transform.
	 * @param	offsetB		Offset into b.
	 * @param	output		The output.
	 * @param	outputOffset	Offset into output at which to begin writing.
	 */
	public static void blendTransforms( int blendType, int count, float portionB,
			float[] transformA, int offsetA, float[] transformB, int offsetB,
			float[] output, int outputOffset )
	{
		if( blendType == 3 || blendType == 4 )
		{
			portionB = MathUtil.identity( portionB );
		}
		
		// The 1.0 test comes first, so type 5 still copies B at a portion of exactly 1; both
		// endpoints copy without arithmetic.
		if( portionB == 1.0f )
		{
			System.arraycopy( transformB, offsetB, output, outputOffset, count );
		}
		else if( portionB == 0.0f || blendType == 5 )
		{
			// Type 5 is never interpolated.
			System.arraycopy( transformA, offsetA, output, outputOffset, count );
		}
		else
		{
			int i;
			float portionA = 1.0f - portionB;
			if( blendType == 4 || blendType == 2 )
			{
				// Blends four components from each offset, whatever count is.
				Quaternion.slerp( output, outputOffset,
						transformA[ offsetA + 0 ], transformA[ offsetA + 1 ], transformA[ offsetA + 2 ], transformA[ offsetA + 3 ],			
						transformB[ offsetB + 0 ], transformB[ offsetB + 1 ], transformB[ offsetB + 2 ], transformB[ offsetB + 3 ],
						portionB );
			}
			else
			{
				for( i = 0; i < count; i++, offsetA++, offsetB++, outputOffset++ )
				{
					output[outputOffset] = ( transformA[offsetA] * portionA ) + ( transformB[offsetB] * portionB );
				}
			}
		}
	}
	
	/**
	 * Copies IDENTITY4 into the first four elements of an array.
	 */
	public static void setIdentity( float[] array )
	{
		// array needs at least four elements.
		System.arraycopy( MathUtil.IDENTITY4, 0, array, 0, 4 );
	}
	
	public static boolean isFirstZero( float[] a )
	{
		// -0.0f also compares equal to 0.0f.
		return( a[ 0 ] == 0.0f );
	}

	/**
	 * Given the output of halfTanDivide, retrieves the original y.
	 */
	public static float halfTanTimes( float radians, float x )
	{
		// Inverse of halfTanDivide for the same x, while y lies within (-PI, PI).
		return 2.0f * (float)MathUtil.atan( x * Math.tan( radians * 0.5f ) );
	}

	/**
	 * Returns 2 * atan( tan( y / 2 ) / x ).
	 */
	public static float halfTanDivide( float y, float x )
	{
		return 2.0f * (float)MathUtil.atan( Math.tan( y * 0.5f ) / x );
	}
	
	/**
	 * Returns the smaller of two values, ignoring a negative one.
	 */
	public static float minNonNegative( float a, float b )
	{
		// When both are negative, b is returned.
		if( a < 0.0f ) { return b; }
		if( b < 0.0f ) { return a; }
		
		return (a < b) ? a : b;
	}
	
	/**
	 * Returns the absolute value.
	 */
	public static float absValue( float f )
	{
		return Math.abs( f );
	}
	
	public static int signBit( float a )
	{
		// -0.0f gives 0 and NaN gives 1.
		return (a >= 0.0f) ? 0 : 1;
	}
	
	/**
	 * Applies a sign with 0 to positive and 1 to negative
	 */
	public static float applySign( float a, int sign )
	{
		return (sign == 0) ? a : -a;
	}
	
	/**
	 * Maps a direction mode to an axis offset.
	 */
	public static int axisFromMode( int d )
	{
		// Paired with axisFromModeReverse, modes 0 to 3 give (1,0), (0,1), (-1,0), (0,-1); any
		// other mode acts as mode 0.
		switch( d )
		{
		case 0: return 1;
		case 1: return 0;
		case 2: return -1;
		case 3: return 0;
		default: return 1;
		}
	}

	/**
	 * Companion of axisFromMode for the other axis.
	 */
	public static int axisFromModeReverse( int d )
	{
		switch( d )
		{
		case 0: return 0;
		case 1: return 1;
		case 2: return 0;
		case 3: return -1;
		default: return 0;
		}
	}
	
	/**
	 * Returns value moved randomly by up to jitter times its size.
	 */
	public static float randomJitter( float value, float jitter )
	{
		float	result;
		// value 10 with jitter 0.1 gives a result in [9, 11).
		result = value + (value * jitter * ((randomFloat() * 2.0f) - 1.0f));
		return result;
	}
	
	/**
	 * Returns ( 1 - distance / radius ), clamped at 0, raised to power + 1.
	 */
	public static float falloffPower( float radius, float power, float distance )
	{
		// Distances at or beyond radius give a base of 0; power 0 gives a linear falloff.
		return (float)MathUtil.pow( Math.max( 0.0f, 1.0f - (distance / radius) ), power + 1.0f );
	}
	
	/**
	 * Returns the index of an order name.
	 */
	public static int indexOfName( String a )
	{
		return StringUtils.indexOf( ORDER_NAMES, a );
	}
	
	/**
	 * Returns the # of digits in a number given the base.
	 */
	public static int digitCount( int a, int base )
	{
		int result = 0;
		
		// do-while, so 0 and negatives give 1; 1000 in base 10 gives 4. base must be at least 2.
		do
		{
			result++;
			a /= base;
		}
		while( a > 0 );
		
		return result;
	}
	
	/**
	 * Returns the difference between two angles in radians,
	 *  wrapped into the range -PI to PI.
	 */
	public static float angleDifference( float from, float to )
	{
		float delta = to - from;
		
		// Only one correction, so raw differences must lie within (-3*PI, 3*PI): from 0.1 to 6.2
		// gives 6.1 - 2*PI, about -0.18.
		if( delta > 3.1415927f )
		{
			delta -= 6.2831855f;
		}
		else if( delta < -3.1415927f )
		{
			delta += 6.2831855f;
		}
		
		return delta;
	}
	
	public static float wrapFloat( float a, float low, float high )
	{
		float result = a;
		float range = high - low;
		
		if( range == 0.0f )
		{
			result = low;
		}
		else
		{
			if( result < low )
			{
				float mod = ( low - a ) % range;
				
				// low 0 and high 10: -3 gives mod 3, so 7; -10 gives mod 0, so low.
				result = (mod != 0.0f) ? ( low + range - mod ) : low;
			}
			else if( result >= high )
			{
				// 23 gives 0 + 13 % 10 = 3.
				result = low + ( ( a - high ) % range );
			}
		}
		
		return result;
	}
	
	public static int clampInt( int a, int min, int max )
	{
		int result;
		
		if( a < min )
		{
			result = min;
		}
		else if( a > max )
		{
			result = max;
		}
		else
		{
			result = a;
		}
		
		return result;
	}
	
	public static float clampFloat( float a, float min, float max )
	{
		float result;
		
		if( a < min )
		{
			result = min;
		}
		else if( a > max )
		{
			result = max;
		}
		else
		{
			result = a;
		}
		
		return result;
	}
	
	public static float lerp( float a, float b, float t )
	{
		return a + ( (b - a) * t );
	}
	
	private static float identity( float f )
	{
		return f;
	}

	/**
	 * Returns the index of the largest of three values;
	 *  ties go to the later index.
	 */
	public static final int indexOfMin( float a, float b, float c )
	{
		if( a > b )
		{
			if( a > c ) return 0;
			else return 2;
		}

		return b > c ? 1 : 2;
	}
	
	public static int lerpInt( int a, int b, float t )
	{
		// The cast truncates toward zero: lerpInt(0, 3, 0.5f) gives 1.
		return (int)( a + (b - a) * t );
	}
	
	public static int bucketIndex( float target, float min, float max, int buckets )
	{
		if( target < min )
		{
			return 0;
		}
		else if( target > max )
		{
			return buckets - 1;
		}
		
		// buckets - 1 steps, so max lands in the last bucket: min 0, max 10 and 5 buckets give
		// steps of 2.5, so 10 gives 4 and 9.9 gives 3. The small offset keeps exact step
		// boundaries from rounding down.
		float range = (max - min) / (float)( buckets - 1 );
		return (int)( (target + 0.00001f - min) / range );
	}
}
