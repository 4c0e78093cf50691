package com.nornetor.text.font;

import com.nornetor.charset.CharArraySet;
import com.nornetor.charset.CharSet;
import com.nornetor.d.gfx.PixelListener;
import com.nornetor.d.n.texture.Bitmap2;

/**
 A TextBox contains a bitmap of text rendered from a FontManager
 */
public abstract class TextBox extends BitmapFont
   implements PixelListener
{
   /**
    * Dimension 1 is height. Every other dimension maps to width, both here and in lookupValue.
    */
   private int widthValue;
   private int heightValue;
   private int lineCount;
   private int lineHeight;
   /** Colour 0 fills each character quad and colour 1 draws the character. */
   private final int[] colors = new int[2];

   public TextBox(FontManager font, String name, int flags)
   {
      super(font, name, flags);
   }

   @Override
   protected void onRelease()
   {
      super.onRelease();
      // The box owns its bitmap and disposes of it on release.
      if ( image != null )
      {
         image.dispose();
         image = null;
      }
   }

   @Override
   protected void setImage(Bitmap2 image_)
   {
      // The previous bitmap is disposed before it is replaced.
      if ( image != null )
      {
         image.dispose();
      }
      super.setImage(image_);
   }

   @Override
   public Bitmap2 getImage()
   {
      // Flag 131072 marks the image for rebuilding
      if ( hasFlag(131072) )
      {
         relayout();
      }
      return super.getImage();
   }

   @Override
   public void onResize(int dimension, int value)
   {
      if ( dimension == 1 )
      {
         heightValue = value;
      }
      else
      {
         widthValue = value;
      }
      // A resize does not lay out at once. The rebuild is deferred to the next getImage call.
      addFlags(131072);
   }

   @Override
   public final int lookupValue(int dimension)
   {
      return (dimension == 1)? heightValue : widthValue;
   }

   public void setColor(int index, int color)
   {
      colors[index] = color;
      // The character image is drawn in these colours, so it is rebuilt on the next getImage call.
      addFlags(131072);
   }

   public final int getColor(int index)
   {
      return colors[index];
   }

   /**
    Handles text input.
    @param text The received text.
    @return Always <code>true</code>.
    */
   @Override
   protected boolean acceptText(char[] text)
   {
      // Execute built-in processing
      char[] transformed = transformText(text);
      CharArraySet source = new CharArraySet(transformed);
      // Old character quads are cleared before the new text and its glyphs are recorded, so quads
      // from earlier text are not kept.
      setCharInfos((TextQuad[]) null);
      setSourceAndGlyphs(source, layoutText(source));
      relayout();
      // Unlike a resize, new text is laid out immediately.
      return true;
   }

   @Override
   protected boolean acceptSource(CharSet text)
   {
      setCharInfos((TextQuad[]) null);
      setSourceAndGlyphs(text, layoutText(text));
      relayout();
      return true;
   }

   private TextQuad[] layoutText(CharSet text)
   {
      // layoutGlyphs reports the line count in lines[0] and the line height in lines[1].
      int[] lines = new int[2];
      TextQuad[] result = layoutGlyphs(text, getAdvance(), lines, 0, 0, 0, 0, 5, 5);
      lineCount = lines[0];
      lineHeight = lines[1];
      return result;
   }

   protected int getLineCount()
   {
      return lineCount;
   }

   protected int getLineHeight()
   {
      return lineHeight;
   }

   /**
    Transforms received text before it is recorded.
    @return The transformed text.
    */
   protected char[] transformText(char[] source)
   {
      // Subclasses may override this. The default returns the same array unchanged.
      return source;
   }

   protected abstract void relayout();
}
