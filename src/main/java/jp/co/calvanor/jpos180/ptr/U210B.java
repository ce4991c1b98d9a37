package jp.co.calvanor.jpos180.ptr;

/******************************************************************************
* @memo TM-U210B JavaPOS Service
******************************************************************************/
public class U210B  extends U210 {
	/**
	 * The constructor of U210B printer services class.
	 */
	public U210B() {
		// super() sets up the U210 receipt station before these model descriptions are assigned.
		super();
		m_strDeviceServiceDescription = "TM-U210B Printer JavaPOS Service Driver, Copyright(c) EXAMPLE DEVICES CORPORATION 1999-2004";
		m_iDeviceServiceVersion = 1008103;
		m_strPhysicalDeviceDescription = "EXAMPLE TM-U210B Printer";
	}
}
