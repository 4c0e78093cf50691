/*
 * Static helpers for plain Java arrays: searching, copying, cloning, filling, element-wise
 * arithmetic and in-place reordering, most working on a window given as a start index and a count.
 * Type conversion runs in two layers. copyTo and convert choose element types by asking
 * ArrayUtil.typeCode for each array, and copyConverted then dispatches to a convertCopy loop that
 * uses Java's own primitive casts. copyTransformed instead takes the type codes as arguments and
 * dispatches to transformCopy loops that hand each element to a ValueConverter. Nothing here
 * checks bounds or nulls beyond what is written, so callers must size destination arrays
 * themselves.
 */
package com.nornetor.arrays;

import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.bitpack.ValueConverter;

public class ArrayUtils
{
   /**
    * One instance is created when the class loads. Every member is static, and because the
    * constructor is protected, code outside the package can create further instances only through
    * a subclass.
    */
   static public ArrayUtils INSTANCE = new ArrayUtils();

   protected ArrayUtils()
   {
   }

   /**
    * Compares by identity (==), not equals, and scans the window from start up to start+n-1. It
    * returns -1 if the object is absent or n is zero or negative.
    */
   static public int indexOf(Object[] arr, Object obj, int start, int n)
   {
      for (int i = start, len = start + n; i < len; ++i)
         if (arr[i] == obj)
            return i;

      return -1;
   }

   static public int indexOf(Object[] arr, Object obj)
   {
      return indexOf(arr, obj, 0, arr.length);
   }

   static public int indexOf(int[] arr, int i, int start, int n)
   {
      for (int j = start, len = start + n; j < len; ++j)
         if (arr[j] == i)
            return j;

      return -1;
   }

   static public int indexOf(int[] arr, int i)
   {
      return indexOf(arr, i, 0, arr.length);
   }

   /**
    * Returns the first position in [start, start+n) holding chr, or -1. For example, searching
    * {'a','b','b'} for 'b' from start 0 with n 3 returns 1.
    */
   static public int indexOf(char[] arr, char chr, int start, int n)
   {
      for (int i = start, len = start + n; i < len; ++i)
         if (arr[i] == chr)
            return i;

      return -1;
   }

   static public int indexOf(char[] arr, char chr)
   {
      return indexOf(arr, chr, 0, arr.length);
   }

   /**
    * Calls obj.equals on each element, so obj must be non-null; null elements are passed to
    * obj.equals as its argument. This suits value objects such as strings, which the
    * identity-based indexOf would miss.
    */
   static public int indexOfEquals(Object[] arr, Object obj, int start, int n)
   {
      for (int i = start, len = start + n; i < len; ++i)
         if (obj.equals(arr[i]))
            return i;

      return -1;
   }

   static public int indexOfEquals(Object[] arr, Object obj)
   {
      return indexOfEquals(arr, obj, 0, arr.length);
   }

   /**
    * This overload tests with equals even though it shares the indexOf name. Elements are read
    * through elementAt, and removeDuplicates uses this method to look for an earlier equal
    * element.
    */
   static public int indexOf(ObjectArray arr, Object obj, int start, int n)
   {
      for (int i = start, len = start + n; i < len; ++i)
         if (obj.equals(arr.elementAt(i)))
            return i;

      return -1;
   }

   /**
    * The destination must hold the sum of all the row lengths, and a null row throws
    * NullPointerException. Rows are written back to back: rows of lengths 2 and 3 land at
    * positions 0 and 2, and the method returns 5.
    */
   static public int flatten(Object[][] arrays, Object[] array)
   {
      int pos = 0;
      for (int i = 0; i < arrays.length; ++i)
      {
         Object[] opose = arrays[i];
         System.arraycopy(opose, 0, array, pos, opose.length);
         pos += opose.length;
      }

      return pos;
   }

   /**
    * When nvals is zero or negative nothing is copied. Otherwise System.arraycopy checks the
    * bounds and the element types. dst is returned so calls can be chained.
    */
   static public Object[] copyRange(Object[] src, int srcPos, Object[] dst,
         int dstPos, int nvals)
   {

      if (nvals > 0)
         System.arraycopy(src, srcPos, dst, dstPos, nvals);

      return dst;
   }

   /**
    * Copies only the common prefix. A 5-element src into a 3-element dst copies 3 elements. A null
    * src leaves dst untouched, while a null dst with a non-null src throws, because dst.length is
    * read.
    */
   static public Object[] copy(Object[] src, Object[] dst)
   {
      if (src != null)
         return copyRange(src, 0, dst, 0, Math.min(src.length, dst.length));
      return dst;
   }

