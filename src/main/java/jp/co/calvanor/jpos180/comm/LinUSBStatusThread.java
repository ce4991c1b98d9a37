/*
 * Polls a LinUSBPort's status for endpoints 0 and 1 and copies each change into the port's
 * m_iPowerState array and m_bPrevPowerOn flag. A change turns the port's read thread on or off and
 * reports power and line state. When endpoint 0 reads 0, the port is closed and reopened.
 */
package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

public class LinUSBStatusThread extends EpsonJposThread implements LinUSBConst {
	static final boolean DEBUG = false;
	// class variables
	protected LinUSBPort m_objPort = null;
	protected int m_iEndPoint = 0;

	/**
	 * The port is shared with the thread and must not be null, because its name is read here to
	 * build the thread name.
	 */
	public LinUSBStatusThread(LinUSBPort objPort) {
		// call super
		super();
		m_objPort = objPort;
		setName("LinUSBStatusThread for " + m_objPort.m_strPortName);
	}

	/**
	 * Endpoint 0 is checked before endpoint 1, then the thread sleeps 100 ms; an interrupt only
	 * cuts the sleep short.
	 */
	protected void threadAction() {
		checkStatus(0);
		checkStatus(1);
		try {
			Thread.sleep(100);
		} catch (InterruptedException ie) {
		}
	}

	protected void checkStatus(int iEp) {
		int iStatus = m_objPort.getStatus(iEp);

		// A reading of 1 on an endpoint not already at 1 is read again for up to 50 ms, and the
		// last value read is kept; any reading other than 1 ends the loop early.
		if (iStatus == 1
			&& m_objPort.m_iPowerState[iEp] != 1) {
			// device online is detected.
			// re-read the status for up to 50 ms.
			long lCurrTime = System.currentTimeMillis();
			while (System.currentTimeMillis() < (lCurrTime + 50)
				&& !super.m_bStopThread
				&& iStatus == 1) {
				iStatus = m_objPort.getStatus(iEp);
			}
		}

		if (iStatus != m_objPort.m_iPowerState[iEp]) {
			m_objPort.m_iPowerState[iEp] = iStatus;
			switch (iStatus){
				case 0:
					// Status 0 on either endpoint resets both entries, so a later reading of 1 or
					// 2 on the other endpoint also counts as a change.
					m_objPort.m_iPowerState[0] = 0;
					m_objPort.m_iPowerState[1] = 0;
					if (m_objPort.m_bPrevPowerOn) {
						m_objPort.readThreadEnable(false);
						m_objPort.updatePowerState(false);
						m_objPort.m_bPrevPowerOn = false;
					}
					break;
				case 1:
					// m_bPrevPowerOn makes power-on be reported once per transition, even when
					// both endpoints come up.
					if (m_objPort.m_bPrevPowerOn == false){
						m_objPort.readThreadEnable(true);
						m_objPort.updatePowerState(true);
						m_objPort.m_bPrevPowerOn = true;
					}
					m_objPort.updateLineState(false,iEp);
					break;
				case 2:
					if (m_objPort.m_bPrevPowerOn == false){
						m_objPort.readThreadEnable(true);
						m_objPort.updatePowerState(true);
						m_objPort.m_bPrevPowerOn = true;
					}
					m_objPort.updateLineState(true,iEp);
					break;
			}
		}

		// This is checked on every call, not only on a change, and portReconnect blocks this
		// thread until the port opens or the thread is stopped.
		if (iStatus == 0 && iEp == 0) {
			// disconnect is detected.
			m_objPort.readThreadEnable(false);
			m_objPort.actualPortClose();
			portReconnect();
		}
	}

	protected void portReconnect() {
		int i = 0;
		m_objPort.m_iPortMax = 16;
		// portOpen is retried every 50 ms until it returns without an exception or m_bStopThread
		// is set.
		while(!super.m_bStopThread) {
			try {
				m_objPort.portOpen();
				break;
			} catch(Exception e) {
				try {
					Thread.sleep(50);
				} catch(Exception ex) {
				}
			}
		}
	}
}
