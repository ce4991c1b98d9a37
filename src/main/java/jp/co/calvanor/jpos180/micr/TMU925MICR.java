/*
 * Uses the base MICR service unchanged, setting only the version and description strings reported
 * for this model.
 */
package jp.co.calvanor.jpos180.micr;

public class TMU925MICR extends BaseMICRService {

	public TMU925MICR()
	{
		super();
		m_iDeviceServiceVersion = 1008103;
		m_strDeviceServiceDescription = "TM-U925 MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 1999-2004";
		m_strPhysicalDeviceDescription = "EPSON TM-U925 MICR";
		m_strPhysicalDeviceName = "";
	}

}
