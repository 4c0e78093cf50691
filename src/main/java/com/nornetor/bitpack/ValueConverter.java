/*
 * Converts among byte, short, int and float, and to and from a fixed-point int. The
 * implementations here differ in whether they scale values as fractions of full range, shift them,
 * or read them as unsigned.
 */
package com.nornetor.bitpack;

public interface ValueConverter {

	int intIdentity(int parm1);
	float fixedToFloat(int parm1);
	int fromFixed(int parm1);
	int toFixed(float parm1);
	int toFixed(short parm1);
	int toFixed(int parm1);
	int toFixed(byte parm1);
	float toFloat(short parm1);
	float toFloat(int parm1);
	float toFloat(float parm1);
	float toFloat(byte parm1);
	int toInt(short parm1);
	int toInt(int parm1);
	int toInt(float parm1);
	int toInt(byte parm1);
	short toShort(short parm1);
	short toShort(int parm1);
	short toShort(float parm1);
	short toShort(byte parm1);
	byte toByte(short parm1);
	byte toByte(int parm1);
	byte toByte(float parm1);
	byte toByte(byte parm1);

}
