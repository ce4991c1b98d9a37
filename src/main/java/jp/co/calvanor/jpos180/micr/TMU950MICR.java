/*
 * Uses the base MICR service unchanged, setting only the version and description strings reported
 * for this model.
 */
package jp.co.calvanor.jpos180.micr;

public class TMU950MICR extends BaseMICRService {

	public TMU950MICR()
	{
		super();
		m_iDeviceServiceVersion = 1008103;
		m_strDeviceServiceDescription = "TM-U950 MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 1999-2004";
		m_strPhysicalDeviceDescription = "EPSON TM-U950 MICR";
		m_strPhysicalDeviceName = "";
	}

}
