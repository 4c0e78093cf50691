package com.nornetor.d.n.texture;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.text.StringUtils;
import com.nornetor.text.font.EntryListener;
import com.nornetor.text.font.TextLayout;

/**
 * 
 * Draws a string of text. 
 *
 */
public class TextNode extends PositionedSprite implements EntryListener, Painter
{
    /**
     * Shared by all instances. setText copies its characters into chars before returning, so the
     * next setNumber can reuse it.
     */
    private static StringBuffer numberBuffer = new StringBuffer( );

    private ElementCounter formatter;
    private int formatValue;
    private char[]    chars;
    private int length;
    protected int[] glyphs;
    protected TextLayout font;
    private float[] positions;
    /**
     * Shared by all instances and overwritten on every layout. Its values only matter during the
     * layoutLines call.
     */
    private static final Vector3 layoutParams = new Vector3( );
    private int layoutMode;
    
    /**
     * Standard constructor.
     */
    protected TextNode( ImageLoader imageFactory, int factoryId, int hashcode, int actorId )
    {
        super( imageFactory, factoryId, hashcode, actorId );
        // 260 is 256 plus 4. At index 3, 48 is 16 (wrap) plus 32 (precise measure), so both start
        // on.
        addFlagsAt( 2, 260 );
        addFlagsAt( 3, 48 );
        setAnchorFromIndex( 36 );
    }
    
    protected TextNode( TextNode src )
    {
        super( src );
        chars = (char[])ArrayUtils.cloneArray( src.chars );
        length = src.length;
        glyphs = (int[])ArrayUtils.cloneArray( src.glyphs );
        font = src.font;
        positions = (float[])ArrayUtils.cloneArray( src.positions );
        layoutMode = src.layoutMode;
    }
    
    /**
     * Cloneas the item.
     */
    @Override
    public Object copy()
    {
        return new TextNode( this );
    }

    /** Draws the internals */
    @Override
    public void paint( Gfx g, Transform transform, int alpha )
    {
        // glyphs stays null until a layout with both text and font, and nothing is drawn until
        // then.
        if ( glyphs != null )
        {
            BoundingBox    bounds = getBounds();
            float x = transform.getComponent( 0 ) + bounds.minX;
            float y = transform.getComponent( 1 ) + bounds.minY;
            g.setColorWithAlpha( computeValue(), alpha );
            font.drawLines( g, chars, glyphs, positions, bounds, alpha, x, y, anchorX, anchorY );
        }
    }
    
    /** 
     * Measures text and returns it's size
     */
    @Override
    protected BoundingBox combineBounds( BoundingBox radiuses, BoundingBox bounds )
    {
        // With no text or no font, glyphs and positions are cleared so paint draws nothing, and
        // null is returned in place of bounds.
        if ( ( length == 0 )
        ||   ( font == null ) )
        {
            glyphs = null;
            positions = null;
            return null;
        }
        layoutGlyphs( radiuses, bounds );
        if ( !hasFlagWord(4, 4) )
        {
            bounds.negate( );
        }
        return bounds;
    }
    
    protected BoundingBox layoutGlyphs( BoundingBox radiuses, BoundingBox bounds )
    {
        boolean preciseMeasure = hasFlagWord(3, 32);
        // The radiuses box is passed only while wrapping is on, which is flag 16 at index 3.
        if ( hasFlagWord(3, 16) )
        {
            // Previous glyphs and positions are passed in and replaced by whatever the font
            // returns.
            glyphs = font.computeLineBreaks( chars, length, glyphs, radiuses, preciseMeasure );
        }
        else
        {
            glyphs = font.computeLineBreaks( chars, length, glyphs, null, preciseMeasure );
        }
        layoutParams.x = anchorX;
        layoutParams.y = anchorY;
        positions = font.layoutLines( chars, glyphs, positions, layoutParams, layoutMode, bounds );
        return bounds;
    }
    
    /**
     * Capacity only grows. Zero, negative and smaller counts keep the current array, and a grown
     * array does not keep the old characters.
     */
    public final void ensureCapacity( int count )
    {
        if ( count > 0 )
        {
            if ( ( chars == null )
            ||   ( chars.length < count ) )
            {
                allocateChars( count );
            }
        }
    }
    
