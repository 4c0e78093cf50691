/*
 * Text whose font may be anything except a BitmapFont; other glyphs go through the usual
 * StyledText acceptance.
 */
package com.nornetor.text.font;

public abstract class LeafText extends StyledText
{
   public LeafText(int fontSize_, float baseSize_)
   {
      super(fontSize_, baseSize_);
   }

   protected LeafText(LeafText copyFrom)
   {
      super(copyFrom);
   }

   @Override
   protected boolean acceptGlyph(Glyph glyph)
   {
      boolean result;
      // Rejecting the glyph makes setGlyph return false and leaves the current font and scale
      // unchanged.
      if ( glyph instanceof BitmapFont )
      {
         result = false;
      }
      else
      {
         result = super.acceptGlyph(glyph);
      }
      return result;
   }
}
