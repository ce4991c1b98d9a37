package jp.co.calvanor.jposcommon.tmusb;

/**
 * STAND-IN for the binding of the Windows USB driver: the USB port of the TM printers through the
 * driver's pipes. This JVM reaches no such pipe: getPipeName lists none, so TMUSBComm's open fails with "no port"; the other calls act on
 * a closed port (nothing read or written, power off).
 */
public class TMUSBPort
{
	private boolean m_bOpened = false;
	private int m_iTimeout = 0;
	private int m_iFlowControl = 1;

	public TMUSBPort()
	{
	}

	/**
	 * @return pipe name of the index, null when there are no more pipes
	 */
	public String getPipeName(int iIndex)
	{
		return null;
	}

	/**
	 * @return 0 OK, otherwise an error
	 */
	public int openPort(String strPipeName)
	{
		m_bOpened = false;
		return -1;
	}

	public void closePort()
	{
		m_bOpened = false;
	}

	public byte[] readPort(int iMax)
	{
		return new byte[0];
	}

	/**
	 * @return the number of bytes taken
	 */
	public int writePort(byte[] data, int iOffset)
	{
		return 0;
	}

	public void setTimeout(int iTimeout)
	{
		m_iTimeout = iTimeout;
	}

	public boolean checkFlowControl()
	{
		return m_bOpened && m_iFlowControl == 0;
	}

	public void setFlowControl(int iFlowControl)
	{
		m_iFlowControl = iFlowControl;
	}

	public int getFlowControl()
	{
		return m_iFlowControl;
	}

	/**
	 * @return 1 on, 2 off, 3 offline
	 */
	public int getPower()
	{
		return 2;
	}

	public void hardwareReset()
	{
	}

	public int getUIBConfig()
	{
		return 0;
	}
}
