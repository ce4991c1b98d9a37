package jp.co.calvanor.jpos180.ptr;

/******************************************************************************
* @memo TM-U210D JavaPOS Service
******************************************************************************/
public class U210D extends U210 {
	/**
	 * The constructor of U210D printer services class.
	 */
	public U210D() {
		super();
		m_strDeviceServiceDescription = "TM-U210D Printer JavaPOS Service Driver, Copyright(c) EXAMPLE DEVICES CORPORATION 1999-2004";
		m_iDeviceServiceVersion = 1008103;
		m_strPhysicalDeviceDescription = "EXAMPLE TM-U210D Printer";
		// U210's setCommonProperties and initVartieties also assign this flag.
		m_bCapRecPapercut=false;
	}
	
	/**
	 * Set properties specific to this printer.
	 */
	protected void setSpecificProperties() {
		// Runs U210's settings first, then replaces its 90 lines-to-cut with 69.
		super.setSpecificProperties();
		m_iRecLinesToPaperCut=69;
	}
}
