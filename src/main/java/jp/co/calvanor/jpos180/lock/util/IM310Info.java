/*
 * Supplies one keylock model's settings through KeylockInfo: seven fixed sentinel values and a
 * position count of seven. It also holds an IM310Hook created once at class initialization, and
 * every getKeylockRegisterObject call returns that same hook.
 */
package jp.co.calvanor.jpos180.lock.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

public class IM310Info implements KeylockInfo {

	public static final int KEYLOCK_SENTINEL1 =   100;
	public static final int KEYLOCK_SENTINEL2 =   101;	/*Table Position 2*/
	public static final int KEYLOCK_SENTINEL3 =   102;	/*Table Position 3*/
	public static final int KEYLOCK_SENTINEL4 =   103;	/*Table Position 4*/
	public static final int KEYLOCK_SENTINEL5 =   104;	/*Table Position 5*/
	public static final int KEYLOCK_SENTINEL6 =   105;	/*Table Position 6*/
	public static final int KEYLOCK_SENTINEL7 =   106;     /*Table Position 7*/
	/**
	 * IM310Hook sizes its array with this and fills indexes 0 to 6, so a value below 7 makes it
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static final int KEYLOCK_SENTINEL_LENGTH = 7;	/*Require length of Sentinel*/

	/**
	 * Static, so every IM310Info instance returns the same hook and shares one connection count.
	 */
	static IM310Hook ms_hook = new IM310Hook();

	public int getSentinel1() { return KEYLOCK_SENTINEL1; };

	public int getSentinel2() { return KEYLOCK_SENTINEL2; };

	public int getSentinel3() { return KEYLOCK_SENTINEL3; };

	public int getSentinel4() { return KEYLOCK_SENTINEL4; };

	public int getSentinel5() { return KEYLOCK_SENTINEL5; };

	public int getSentinel6() { return KEYLOCK_SENTINEL6; };

	public int getSentinel7() { return KEYLOCK_SENTINEL7; };

	public int getPositionCount() { return KEYLOCK_SENTINEL_LENGTH; };

	public KeylockMSRRegister getKeylockRegisterObject(){ return ms_hook; };
}