   /**
    * dst is always the array returned and is never replaced. Compare copyExact, which reallocates when
    * the lengths differ.
    */
   static public int[] copy(int[] src, int[] dst)
   {
      if (src != null)
         System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
      return dst;
   }

   /**
    * When src is null, dst comes back unchanged. When dst is longer than src, only the first
    * src.length slots of dst are overwritten.
    */
   static public float[] copy(float[] src, float[] dst)
   {
      if (src != null)
         System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
      return dst;
   }

   /**
    * Recognises only the eight array kinds tested below. Anything else, including null, Object[],
    * char[] and float[][], yields 0, so callers such as convert and copyTo treat it as an empty
    * array.
    */
   static public int getLength(Object obj)
   {
      if (obj instanceof byte[])
         return ((byte[])obj).length;
      if (obj instanceof short[])
         return ((short[])obj).length;
      if (obj instanceof int[])
         return ((int[])obj).length;
      if (obj instanceof long[])
         return ((long[])obj).length;
      if (obj instanceof float[])
         return ((float[])obj).length;
      if (obj instanceof double[])
         return ((double[])obj).length;
      if (obj instanceof int[][])
         return ((int[][])obj).length;
      if (obj instanceof int[][][])
         return ((int[][][])obj).length;

      return 0;
   }

   /**
    * Returns null for a null input and for any kind not listed below, for example char[] or
    * Object[]. A shallow copy of a 2- or 3-dimensional array shares its inner rows with the input;
    * a deep copy duplicates every level.
    */
   static public Object cloneArray(Object a, boolean isDeepCopy)
   {
      Object result = null;
      if (a != null)
      {
         if (a instanceof byte[])
         {
            byte[] arr = (byte[])a;
            result = new byte[arr.length];
            System.arraycopy(arr, 0, result, 0, arr.length);
         }
         else if (a instanceof short[])
         {
            short[] arr = (short[])a;
            result = new short[arr.length];
            System.arraycopy(arr, 0, result, 0, arr.length);
         }
         else if (a instanceof int[])
         {
            int[] arr = (int[])a;
            result = new int[arr.length];
            System.arraycopy(arr, 0, result, 0, arr.length);
         }
         else if (a instanceof long[])
         {
            long[] arr = (long[])a;
            result = new long[arr.length];
            System.arraycopy(arr, 0, result, 0, arr.length);
         }
         else if (a instanceof float[])
         {
            float[] arr = (float[])a;
            result = new float[arr.length];
            System.arraycopy(arr, 0, result, 0, arr.length);
         }
         else if (a instanceof double[])
         {
            double[] arr = (double[])a;
            result = new double[arr.length];
            System.arraycopy(arr, 0, result, 0, arr.length);
         }
         else if (a instanceof int[][])
         {
            int[][] arr = (int[][])a;
            int[][] dstArr = (int[][])(result = new int[arr.length][]);
            // The deep branch calls the one-argument overload for each row. That is enough here,
            // because an int[] row has no inner arrays to share, and a null row clones to null.
            if (isDeepCopy)
               for (int i = 0; i < dstArr.length; ++i)
                  dstArr[i] = (int[])cloneArray(arr[i]);
            else
               System.arraycopy(arr, 0, dstArr, 0, arr.length);
         }
         else if (a instanceof float[][])
         {
            float[][] arr = (float[][])a;
            float[][] dstArr = (float[][])(result = new float[arr.length][]);
            if (isDeepCopy)
               for (int i = 0; i < dstArr.length; ++i)
                  dstArr[i] = (float[])cloneArray(arr[i]);
            else
               System.arraycopy(arr, 0, dstArr, 0, arr.length);
         }
         else if (a instanceof int[][][])
         {
            int[][][] arr = (int[][][])a;
            int[][][] dstArr = (int[][][])(result = new int[arr.length][][]);
            // The deep branch passes true so the int[][] rows are themselves copied deeply, giving
            // fully independent storage at all three levels.
            if (isDeepCopy)
               for (int i = 0; i < dstArr.length; ++i)
                  dstArr[i] = (int[][])cloneArray(arr[i], true);
            else
               System.arraycopy(arr, 0, dstArr, 0, arr.length);
         }
         else if (a instanceof float[][][])
         {
            float[][][] arr = (float[][][])a;
            float[][][] dstArr = (float[][][])(result = new float[arr.length][][]);
            if (isDeepCopy)
               for (int i = 0; i < dstArr.length; ++i)
                  dstArr[i] = (float[][])cloneArray(arr[i], true);
            else
               System.arraycopy(arr, 0, dstArr, 0, arr.length);
         }
      }

      return result;
   }

