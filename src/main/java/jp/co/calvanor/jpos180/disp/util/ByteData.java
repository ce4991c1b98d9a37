package jp.co.calvanor.jpos180.disp.util;

import jp.co.calvanor.jpos180.util.ByteArray;

/**
 * Joins command bytes. The result is always a new array, so a caller may patch it without
 * touching the DisplayCommand arrays it was built from.
 */
public class ByteData {

	/**
	 * Joins two byte arrays.
	 * @param byteFirst bytes placed first
	 * @param byteSecond bytes placed after them
	 * @return new array holding byteFirst followed by byteSecond
	 */
	public static byte[] jointByte(byte[] byteFirst, byte[] byteSecond)
	{
		return new ByteArray(byteFirst).append(byteSecond);
	}

	/**
	 * Appends one byte to a byte array.
	 * @param byteFirst bytes placed first
	 * @param byteSecond byte placed after them
	 * @return new array holding byteFirst followed by byteSecond
	 */
	public static byte[] jointByte(byte[] byteFirst, byte byteSecond)
	{
		return new ByteArray(byteFirst).append(byteSecond);
	}
}
