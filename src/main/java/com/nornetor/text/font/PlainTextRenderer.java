/*
 * Draws runs of characters from a bitmap font as one image region per character. drawGlyphs shifts
 * the start point for alignment, optionally sets a colour, then advances the pen by each
 * character's advance, or by the space width for fixed-width fonts. Because drawGlyphs casts the
 * font field, that field must hold a BitmapFont whenever drawing happens.
 */
package com.nornetor.text.font;

import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.n.texture.Bitmap2;

public class PlainTextRenderer extends StyledText
{
   public PlainTextRenderer(int fontSize_, float baseSize_)
   {
      super(fontSize_, baseSize_);
   }

   protected PlainTextRenderer(PlainTextRenderer copyFrom)
   {
      super(copyFrom);
   }

   @Override
   public Object copy()
   {
      return new PlainTextRenderer(this);
   }

   @Override
   public void reset()
   {
      // The font is only updated while flag 1 is set
      if ( hasAnyFlag(1) )
      {
         // When flag 1 is clear, the glyph stays as it is and isDirty is not set by this call.
         super.reset();
      }
   }

   @Override
   public void drawGlyphs(Gfx gfx,
                          char[] text, int off, int len,
                          float onLeft, float onTop,
                          int align)
   {
      // Align horizontally
      BitmapFont gfxFont = (BitmapFont) font;
      // Bit 2 moves the start left by the whole run width, so the text ends at onLeft. With width
      // 40 and onLeft 100, drawing starts at 60; with bit 4 instead, it starts at 80.
      if ( (align & 2) != 0 )
      {
         float boxWidth = gfxFont.measureChars(text, off, len);
         onLeft -= boxWidth;
      }
      else if ( (align & 4) != 0 )
      {
         float boxWidth = gfxFont.measureChars(text, off, len) / 2.0f;
         onLeft -= boxWidth;
      }
      // Align vertically
      if ( ( align & 0x50) != 0 )
      {
         // Bits 0x40 or 0x10 lift the text by a full font advance; 0x20 lifts it by half.
         onTop -= gfxFont.advance;
      }
      else if ( ( align & 0x20 ) != 0 )
      {
         onTop -= gfxFont.advance / 2.0f;
      }
      Bitmap2 iImage = gfxFont.getImage();
      boolean fixedW = gfxFont.hasFlag(16);
      // The end index is inclusive. For len 0 it is off - 1, so the loop draws nothing.
      int end = off + len - 1;
      float spaceAdv = gfxFont.measureChar(' ');
      // Fixed-width fonts (flag 16) move every character by the space width. For other fonts this
      // value is replaced inside the loop.
      float advance = (fixedW)? spaceAdv : 0.0f;

      // A colour is set only when the layout holds values; otherwise gfx keeps whatever colour it
      // already had.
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
            // A character without quad info draws nothing but still moves the pen by one space
            // width.
            advance = spaceAdv;
         }
         else
         {
            // The last character advances by its width, the others by their advance
            if ( !fixedW )
            {
               advance = (cursor == end)? info.width : info.advance;
            }
            // Draw the character
            gfx.drawRegion(iImage,
                           info.x, info.y,
                           info.width, info.height,
                           0,
                           onLeft, onTop,
                           0.0f, 0.0f);
         }
         onLeft += advance;
      }
   }
}
