/*
 * Integer codes for USB power states, endpoint indices and device configuration codes.
 */
package jp.co.calvanor.jpos180.comm;

public interface LinUSBConst {

	// Power Status
	public final int USBTM_POWER_OFF = 0;

	public final int USBTM_POWER_OFFLINE = 1;

	public final int USBTM_POWER_ONLINE = 2;

	// EndPoint Status
	public final int USBTM_ENDPT_TM = 0;

	/**
	 * Also indexes LinUSBComm's per-endpoint listener vectors, so the DM endpoint is slot 1.
	 */
	public final int USBTM_ENDPT_DM = 1;

	// Configuration Code of Device Exists.
	public final int USBTM_CONFIG_UIB = 0x0000;

	public final int USBTM_CONFIG_H6K = 0x0004;

	public final int USBTM_CONFIG_BA = 0x0008;

	public final int USBTM_CONFIG_DEVICE = 0x000C;

}
