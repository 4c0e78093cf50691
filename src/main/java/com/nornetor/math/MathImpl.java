package com.nornetor.math;

import com.nornetor.d.log.Logger;

/**
 * Default implementation of the trigonometry and power functions
 *  used by MathUtil.
 */
public class MathImpl
{	
	public MathImpl()
	{
		super();
	}
	
	/**
	 * Returns the arc cosine of an angle, in the
	 *  range of 0.0 through PI.
	 */
	public double acos( double x )
	{
		// For values out of range
		if( x > 1.0 || x < -1.0 )
		{
			return Double.NaN;
		}
		
		// Uses acos(x) = PI/2 - asin(x).
		return (Math.PI / 2.0) - asin( x );
	}
	
	/**
	 * Returns the arc sine of x, or the angle whose sine
	 *  is x.  The range is -PI/2 to PI/2 and -1 to 1.
	 */
	public double asin( double x )
	{
		boolean invert = false;
			
		// Work on the magnitude and restore the sign at the end.
		if( x < 0.0 )
		{
			invert = true;
			x = -x;
		}
		
		if( x > 1.0 )
		{
			// Disregard sign here: Result undefined!
			return Double.NaN;
		}
		
		double result;
		
		double temp = Math.sqrt( 1.0 - (x * x) );
		// Near 1, x / temp grows without bound, so the form PI/2 - atan(temp / x) is used; at x 1
		// temp is 0 and this gives PI/2.
		if( x > 0.7 )
		{
			result = (Math.PI / 2.0) - atan( temp / x );
		}
		else
		{
			result = atan( x / temp );
		}
		
		return invert ? -result : result;
	}
	
	/**
	 * Returns the arc tangent of y, from -PI/2 to PI/2.
	 */
	public double atan( double y )
	{
		// atanReduce only gets non-negative input; odd symmetry restores the sign.
		return (y > 0.0) ? atanReduce( y ) : -atanReduce( -y );
	}

	/**
	 * Returns the angle theta, or arc tangent of y over x,
	 *  from -PI to PI.
	 */
	public double atan2( double y, double x )
	{
	   double ny, nx;

	   /* make sure to return theta = +/-PI/2 when x is negligible. */
	   if( y + x == y )
	   {
	      // The sum equals y only when x is negligible next to y; (0, 0) gives PI/2.
	      return (y >= 0.0) ? Math.PI * 0.5 : -Math.PI * 0.5;
	   }
	   
	   ny = y; nx = x;
	   double theta = atan( ny / nx );
	   // For x < 0, atan of the ratio is in the wrong half-plane, so theta is moved by PI into the
	   // correct quadrant.
	   if( nx < 0.0 )
	   {
	      if( theta <= 0.0 )
	         theta += Math.PI;
	      else
	         theta -= Math.PI;
	   }
	    
	   return theta;
	}
	
	/**
	 * Returns x raised to the power y.
	 */
	public double pow( double x, double y )
	{
		if( y < 0.0 )
		{
			Logger.throwIllegalArgument( "MathUtilExt", "pow", "This method is unreliable with negative exponents and needs to be overridden!" );
			// Rewrites x^-y as (1/x)^y so powSeries gets a positive exponent.
			x = 1.0 / x;
			y = -y;
		}
		
		return powSeries( x, y );
	}

