/*
 * Keeps all behaviour inherited from Ze84rmv and changes only the description strings, service
 * version and device name it reports.
 */
package jp.co.calvanor.jpos180.scan;

public class Ze84rmf extends Ze84rmv{

	public Ze84rmf() {
		m_strDeviceServiceDescription =
			"Panasonic ZE-84RMFME Scanner JavaPOS Service Driver, " +
			"Copyright(c) SEIKO EPSON CORPORATION 2001-2004";
		m_iDeviceServiceVersion = 1008103;
		m_strPhysicalDeviceDescription = "Panasonic ZE-84RMFME Scanner";
		m_strPhysicalDeviceName = "ZE-84RMFME";
	}
}
