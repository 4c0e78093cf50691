package com.nornetor.text;

/**
 * Copies characters from a StringBuffer into a char array.
 */
public class TextCopier {
    /**
     * StringBuffer.getChars throws IndexOutOfBoundsException when the source range or destination
     * bounds are invalid.
     */
    public static void copyChars(StringBuffer buffer, int srcBegin, int srcEnd, char[] dst, int dstBegin) {
        buffer.getChars(srcBegin, srcEnd, dst, dstBegin);
    }
}
