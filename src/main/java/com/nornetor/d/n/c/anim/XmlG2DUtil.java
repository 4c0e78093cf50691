/*
 * Converts anchor and transform names read from XML into integer codes. parseAnchor splits an
 * "x,y" pair at its first comma and ORs the horizontal code (1, 2 or 4) with the vertical code (8,
 * 16, 32 or 64). Because those two code sets use separate bits, the two halves never collide:
 * "hcenter,baseline" gives 4 | 64 = 68. Any name not listed raises IllegalArgumentException with
 * the rejected text in the message.
 */
package com.nornetor.d.n.c.anim;

public class XmlG2DUtil
{

   public XmlG2DUtil()
   {
   }

   /**
    * Example: "left,top" splits into "left" and "top" and returns 1 | 8 = 9. A string with no
    * comma makes indexOf return -1, and substring(0, -1) then throws
    * StringIndexOutOfBoundsException. No trimming is done, so "left, top" fails on the leading
    * space of " top".
    */
   public static int parseAnchor(String str)
   {
           int index = str.indexOf(',');
           String strX = str.substring(0, index);
           // Everything after the first comma goes to the Y parser, so "left,top,x" hands it
           // "top,x", which it rejects.
           String strY = str.substring(index + 1);

           return parseAnchorX(strX) | parseAnchorY(strY);
   }

   public static int parseAnchorX(String strVal)
           throws IllegalArgumentException
   {
           int nVal = 0;

           // compareTo(...) == 0 is an exact, case-sensitive match, so "Left" is not accepted.
           if(strVal.compareTo("left") == 0)
           {
                   nVal = 1;
           } else
           if(strVal.compareTo("right") == 0)
           {
                   nVal = 2;
           } else
           if(strVal.compareTo("hcenter") == 0)
           {
                   nVal = 4;
           } else
           {
                   throw new IllegalArgumentException((new StringBuilder("XmlG2DUtil.getAnchorXFromString(): ")).append(strVal).toString());
           }
           return nVal;
   }

   public static int parseAnchorY(String strVal)
           throws IllegalArgumentException
   {
           int nVal = 0;

           if(strVal.compareTo("top") == 0)
           {
                   nVal = 8;
           } else
           if(strVal.compareTo("bottom") == 0)
           {
                   nVal = 16;
           } else
           if(strVal.compareTo("vcenter") == 0)
           {
                   nVal = 32;
           } else
           if(strVal.compareTo("baseline") == 0)
           {
                   nVal = 64;
           } else
           {
                   throw new IllegalArgumentException((new StringBuilder("XmlG2DUtil.getAnchorYFromString(): ")).append(strVal).toString());
           }
           return nVal;
   }

   /**
    * Some names map to the same code: "flipX" and "mirror" both give 4, "flipY" and "mirrorRot180"
    * both give 6, and "rot270" gives 1. Only "none" yields 0. Every path either assigns a code or
    * throws, so the initial value of 1 is never returned on its own.
    */
   public static final int parseTransform(String strVal)
   {
           int nVal = 1;

           if(strVal.compareTo("flipX") == 0)
           {
                   nVal = 4;
           } else
           if(strVal.compareTo("flipY") == 0)
           {
                   nVal = 6;
           } else
           if(strVal.compareTo("rot90") == 0)
           {
                   nVal = 3;
           } else
           if(strVal.compareTo("rot180") == 0)
           {
                   nVal = 2;
           } else
           if(strVal.compareTo("rot270") == 0)
           {
                   nVal = 1;
           } else
           if(strVal.compareTo("mirror") == 0)
           {
                   nVal = 4;
           } else
           if(strVal.compareTo("mirrorRot90") == 0)
           {
                   nVal = 7;
           } else
           if(strVal.compareTo("mirrorRot180") == 0)
           {
                   nVal = 6;
           } else
           if(strVal.compareTo("mirrorRot270") == 0)
           {
                   nVal = 5;
           } else
           if(strVal.compareTo("none") == 0)
           {
                   nVal = 0;
           } else
           {
                   throw new IllegalArgumentException((new StringBuilder("XmlG2DUtil.getTransformFromString(): ")).append(strVal).toString());
           }
           return nVal;
   }
}