   /**
    * Shallow by default. For int[][] the result is a new outer array holding the same row objects.
    */
   static public Object cloneArray(Object a)
   {
      return cloneArray(a, false);
   }

   // Copies the array into a new array of the given type code.
   static public Object convert(Object array, int type)
   {
      if (array == null)
         return null;
      // The length comes from getLength, so a source of an unrecognised kind produces an empty
      // array. Passing the exact length means copyTo below never reallocates.
      Object newArray = ArrayUtil.newArray(type, getLength(array));
      return copyTo(array, newArray);
   }

   /**
    * Copies the non-null elements of src[srcPos, srcPos+nvals) to dst, packed from dstPos, and
    * returns how many were written. For {A, null, B} the method writes A and B and returns 2.
    * countNonNull can size dst beforehand.
    */
   static public int copyNonNull(Object[] dst, int dstPos, Object[] src,
         int srcPos, int nvals)
   {

      int nNonNull = 0;
      for (int i = 0; i < nvals; ++i)
      {
         Object val = src[srcPos + i];
         if (val != null)
            dst[dstPos + nNonNull++] = val;
      }

      return nNonNull;
   }

   /**
    * Counts the nulls-excluded elements in the window. This gives the exact space copyNonNull will
    * need for the same window.
    */
   static public int countNonNull(Object[] src, int srcPos, int nvals)
   {
      int nNonNull = 0;
      for (int i = srcPos, len = srcPos + nvals; i < len; ++i)
      {
         Object val = src[i];
         if (val != null)
            ++nNonNull;
      }

      return nNonNull;
   }

   /**
    * Unlike the copy overloads above, this one returns a new array when dst is null or of a
    * different length, so callers must use the return value. A null src returns null even when dst
    * is given.
    */
   static public byte[] copy(byte[] src, byte[] dst)
   {
      if (src == null)
         return null;

      int len = src.length;
      if (dst == null || dst.length != len)
         dst = new byte[len];

      System.arraycopy(src, 0, dst, 0, len);
      return dst;
   }

   static public short[] copy(short[] src, short[] dst)
   {
      if (src == null)
         return null;

      int len = src.length;
      if (dst == null || dst.length != len)
         dst = new short[len];

      System.arraycopy(src, 0, dst, 0, len);
      return dst;
   }

   /**
    * A same-length dst is reused; otherwise a fresh array of src.length is returned. For example,
    * src of length 4 with dst of length 3 yields a new int[4].
    */
   static public int[] copyExact(int[] src, int[] dst)
   {
      if (src == null)
         return null;

      int len = src.length;
      if (dst == null || dst.length != len)
         dst = new int[len];

      System.arraycopy(src, 0, dst, 0, len);
      return dst;
   }

   static public long[] copy(long[] src, long[] dst)
   {
      if (src == null)
         return null;

      int len = src.length;
      if (dst == null || dst.length != len)
         dst = new long[len];

      System.arraycopy(src, 0, dst, 0, len);
      return dst;
   }

   static public float[] copyExact(float[] src, float[] dst)
   {
      if (src == null)
         return null;

      int len = src.length;
      if (dst == null || dst.length != len)
         dst = new float[len];

      System.arraycopy(src, 0, dst, 0, len);
      return dst;
   }

   /**
    * When dst has the right length, its element type decides the conversion: an int[3] into a
    * float[3] is converted value by value. When dst is null or the wrong size, it is replaced by a
    * new array of the source's own type, so the copy becomes a plain arraycopy.
    */
   static public Object copyTo(Object src, Object dst)
   {
      if (src == null)
         return null;

      int srcPos = 0;
      int dstPos = 0;
      int nvals = getLength(src);
      if (dst == null || getLength(dst) != nvals)
         dst = ArrayUtil.newArray(ArrayUtil.typeCode(src), nvals);

      return copyConverted(src, srcPos, dst, dstPos, nvals);
   }

