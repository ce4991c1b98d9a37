/*
 * Configures the base MICR service for a model that has validation; at initialization, ROM version
 * 6 or newer enables DLE_DC4 support before base setup runs.
 */
package jp.co.calvanor.jpos180.micr;

public class TMU675MICR extends BaseMICRService {

	public TMU675MICR()
	{
		super();
		m_iDeviceServiceVersion = 1008103;
		m_strDeviceServiceDescription = "TM-U675 MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 1999-2004";
		m_strPhysicalDeviceDescription = "EPSON TM-U675 MICR";
		m_strPhysicalDeviceName = "";
	    
		m_EndInsertionData.append("");
		m_bCapValidationDevice = false;

		m_bInsertionWithError = true;
		
		m_bHaveValidation = true;
	}

	protected void initVartieties()
	{
		if (!m_bSupportDLE_DC4 && 6 <= m_PrinterInfo.getRomVersion())
		{
			m_bSupportDLE_DC4 = true;
		}
		super.initVartieties();
	}
}
