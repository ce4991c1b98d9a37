/*
 * Describes a keylock model: seven sentinel values, the number of positions, and the register
 * object used to connect to the device.
 */
package jp.co.calvanor.jpos180.lock.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

public interface KeylockInfo {

	public int getSentinel1();

	public int getSentinel2();

	public int getSentinel3();

	public int getSentinel4();

	public int getSentinel5();

	public int getSentinel6();

	public int getSentinel7();

	public int getPositionCount();

	public KeylockMSRRegister getKeylockRegisterObject();

}