	// ************************************************************************
	// PRIVATE
	// ************************************************************************
	/**
	 * Calculates a power using a Taylor expansion.
	 *  Only works for positive y.
	 */
	static double powSeries( double x, double y )
	{
		//
		// ALGORITHM VARIABLES
		// number > 1 is treated differently then fraction < 1.
 		//
		double r1		= x - 1.0;
		// True when |x - 1| > 1, that is x > 2 or x < 0.
		boolean above1	= ( Math.sqrt( r1 * r1 ) > 1.0 );
		
		double _y = y;
		// Integer exponents use repeated multiplication: y 3 gives x * x * x.
		if( y - Math.floor( y ) == 0 )
		{
			if( y == 0.0 )
			{
				return 1.0;
			}
			
			int counter = 1;
			
			double power = x;
			while( counter < y )
			{
				power *= x;
				counter++;
			}
			
			return power;
		}
		
		// First stage sums ln(x): for |x - 1| <= 1 the series with terms (-1)^(n+1) * (x-1)^n / n;
		// otherwise the terms ((x-1)/x)^n / n, since 1 / (i * p) equals ((x-1)/x)^i / i.
		double r2 = above1 ? (x / r1) : (r1);
		
		//
		// FIRST STAGE
		//
		_y = above1 ? 1.0 / r2 : r2;
		
		int i, i2;
		double sign = -1;
		for( i = 2; i < 30; i++ )
		{
			double p = r2;
			for( i2 = 1; i2 < i; i2++ )
			{
				p *= r2;
			}
			
			double xn = p / i;
			if( above1 )
			{
				xn = 1.0 / ( i * p );
			}
			
			if( !above1 )
			{
				xn *= sign; 
			}
			
			_y += xn;
			
			sign *= -1;
		}
		
		//
		// SECOND STAGE
		//
		_y *= y;
		
		double yN;
		double sum = 1.0 + _y; // Init, skipping first step.
		for( i = 2; i <= 30; i++ )
		{
			yN = _y;
			for( i2 = 1; i2 < i; i2++ )
			{
				yN *= _y;
			}
			
			// Builds i!: for i 4, 2 * 4 * 3 = 24.
			sign = 2;
			for( i2 = i; i2 > 2; i2-- )
			{
				sign *= i2;
			}
			
			sum += ( yN / sign );
		}
		
		return sum;
	}
	
	private static double atanPolynomial( double input )
	{
		double input2 = input * input;
	
		double r = ( 16.15364129822302 * input2 + 268.42548195503974 ) * input2 + 1153.029351540485;
		r = ( r * input2 + 1780.406316433197 ) * input2 + 896.7859740366387;
	
		// 2nd half
		double s = ( ( ( 58.95697050844462 + input2 ) * input2 + 536.2653740312153 ) * input2 + 1666.7838148816338 );
		s = ( ( s * input2 + 2079.33497444541 ) * input2 + 896.7859740366387 );

		return ( r / s ) * input;
	}
	
	private static double atanReduce( double t )
	{
		double result;
		
		if( t < 0.41421356237309503 )
		{
			result = atanPolynomial( t );
		}
		else if( t > 2.414213562373095 )
		{
			// Uses atan(t) = PI/2 - atan(1/t) to keep the polynomial's input small.
			double t2 = 1.0 / t;
			result = (Math.PI / 2.0) - atanPolynomial( t2 );
		}
		else
		{
			// Uses atan(t) = PI/4 + atan((t - 1)/(t + 1)) for the middle range.
			double t2 = ( t - 1.0 ) / ( t + 1.0 );
			double t3 = atanPolynomial( t2 );
			result = Math.PI / 4.0 + t3;
		}
		
		return result;
	}
	
	/**
	 * Converts IEEE 754 bits to a float without using
	 *  Float.intBitsToFloat.
	 */
	public float intBitsToFloat( int a )
	{
		if( a == 0x7f800000 )
		{
			return Float.POSITIVE_INFINITY;
		}
		if( a == 0xff800000 )
		{
			return Float.NEGATIVE_INFINITY;
		}
		
		// As signed ints, positive NaN bit patterns lie above the +infinity pattern, and negative
		// ones lie between the -infinity pattern and -1.
		if( ( Integer.MAX_VALUE >= a && a >= 0x7f800001 ) || ( -1 >= a && a >= 0xff800001 ) )
		{
			return Float.NaN;
		}
		
		int s = ((a >> 31) == 0) ? 1 : -1;
		int e = ((a >> 23) & 0xff);
		int m = (a & 0x7fffff);
		// Normal numbers get the implicit leading 1; subnormals shift left once so the shared
		// 2^-150 scale gives 2^-149.
		m = (e == 0) ? (m << 1) : (m | 0x800000);
		// 127 bias plus 23 mantissa bits: 0x3f800000 gives e 127 and m 2^23, so 2^23 * 2^-23 =
		// 1.0.
		e = e - 150;
		
		return (float)(s * m * MathUtil.pow( 2.0, e ));
	}
	
	/**
	 * Stub that reports itself as unimplemented and returns 0.
	 */
	public double longBitsToDouble( long a )
	{
		Logger.throwIllegalState( "MathUtilExt", "longBitsToDouble", "Unimplemented!" );
		return 0.0f;
	}
}
