package jp.co.calvanor.jpos180.ptr;

/******************************************************************************
* @memo TM-U210A JavaPOS Service
******************************************************************************/
public class U210A extends U210 {
	/**
	 * The constructor of U210A printer services class.
	 */
	public U210A() {
		// super() runs the U210 constructor first, so the receipt station is set up before these
		// descriptions.
		super();
		m_strDeviceServiceDescription = "TM-U210A Printer JavaPOS Service Driver, Copyright(c) EXAMPLE DEVICES CORPORATION 1999-2004";
		m_iDeviceServiceVersion = 1008103;
		m_strPhysicalDeviceDescription = "EXAMPLE TM-U210A Printer";
	}
}
