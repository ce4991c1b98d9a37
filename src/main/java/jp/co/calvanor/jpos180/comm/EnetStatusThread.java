package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * Status thread of EnetComm: asks the UIB for its status every interval and reports power and
 * line changes to EnetComm; after a power off it reconnects the port.
 */
class EnetStatusThread extends EpsonJposThread
{
	private EnetComm m_objComm = null;
	private int m_iInterval = 500;				// Status check interval (ms)
	private int m_iErrorCount = 0;				// Status failures in a row
	public volatile boolean m_bProcessThread = false;		// First status pass done
	public volatile boolean m_bWaitCommand = false;			// Pause request
	public volatile boolean m_bWaitFlag = false;			// Paused
	public volatile boolean m_bStartReConnectMode = false;	// Reconnect the port
	public volatile boolean m_bPrevPowerOn = false;			// Last reported power

	public EnetStatusThread(EnetComm objComm, int iInterval)
	{
		m_objComm = objComm;
		m_iInterval = iInterval;
	}

	protected void threadAction()
	{
		if (m_bWaitCommand) {
			m_bWaitFlag = true;
			sleep(50);
			return;
		}
		m_bWaitFlag = false;
		if (m_bStartReConnectMode) {
			if (m_objComm.reConnectPort()) {
				m_bStartReConnectMode = false;
				checkStatus(false, 0);
			}
		} else {
			checkStatus(false, 0);
		}
		// Open waits for the first pass, whatever its result.
		m_bProcessThread = true;
		sleep(m_iInterval);
	}

	/**
	 * One status query.
	 * @param bForce fire the line status event even if unchanged
	 * @param iReserved not used
	 * @return true: the UIB answered
	 */
	public synchronized boolean checkStatus(boolean bForce, int iReserved)
	{
		boolean bRet = false;
		try {
			bRet = m_objComm.m_udpPort.checkStatusENPC();
		} catch (NullPointerException e) {
		}
		if (bRet) {
			m_iErrorCount = 0;
			if (!m_bPrevPowerOn) {
				m_bPrevPowerOn = true;
				m_objComm.checkPowerStatus(true);
			}
			m_objComm.checkLineStatus(m_objComm.m_udpPort.m_bDeviceOnline, bForce);
			return true;
		}
		if (!m_bPrevPowerOn) {
			return false;
		}
		m_iErrorCount++;
		if (m_iErrorCount >= m_objComm.m_iOffCount) {
			// Paused first: the power off waits for this thread's m_bWaitFlag.
			m_iErrorCount = 0;
			m_bWaitCommand = true;
			m_bWaitFlag = true;
			m_objComm.checkPowerStatus(false);
		} else if (m_iErrorCount >= m_objComm.m_iOfflineCount) {
			m_objComm.checkLineStatus(false, bForce);
		}
		return false;
	}

	private void sleep(int iMillis)
	{
		try {
			Thread.sleep(iMillis);
		} catch (InterruptedException e) {
		}
	}
}
