/*
 * Plain holder pairing a char array with a count; both hooks set length to the array's size.
 */
package jp.co.calvanor.jpos180.lock.util;

public class KeylockSentinelInfo{
	public int length;
	public char[] data;
}
