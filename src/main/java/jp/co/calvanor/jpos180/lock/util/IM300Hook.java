/*
 * Counts connections to a shared DLLLoader-based hook. Only the first connect calls the superclass
 * connect, and only the disconnect that brings the count from one to zero calls the superclass
 * disconnect. Each call to getDeviceSpecificObject returns a new seven-entry KeylockSentinelInfo.
 */
package jp.co.calvanor.jpos180.lock.util;

import jp.co.calvanor.jposcommon.hook.DLLLoader;

import jpos.JposException;
import jpos.config.JposEntry;

public class IM300Hook extends DLLLoader {
	/**
	 * Shared by every instance of this class. It counts connect calls not yet matched by a
	 * disconnect.
	 */
	public static int g_iConnections = 0;

	protected int getDeviceType(){ return 1; }

	public void connect(String deviceClassName, JposEntry entry)
				throws JposException{
		if (g_iConnections == 0)
			super.connect(deviceClassName, entry);
		g_iConnections++;
	}

	public void disconnect() throws JposException {
		// A disconnect with no open connection is ignored, so disconnect never takes the count
		// below zero.
		if (g_iConnections == 0) return;
		if (g_iConnections == 1)
			super.disconnect();
		g_iConnections--;
	 }

	protected Object getDeviceSpecificObject(){
		KeylockSentinelInfo info = new KeylockSentinelInfo();
		info.data   = new char[IM300Info.KEYLOCK_SENTINEL_LENGTH];
		info.length = IM300Info.KEYLOCK_SENTINEL_LENGTH;
		info.data[0] = 0x64;
		info.data[1] = 0x65;
		info.data[2] = 0x66;
		info.data[3] = 0x67;
		info.data[4] = 0x68;
		info.data[5] = 0x69;
		info.data[6] = 0x6a;
		return info;
	}
}
