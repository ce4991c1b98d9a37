package jp.co.calvanor.jpos180.ptr;

/**
 * <p>Title: T88IIR </p>
 * <p>Description: TM-T88IIR JavaPOS Driver </p>
 */
public class T88IIR extends T88II
{
	/**
	 * constructor <br>
	 */
	public T88IIR()
	{
		//JavaPOS Version
		m_strDeviceServiceDescription = "TM-T88IIR Printer JavaPOS Service Driver, Copyright(c) ACME PRINTERS LTD 2000-2004";
		// All settings come from T88II; 1008103 reads as JavaPOS 1.8, build 103.
		m_iDeviceServiceVersion = 1008103;

		// Physical Device Description
		m_strPhysicalDeviceDescription = "ACME TM-T88IIR Printer";
	}
}
