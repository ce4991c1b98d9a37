package jp.co.calvanor.jpos180.ptr;

/******************************************************************************
* @memo TM-U210AR JavaPOS Service
******************************************************************************/
public class U210AR extends U210A {

	/**
	 * The constructor of U210AR printer services class.
	 */
	public U210AR() {
		super();
		// This replaces the description U210A's constructor just set, since super() runs first.
		m_strDeviceServiceDescription = "TM-U210AR Printer JavaPOS Service Driver, Copyright(c) EXAMPLE DEVICES CORPORATION 2000-2004";
		m_iDeviceServiceVersion = 1008103;
		m_strPhysicalDeviceDescription = "EXAMPLE TM-U210AR Printer";
	}
}
