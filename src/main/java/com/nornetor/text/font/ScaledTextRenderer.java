/*
 * Draws bitmap-font text resized by scaleFactor. reset sets the factor to the resolved font size
 * divided by the glyph's advance. Every measurement is multiplied by that factor, and drawGlyphs
 * repeats the plain alignment and pen logic with scaled offsets and explicit destination width and
 * height.
 */
package com.nornetor.text.font;

import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.n.texture.Bitmap2;

public class ScaledTextRenderer extends PlainTextRenderer
{
   /**
    * Ratio of drawn size to the glyph's own size.
    */
   protected float scaleFactor;

   public ScaledTextRenderer(int fontSize_, float baseSize_)
   {
      super(fontSize_, baseSize_);
      // 1 keeps measurements identical to the unscaled font until reset computes a factor.
      scaleFactor = 1.0f;
   }

   protected ScaledTextRenderer(ScaledTextRenderer copyFrom)
   {
      super(copyFrom);
      scaleFactor = copyFrom.scaleFactor;
   }

   @Override
   public Object copy()
   {
      return new ScaledTextRenderer(this);
   }

   @Override
   public void reset()
   {
      super.reset();
      // The factor is recomputed only when flag 1 is clear. For example, a resolved size of 15
      // over a glyph advance of 10 gives 1.5.
      if ( !hasAnyFlag(1) )
      {
         Glyph font = getFont();
         setScaleFactor(resolveSize() / font.getAdvance());
      }
   }

   protected void setScaleFactor(float scaleFactor_)
   {
      scaleFactor = scaleFactor_;
   }

   @Override
   public float getFontHeight()
   {
      return (super.getFontHeight() * scaleFactor);
   }

   @Override
   public float measureChar(char c)
   {
      return super.measureChar(c) * scaleFactor;
   }

   @Override
   public float measureChars(char[] text, int off, int len)
   {
      return (super.measureChars(text, off, len) * scaleFactor);
   }

   @Override
   public void drawGlyphs(Gfx gfx,
                          char[] text, int off, int len,
                          float onLeft, float onTop,
                          int align)
   {
      // Align horizontally
      BitmapFont gfxFont = (BitmapFont) font;
      if ( (align & 2) != 0 )
      {
         // Measured on the raw font and then scaled, so the offset matches the drawn width.
         float boxWidth = gfxFont.measureChars(text, off, len) * scaleFactor;
         onLeft -= boxWidth;
      }
      else if ( (align & 4) != 0 )
      {
         float boxWidth = gfxFont.measureChars(text, off, len) * scaleFactor * 0.5f;
         onLeft -= boxWidth;
      }
      // Align vertically
      if ( ( align & 0x50) != 0 )
      {
         onTop -= gfxFont.advance * scaleFactor;
      }
      else if ( ( align & 0x20 ) != 0 )
      {
         onTop -= gfxFont.advance * scaleFactor * 0.5f;
      }
      Bitmap2 iImage = gfxFont.getImage();
      boolean fixedW = gfxFont.hasFlag(16);
      int end = off + len - 1;
      float spaceAdv = gfxFont.measureChar(' ');
      float advance = (fixedW)? spaceAdv : 0.0f;
      // Round the height up to whole pixels
      float gfxHeight = (float) Math.ceil(gfxFont.advance);

      // Values were read in font units and are converted to drawn units here. For an advance of
      // 9.4 and factor 1.5, the height becomes ceil(9.4) = 10, times 1.5, giving 15.
      spaceAdv *= scaleFactor;
      advance *= scaleFactor;
      gfxHeight *= scaleFactor;
      // For fixed-width fonts each quad is drawn as wide as a scaled space. Otherwise the width is
      // reset per character inside the loop.
      float gfxWidth = advance;
      if ( getCharCount() > 0 )
      {
         gfx.setColor(lookupValue(0));
      }
      // Draw each character
      for ( int cursor = off;  cursor <= end; ++cursor )
      {
         TextQuad info = gfxFont.getCharInfo(text[cursor]);
         // Unset characters are currently treated as spaces
         if ( info == null )
         {
            advance = spaceAdv;
         }
         else
         {
            // The last character advances by its width, the others by their advance
            if ( !fixedW )
            {
               // The source region stays in font units while the destination uses these scaled
               // sizes. That difference is what stretches the glyph.
               gfxWidth = info.width * scaleFactor;
               advance = (cursor == end)? gfxWidth : info.advance * scaleFactor;
            }
            // Draw the character
            gfx.drawRegion(iImage,
                           info.x, info.y,
                           info.width, info.height,
                           0,
                           onLeft, onTop,
                           gfxWidth, gfxHeight,
                           0.0f, 0.0f);
         }
         onLeft += advance;
      }
   }
}
