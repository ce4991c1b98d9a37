/*
 * Background worker that keeps asking its owning LinUSBComm to send one queued display packet,
 * pausing 5 ms between passes, until stopped.
 */
package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

public class LinUSBOutputThreadDM extends EpsonJposThread {

	/**
	 * Volatile so a stop set from the closing thread ends the loop.
	 */
	volatile boolean m_bStopOutputThread = false;
	LinUSBComm m_owner = null;

	/**
	 * Sets the owner and names the thread after its port.
	 * 
	 * @param LinUSBComm
	 *            owner
	 */
	protected void setOwner(LinUSBComm owner) {
		m_bStopOutputThread = false;
		m_owner = owner;

		StringBuffer strBuffer = new StringBuffer("LinUSBOutputThreadDM for ");
		strBuffer.append(m_owner.m_strPortName);

		this.setName(strBuffer.toString());
	}

	public void stopThread(long waitTime) {
		m_bStopOutputThread = true;

		super.stopThread(waitTime);
	}

	/**
	 * Thread main.
	 */
	protected void threadAction() {

		while (!m_bStopOutputThread) {
			m_owner.outputDataDM();
			try {
				Thread.sleep(5);
			} catch (Exception ex) {
			}
		}
		// Drops any display data still queued once the loop ends.
		m_owner.m_outputInfoDM.removeAll();
	}
}