   /**
    * Handles the four type codes in the comment below, choosing between System.arraycopy for
    * matching types and a convertCopy loop otherwise. Any other code on either side leaves dst
    * unchanged, and dst is returned either way.
    */
   static public Object copyConverted(Object src, int srcPos, Object dst,
         int dstPos, int nvals)
   {
      // type codes: 0 byte, 1 short, 2 int, 4 float
      int sourceType = ArrayUtil.typeCode(src);
      int destType = ArrayUtil.typeCode(dst);

      switch (sourceType)
      {
         case 0:
            byte[] bytesSrc = (byte[])src;

            switch (destType)
            {
               case 0:
                  byte[] bytesDest = (byte[])dst;
                  System.arraycopy(bytesSrc, srcPos, bytesDest, dstPos, nvals);
                  break;

               case 2:
                  int[] intsDest = (int[])dst;
                  convertCopy(bytesSrc, srcPos, intsDest, dstPos, nvals);
                  break;

               case 1:
                  short[] shortsDest = (short[])dst;
                  convertCopy(bytesSrc, srcPos, shortsDest, dstPos, nvals);
                  break;

               case 4:
                  float[] floatsDest = (float[])dst;
                  convertCopy(bytesSrc, srcPos, floatsDest, dstPos, nvals);
                  break;
            }
            break;

         case 2:
            int[] intsSrc = (int[])src;

            switch (destType)
            {
               case 0:
                  byte[] bytesDest = (byte[])dst;
                  convertCopy(intsSrc, srcPos, bytesDest, dstPos, nvals);
                  break;

               case 2:
                  int[] intsDest = (int[])dst;
                  System.arraycopy(intsSrc, srcPos, intsDest, dstPos, nvals);
                  break;

               case 1:
                  short[] shortsDest = (short[])dst;
                  convertCopy(intsSrc, srcPos, shortsDest, dstPos, nvals);
                  break;

               case 4:
                  float[] floatsDest = (float[])dst;
                  convertCopy(intsSrc, srcPos, floatsDest, dstPos, nvals);
                  break;
            }
            break;

         case 1:
            short[] shortsSrc = (short[])src;

            switch (destType)
            {
               case 0:
                  byte[] bytesDest = (byte[])dst;
                  convertCopy(shortsSrc, srcPos, bytesDest, dstPos, nvals);
                  break;

               case 2:
                  int[] intsDest = (int[])dst;
                  convertCopy(shortsSrc, srcPos, intsDest, dstPos, nvals);
                  break;

               case 1:
                  short[] shortsDest = (short[])dst;
                  System.arraycopy(shortsSrc, srcPos, shortsDest, dstPos, nvals);
                  break;

               case 4:
                  float[] floatsDest = (float[])dst;
                  convertCopy(shortsSrc, srcPos, floatsDest, dstPos, nvals);
                  break;
            }
            break;

         case 4:
            float[] floatsSrc = (float[])src;

            switch (destType)
            {
               case 0:
                  byte[] bytesDest = (byte[])dst;
                  convertCopy(floatsSrc, srcPos, bytesDest, dstPos, nvals);
                  break;

               case 2:
                  int[] intsDest = (int[])dst;
                  convertCopy(floatsSrc, srcPos, intsDest, dstPos, nvals);
                  break;

               case 1:
                  short[] shortsDest = (short[])dst;
                  convertCopy(floatsSrc, srcPos, shortsDest, dstPos, nvals);
                  break;

               case 4:
                  float[] floatsDest = (float[])dst;
                  System.arraycopy(floatsSrc, srcPos, floatsDest, dstPos, nvals);
                  break;
            }
            break;
      }

      return dst;
   }