    protected void allocateChars( int count )
    {
        chars = new char[ count ];
    }
    
    protected final int getCapacity()
    {
        char[] chars = this.chars;
        if ( chars == null )
        {
            return 0;
        }
        else
        {
            return chars.length;
        }
    }

    public void setText( StringBuffer sb )
    {
        if ( sb == null )
        {
            // Only length is reset; the char array is kept for later text.
            length = 0;
            ensureCapacity( 0 );
        }
        else
        {
            length = sb.length();
            int count = length;
            if ( count > 0 )
            {
                ensureCapacity( count );
                StringUtils.getChars( sb, 0, length, chars, 0 );
            }
        }
        markDirty();
    }

    public void setText( String str )
    {
        if ( str == null )
        {
            length = 0;
            ensureCapacity( 0 );
        }
        else
        {
            length = str.length();
            ensureCapacity( length );
            int count = length;
            if ( count > 0 )
            {
                str.getChars( 0, count, chars, 0 );
            }
        }
        markDirty();
    }

    /** Shows a number as the text */
    public final void setNumber( int value )
    {
        numberBuffer.setLength( 0 );
        numberBuffer.append( value );
        setText( numberBuffer );
    }

    /** Changes the formatter that produces the text */
    @Override
    public final void setFormatter( ElementCounter formatter )
    { 
        // Resets formatValue to 0. With a formatter, it also replaces the text with the
        // formatter's output for 0.
        this.formatter = formatter;
        setSize( 0 );
    }
    
    /** 
     * Fetches the current formatter we are laying out with.
     */
    @Override
    public final ElementCounter getFormatter()
    { 
        return formatter;
    }

    /** 
     * Turns wrapping to the bounds on or off.
     */
    @Override
    public void setEnabled( boolean lineWrap )
    {
        setFlagAt( 3, 16, lineWrap );
    }
    
    /**
     * Whether wrapping to the bounds is on.
     */
    public final boolean isWrapEnabled()
    {
        return hasFlagWord(3, 16);
    }
    

    /**
     * This returns the number of labels to draw for this item.
     */
    public int getLabels()
    {
        // Without a formatter there is one label. Otherwise the formatter's count is returned.
        if ( formatter == null )
        {
            return 1;
        }
        else
        {
            return formatter.size();
        }
    }

    /** Changes the numeric element we are to render */
    @Override
    public void setSize( int size )
    {
        formatValue = size;
        if ( formatter != null )
        {
            // The borrowed buffer is released only after setText has copied from it, and every
            // borrow is paired with a release.
            StringBuffer sb = StringUtils.borrowBuffer();
            formatter.appendTo( sb, size );
            setText( sb );
            StringUtils.releaseBuffer();
        }            
    }
    
    /** Returns the value last passed to setSize */
    @Override
    public final int getSize()
    {
        return formatValue;
    }

    /** Changes the font we are using */
    @Override
    public void setEntry( TextLayout text )
    {
        font = text;
        markDirty();
    }
    
    /** 
     * Inquires what font we are using 
     */
    public final TextLayout getFont()
    {
        return font;
    }
    
    /** Sets font, formatter and, unless -1, the anchor index */
    public final void setFormat( ElementCounter formatter, TextLayout font, int fontSize )
    {
        // The font is set before the formatter and the anchor last. Passing -1 keeps the
        // current anchor.
        setEntry( font );
        setFormatter( formatter );
        if ( fontSize != -1 )
        {
            setAnchorFromIndex( fontSize );
        }
    }

    /** Sets font and formatter */
    public final void setFormat( ElementCounter formatter, TextLayout font )
    {
        setFormat( formatter, font, -1 );
    }

    /**
     * Passes the formatter or the current text to the font's builder.
     */
    @Override
    public void updateLayout()
    {
        // A formatter takes priority over plain text. Without a font, or with empty text and no
        // formatter, nothing is appended.
        if ( font != null )
        {
            ElementCounter formatter = getFormatter();
            if ( formatter != null )
            {
                font.getFont().accept( formatter );
            }
            else if ( length > 0 )
            {
                font.getFont().appendChars( chars, 0, length );
            }
        }
        
    }
    
}
