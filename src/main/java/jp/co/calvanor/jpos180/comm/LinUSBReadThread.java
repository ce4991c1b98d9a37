/*
 * Pulls incoming bytes from a LinUSBPort in the background and passes each non-empty chunk to the
 * port's listeners. threadAction() blocks in waitForPowerOn() until setPowerOn(true), which drains
 * stale input first. It then reads up to READ_LENGTH bytes from endpoint 0, forwards a copy
 * through notifyReadData() and sleeps 10 ms. A read error clears m_bPowerOn, so waitForPowerOn()
 * blocks again.
 */
package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

public class LinUSBReadThread extends EpsonJposThread implements LinUSBConst {
	static final boolean DEBUG = false;
	
	protected LinUSBPort m_objPort = null;
	protected boolean m_bPowerOn = false;

	protected static final int READ_LENGTH = 1024 * 64+4;

	public LinUSBReadThread(LinUSBPort objPort) {
		m_objPort = objPort;
		
		((Thread)this).setName("LinUSBReadThread for " + m_objPort.m_strPortName);
	}

	public void initRead() {
		try {
			while(m_objPort.read(READ_LENGTH, 0).length > 0) {
				// nothing.
			}
		} catch(Exception eCtrlEx) {
			m_bPowerOn = false;
		}
	}
	
	protected void threadAction()
	{
		byte[] readDatas = null;
		int iLength = 0;
		
		waitForPowerOn();
		
		if (super.m_bStopThread)
			return;
		
		try {
			readDatas = m_objPort.read(READ_LENGTH, 0);
			iLength = readDatas.length;
		} catch(Exception eCtrlEx) {
			m_bPowerOn = false;
		}
		
		if (iLength > 0) {
			byte[] newReadDatas = new byte[iLength];
			System.arraycopy(readDatas, 0, newReadDatas, 0, iLength);
			m_objPort.notifyReadData(newReadDatas);
		}
		
		try
		{
			Thread.sleep(10);
		}catch(InterruptedException te){
		}
		
		readDatas = null;
	}
	
	protected synchronized void setPowerOn(boolean bPowerOn) {
		if (m_bPowerOn == bPowerOn) {
			return;
		}
		m_bPowerOn = bPowerOn;

		if (m_bPowerOn) {
			initRead();
			this.notify();
		}
	}

	protected synchronized void waitForPowerOn() {
			while (! m_bPowerOn) {
				try
				{
					// The stop flag is checked before each wait, so a stopping thread leaves the
					// loop instead of blocking with power off.
					if (m_bStopThread)
						break;
					this.wait();
				}
				catch(Exception eCtrlEx) {}
			}
	}

}