   /**
    * The byte and short sources widen with sign extension, so a byte -1 stays -1 as a short, an
    * int or a float.
    */
   static public void convertCopy(byte[] src, int srcPos, short[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = (short)src[i++];
   }

   static public void convertCopy(byte[] src, int srcPos, int[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = src[i++];
   }

   static public void convertCopy(byte[] src, int srcPos, float[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = src[i++];
   }

   /**
    * The narrowing casts keep only the low bits. A short 300 becomes byte 44, since 300 minus 256
    * is 44, and a short -129 becomes 127.
    */
   static public void convertCopy(short[] src, int srcPos, byte[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = (byte)src[i++];
   }

   static public void convertCopy(short[] src, int srcPos, int[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = src[i++];
   }

   static public void convertCopy(short[] src, int srcPos, float[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = src[i++];
   }

   /**
    * A narrowing cast of an int keeps the low 8 bits. For example, 511 becomes byte -1.
    */
   static public void convertCopy(int[] src, int srcPos, byte[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = (byte)src[i++];
   }

   static public void convertCopy(int[] src, int srcPos, short[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = (short)src[i++];
   }

   /**
    * Ints above 2^24 in magnitude may not be exact as float. For example, 16777217 becomes
    * 16777216.0f.
    */
   static public void convertCopy(int[] src, int srcPos, float[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = src[i++];
   }

   /**
    * Java converts a float to int first, truncating toward zero, and then narrows. So 300.7f
    * becomes 300 and then byte 44, and NaN becomes 0.
    */
   static public void convertCopy(float[] src, int srcPos, byte[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = (byte)src[i++];
   }

   /**
    * As with the byte case, the float is first truncated to int: 70000.5f becomes 70000, which
    * narrows to short 4464, that is 70000 minus 65536.
    */
   static public void convertCopy(float[] src, int srcPos, short[] dst,
         int dstPos, int nvals)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = (short)src[i++];
   }

   /**
    * Truncation toward zero: -2.9f becomes -2. Values beyond the int range saturate at
    * Integer.MIN_VALUE or Integer.MAX_VALUE, and NaN becomes 0.
    */
   static public void convertCopy(float[] src, int srcPos, int[] dst,
         int dstPos, int nvals)
   {
      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = (int)src[i++];
   }

   /**
    * Unlike copyTo, this method takes the type codes as arguments instead of reading them from the
    * arrays, so they must match the real array types or the casts in copyConverted throw
    * ClassCastException. A non-null dst is used as given, with no length check, and receives
    * getLength(src) values.
    */
   static public Object copyTransformed(Object src, int srcType,
         Object dst, int dstType, ValueConverter vct)
   {
      if (src == null)
         return null;

      int srcPos = 0;
      int dstPos = 0;
      int nvals = getLength(src);
      if (dst == null)
         dst = ArrayUtil.newArray(dstType == 66 ? 2 : dstType, nvals);

      return copyConverted(src, srcPos, srcType, dst,
            dstPos, dstType, nvals, vct);
   }

   /**
    * Each src/dst pairing calls the matching transformCopy variant, which maps one element at a
    * time through vct. A code-66 source supports only destinations 2, 66 and 4; any other pairing,
    * or an unlisted code, leaves dst as it was.
    */
   static public Object copyConverted(Object src, int srcPos,
         int srcType, Object dst, int dstPos,
         int dstType, int nvals, ValueConverter vct)
   {
      // type codes: 0 byte, 1 short, 2 int, 4 float, 66 fixed-point int
      switch (srcType)
      {
         case 0:
            byte[] bytesSrc = (byte[])src;

            switch (dstType)
            {
               case 0:
                  byte[] bytesDest = (byte[])dst;
                  transformCopy(bytesSrc, srcPos, bytesDest, dstPos, nvals,
                        vct);
                  break;

               case 2:
                  int[] intsDest = (int[])dst;
                  transformCopy(bytesSrc, srcPos, intsDest, dstPos, nvals,
                        vct);
                  break;

               case 66:
                  int[] intsDest2 = (int[])dst;
                  transformCopyToFixed(bytesSrc, srcPos, intsDest2, dstPos, nvals,
                        vct);
                  break;

               case 1:
                  short[] shortsDest = (short[])dst;
                  transformCopy(bytesSrc, srcPos, shortsDest, dstPos, nvals,
                        vct);
                  break;

               case 4:
                  float[] floatsDest = (float[])dst;
                  transformCopy(bytesSrc, srcPos, floatsDest, dstPos, nvals,
                        vct);
                  break;
            }
            break;

         case 2:
            int[] intsSrc = (int[])src;

            switch (dstType)
            {
               case 0:
                  byte[] bytesDest = (byte[])dst;
                  transformCopy(intsSrc, srcPos, bytesDest, dstPos, nvals,
                        vct);
                  break;

               case 2:
                  int[] intsDest = (int[])dst;
                  transformCopy(intsSrc, srcPos, intsDest, dstPos, nvals,
                        vct);
                  break;

               case 66:
                  int[] intsDest2 = (int[])dst;
                  transformCopyToFixed(intsSrc, srcPos, intsDest2, dstPos, nvals,
                        vct);
                  break;

               case 1:
                  short[] shortsDest = (short[])dst;
                  transformCopy(intsSrc, srcPos, shortsDest, dstPos, nvals,
                        vct);
                  break;

               case 4:
                  float[] floatsDest = (float[])dst;
                  transformCopy(intsSrc, srcPos, floatsDest, dstPos, nvals,
                        vct);
                  break;
            }
            break;

         // The code-66 source is read as int[], so a code-66 array shares its Java type with code
         // 2. Only the code passed by the caller tells the two apart.
         case 66:
            int[] intsSrc2 = (int[])src;

            switch (dstType)
            {
               case 2:
                  int[] intsDest = (int[])dst;
                  transformCopyFromFixed(intsSrc2, srcPos, intsDest, dstPos, nvals,
                        vct);
                  break;

               case 66:
                  int[] intsDest2 = (int[])dst;
                  transformCopyFixedToFixed(intsSrc2, srcPos, intsDest2, dstPos, nvals,
                        vct);
                  break;

               case 4:
                  float[] floatsDest = (float[])dst;
                  transformCopyFromFixed(intsSrc2, srcPos, floatsDest, dstPos,
                        nvals, vct);
                  break;
            }
            break;

         case 1:
            short[] shortsSrc = (short[])src;

            switch (dstType)
            {
               case 0:
                  byte[] bytesDest = (byte[])dst;
                  transformCopy(shortsSrc, srcPos, bytesDest, dstPos, nvals,
                        vct);
                  break;

               case 2:
                  int[] intsDest = (int[])dst;
                  transformCopy(shortsSrc, srcPos, intsDest, dstPos, nvals,
                        vct);
                  break;

               case 66:
                  int[] intsDest2 = (int[])dst;
                  transformCopyToFixed(shortsSrc, srcPos, intsDest2, dstPos,
                        nvals, vct);
                  break;

               case 1:
                  short[] shortsDest = (short[])dst;
                  transformCopy(shortsSrc, srcPos, shortsDest, dstPos, nvals,
                        vct);
                  break;

               case 4:
                  float[] floatsDest = (float[])dst;
                  transformCopy(shortsSrc, srcPos, floatsDest, dstPos, nvals,
                        vct);
                  break;
            }
            break;

         case 4:
            float[] floatsSrc = (float[])src;

            switch (dstType)
            {
               case 0:
                  byte[] bytesDest = (byte[])dst;
                  transformCopy(floatsSrc, srcPos, bytesDest, dstPos, nvals,
                        vct);
                  break;

               case 2:
                  int[] intsDest = (int[])dst;
                  transformCopy(floatsSrc, srcPos, intsDest, dstPos, nvals,
                        vct);
                  break;

               case 66:
                  int[] intsDest2 = (int[])dst;
                  transformCopyToFixed(floatsSrc, srcPos, intsDest2, dstPos,
                        nvals, vct);
                  break;

               case 1:
                  short[] shortsDest = (short[])dst;
                  transformCopy(floatsSrc, srcPos, shortsDest, dstPos,
                        nvals, vct);
                  break;

               case 4:
                  float[] floatsDest = (float[])dst;
                  transformCopy(floatsSrc, srcPos, floatsDest, dstPos,
                        nvals, vct);
                  break;
            }
            break;
      }

      return dst;
   }

   /**
    * Every transformCopy variant runs the same index pair i and j over nvals elements. Each maps a
    * source element through the vct method named for the destination type (toByte, toShort, toInt
    * or toFloat), so all value handling lives in the converter.
    */
   static public void transformCopy(byte[] src, int srcPos, byte[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toByte(src[i++]);
   }

   static public void transformCopy(byte[] src, int srcPos, short[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toShort(src[i++]);
   }

   static public void transformCopy(byte[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toInt(src[i++]);
   }

   /**
    * The ToFixed variants differ from transformCopy into int[] only in calling vct.toFixed instead
    * of vct.toInt. This is the path copyConverted takes for destination code 66.
    */
   static public void transformCopyToFixed(byte[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toFixed(src[i++]);
   }

   static public void transformCopy(byte[] src, int srcPos, float[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toFloat(src[i++]);
   }

   static public void transformCopy(short[] src, int srcPos, byte[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toByte(src[i++]);
   }

   static public void transformCopy(short[] src, int srcPos, short[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toShort(src[i++]);
   }

   static public void transformCopy(short[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toInt(src[i++]);
   }

   static public void transformCopyToFixed(short[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toFixed(src[i++]);
   }

   static public void transformCopy(short[] src, int srcPos, float[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toFloat(src[i++]);
   }

   static public void transformCopy(int[] src, int srcPos, byte[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toByte(src[i++]);
   }

   static public void transformCopy(int[] src, int srcPos, short[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toShort(src[i++]);
   }

   static public void transformCopy(int[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toInt(src[i++]);
   }

   static public void transformCopyToFixed(int[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toFixed(src[i++]);
   }

   static public void transformCopy(int[] src, int srcPos, float[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toFloat(src[i++]);
   }

   /**
    * Reads a code-66 int[] and writes each element as vct.fromFixed returns it. copyConverted uses
    * this method for code 66 to code 2.
    */
   static public void transformCopyFromFixed(int[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.fromFixed(src[i++]);
   }

   /**
    * Code 66 to code 66 still goes through the converter, via intIdentity, rather than
    * System.arraycopy.
    */
   static public void transformCopyFixedToFixed(int[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.intIdentity(src[i++]);
   }

   /**
    * copyConverted uses this method for code 66 to code 4; each element passes through
    * vct.fixedToFloat.
    */
   static public void transformCopyFromFixed(int[] src, int srcPos, float[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.fixedToFloat(src[i++]);
   }

   static public void transformCopy(float[] src, int srcPos, byte[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toByte(src[i++]);
   }

   static public void transformCopy(float[] src, int srcPos, short[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toShort(src[i++]);
   }

   static public void transformCopy(float[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {
      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toInt(src[i++]);
   }

   /**
    * Float sources into code 66 pass each float to vct.toFixed, as the other ToFixed variants do
    * for their source types.
    */
   static public void transformCopyToFixed(float[] src, int srcPos, int[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toFixed(src[i++]);
   }

   static public void transformCopy(float[] src, int srcPos, float[] dst,
         int dstPos, int nvals, ValueConverter vct)
   {

      for (int i = srcPos, j = dstPos, len = srcPos + nvals; i < len;)
         dst[j++] = vct.toFloat(src[i++]);
   }

   /**
    * c must hold at least a.length + b.length elements. b is placed right after a, so a of length
    * 2 and b of length 3 fill c[0..4].
    */
   static public Object[] concat(Object[] a, Object[] b, Object[] c)
   {
      System.arraycopy(a, 0, c, 0, a.length);
      System.arraycopy(b, 0, c, a.length, b.length);
      return c;
   }

   /**
    * Shifts arr[index .. index+nItems-1] up by one place and stores item at index. arr must have a
    * slot at index+nItems. With {a, b, c, _}, index 1 and nItems 2, the result is {a, item, b, c}.
    */
   static public void insert(byte[] arr, int index, int nItems, byte item)
   {
      int i = nItems + index;
      // The shift walks downward so each element is moved before the slot below it is overwritten.
      while (i > index)
      {
         arr[i] = arr[i - 1];
         --i;
      }
      arr[index] = item;
   }

   static public void insert(int[] arr, int index, int nItems, int item)
   {
      int i = nItems + index;
      while (i > index)
      {
         arr[i] = arr[i - 1];
         --i;
      }
      arr[index] = item;
   }

   /**
    * Keeps the first occurrence of each value within the window, comparing with equals. Each later
    * element that equals an earlier one in [from, i) is passed to list.take. Because the walk runs
    * backward, the indices still to be examined all lie below any index already handed to take.
    */
   static public void removeDuplicates(ObjectArray list, int from, int nvals)
   {
      int i, end = from + nvals;
      for (i = end - 1; i > from; --i)
         if (indexOf(list, list.elementAt(i), from, i - from) != -1)
            list.take(i);
   }

   /**
    * Moves one element from src to dst and slides the elements between them over by one. For
    * example, {A,B,C,D} with src 0 and dst 2 gives {B,C,A,D}, and src 3 with dst 1 gives
    * {A,D,B,C}. System.arraycopy copies overlapping ranges within one array correctly.
    */
   static public void move(Object[] arr, int src, int dst)
   {
      Object tgt = arr[src];
      if (src < dst)
         System.arraycopy(arr, src + 1, arr, src, dst - src);
      else
         System.arraycopy(arr, dst, arr, dst + 1, src - dst);

      arr[dst] = tgt;
   }

   /**
    * Grows by half with a minimum of 2: 0 or 1 gives 2, 2 gives 3, 3 gives 4 and 10 gives 15. The
    * integer division rounds down.
    */
   static public int newCapacity(int length)
   {
      if (length < 2)
         return 2;

      return (length * 3) / 2;
   }

   static public void fill(byte[] arr, byte val, int start, int n)
   {
      for (int i = start, len = start + n; i < len; ++i)
         arr[i] = val;
   }

   static public void fill(int[] arr, int val, int start, int n)
   {
      for (int i = start, len = start + n; i < len; ++i)
         arr[i] = val;
   }

   static public void fill(float[] arr, float val, int start, int n)
   {
      for (int i = start, len = start + n; i < len; ++i)
         arr[i] = val;
   }

   static public void fill(Object[] arr, Object val, int start, int n)
   {
      for (int i = start, len = start + n; i < len; ++i)
         arr[i] = val;
   }

   /**
    * Writes nPatterns copies of pattern back to back from start, so arr needs start + nPatterns *
    * pattern.length slots. For pattern {1,2}, start 3 and 2 copies, the writes land at 3 and 5. An
    * empty pattern writes nothing.
    */
   static public void fillPattern(byte[] arr, byte[] pattern, int start,
         int nPatterns)
   {
      final int len = pattern.length;

      for (int end = start + nPatterns * len; start < end; start += len)
         System.arraycopy(pattern, 0, arr, start, len);
   }

   /**
    * Fills every non-null row in the index window completely with val; null rows are skipped.
    */
   static public void fill(int[][] arr, int val, int start, int nItems)
   {
      for (int i = start, end = start + nItems; i < end; ++i)
         if (arr[i] != null)
            fill(arr[i], val, 0, arr[i].length);
   }

   /**
    * Adds in place with both arrays indexed alike, so arr1[i] += arr2[i] only over [start,
    * start+n). int sums wrap on overflow.
    */
   static public void add(int[] arr1, int[] arr2, int start, int n)
   {

      for (int i = start, end = start + n; i < end; ++i)
         arr1[i] += arr2[i];
   }

   static public void add(float[] arr1, float[] arr2, int start, int n)
   {

      for (int i = start, end = start + n; i < end; ++i)
         arr1[i] += arr2[i];
   }

   static public void multiply(float[] arr, float val, int start, int n)
   {

      for (int i = start, end = start + n; i < end; ++i)
         arr[i] *= val;
   }

   static public void negate(float[] arr, int start, int n)
   {

      for (int i = start, end = start + n; i < end; ++i)
         arr[i] = -arr[i];
   }

   /**
    * Replaces each slot in the window that holds oldVal with newVal. For example, {1,2,1} with old
    * 1 and new 9 becomes {9,2,9}.
    */
   static public void replace(int[] arr, int oldVal, int newVal, int start,
         int n)
   {

      for (int i = start, len = start + n; i < len; ++i)
         if (oldVal == arr[i])
            arr[i] = newVal;
   }

   /**
    * Matches by identity (==), so an equal but distinct object is not replaced. A null oldVal
    * replaces the null slots.
    */
   static public void replace(Object[] arr, Object oldVal, Object newVal,
         int start, int n)
   {

      for (int i = start, len = start + n; i < len; ++i)
         if (oldVal == arr[i])
            arr[i] = newVal;
   }

   /**
    * Arithmetic shift, so negative values keep their sign: -8 shifted by 1 is -4. Java uses only
    * the low 5 bits of n.
    */
   static public void shiftRight(int[] arr, int n, int start, int nvals)
   {

      for (int i = start, len = start + nvals; i < len; ++i)
         arr[i] >>= n;
   }

   /**
    * Accumulates in an int, so the total wraps on overflow. An empty window gives 0.
    */
   static public int sum(int[] arr, int start, int n)
   {
      int sum = 0;
      for (int i = start, len = start + n; i < len; ++i)
         sum += arr[i];

      return sum;
   }

   static public float sum(float[] arr, int start, int n)
   {
      float sum = 0;
      for (int i = start, len = start + n; i < len; ++i)
         sum += arr[i];

      return sum;
   }

   /**
    * Returns the first index where the arrays differ within their common length. If they agree up
    * to the shorter length it returns -1, even when the lengths differ. NaN never equals itself,
    * so a NaN at the same position counts as a mismatch, while 0.0f and -0.0f match.
    */
   static public int mismatch(float[] arr1, float[] arr2)
   {
      int len = Math.min(arr1.length, arr2.length);
      for (int i = 0; i < len; ++i)
         if (arr1[i] != arr2[i])
            return i;

      return -1;
   }

   /**
    * Two null arrays are equal; a null and a non-null array are not. Otherwise the lengths must
    * match and every element must compare equal with ==.
    */
   static public boolean isEqual(int[] a, int[] b)
   {
      if (a == null)
         return b == null;
      if (b == null && a != null)
         return false;

      int nvals = a.length;
      if (nvals != b.length)
         return false;

      for (int i = 0; i < nvals; ++i)
         if (a[i] != b[i])
            return false;

      return true;
   }

   /**
    * Sums the lengths of the rows; a null row throws NullPointerException. The result is the size
    * that flatten needs for its destination.
    */
   static public int totalLength(Object[][] array)
   {
      int total = 0;
      for (int i = 0; i < array.length; ++i)
         total += array[i].length;
      return total;
   }

   static public int totalLength(float[][] array)
   {
      int total = 0;
      for (int i = 0; i < array.length; ++i)
         total += array[i].length;
      return total;
   }

}
