/*
 * Holds a bitmap's pixels as a raw byte array whose layout is given by a format code stored as the
 * id. setImage and setImageWithMask size the bitmap, install a new buffer and record the format.
 * getArgb converts the bytes to ints using that id, and getSelf passes those ints with the current
 * size to the loader to build another bitmap.
 */
package com.nornetor.d.n.texture;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.PixelUtil;

/**
 * 
 * Bitmap backed by an internal byte array of pixels.
 *
 */
public class BitmapNode extends Bitmap2
{
    private byte[] pixels;
    
    public BitmapNode( ImageLoader imageFactory, int factoryId )
    {
        super( imageFactory, factoryId );
    }
    
    public BitmapNode( BitmapNode src )
    {
        super( src );
        pixels = (byte[])ArrayUtils.cloneArray( src.pixels );
    }

    /**
     * Cloneas the item.
     */
    @Override
    public Object copy()
    {
        return new BitmapNode( this );
    }

    protected void setPixels( byte[] pixels )
    {
        // Stores the array reference itself, so any later writes by the caller show through in
        // this bitmap; flag 2 is added each time.
        this.pixels = pixels;
        addFlags( 2 );
    }
    
    @Override
    public byte[] getPixels( )
    {
        return pixels;
    }
    
    @Override
    public int[] getArgb()
    {
        return PixelUtil.bytesToInts( getPixels(), getId() );
    }

    public void setImageWithMask( int format, int width, int height, byte[] pixels, byte[] mask )
    {
        final byte[]    result;
        if ( mask == null )
        {
            if ( pixels == null )
            {
            	// With neither pixels nor a mask, a zero-filled buffer is sized from the format:
            	// if bytesPerPixel gave 4, a 3 by 2 image would get 24 bytes.
            	result = new byte[ width * height * PixelUtil.bytesPerPixel( format ) ];
            }
            else
            {
                // The given pixels are copied into a new array, so the node does not hold the
                // caller's array.
                result = new byte[ pixels.length ];
                System.arraycopy( pixels, 0, result, 0, pixels.length );
            }
        }
        else
        {
            result = PixelUtil.remapBytes( pixels, mask, format );
        }
        setSize( width, height );
        setPixels( result );
        // The format has to become the id because getArgb passes getId() as the format to
        // bytesToInts.
        setId( format );
    }

    public void setImage( int format, int width, int height, byte[] pixels )
    {
        setImageWithMask( format, width, height, pixels, null );
    }
    
    @Override
    public Bitmap2 getSelf()
    {
        return getLoader().createBitmap( getArgb(), getWidth(), getHeight() );
    }
    
    @Override
    protected Gfx getGfx()
    {
        return null;
    }

    @Override
    public boolean isReusable( )
    {
        return false;
    }

}
