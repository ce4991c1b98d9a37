package jp.co.calvanor.jpos180.comm;

import java.io.IOException;
import java.io.InterruptedIOException;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * Reads bytes from EnetComm's input stream and hands each chunk to checkReadStatus. Reading stops
 * while m_bWaitCommand is true.
 */
class EnetReadThread extends EpsonJposThread {
	private EnetComm m_objEnetComm = null;
	public volatile boolean m_bWaitCommand = false; //通信タイミング抑制用
	public boolean m_bWaitFlag = false; //スレッド停止確認用

	public EnetReadThread(EnetComm objComm) {
		m_objEnetComm = objComm;
	}
	
    /**
     ****************************************************************************
     * For the run method it executes the action of the thread in continuous mode 
     * until the thread is stopped.
     * 
     ****************************************************************************
     */
	public void run() {
		while(!m_bStopThread) {
			threadAction();
		}
	}

	
    /**
     ****************************************************************************
     * Indicates the action of thread, waits until receiving data, reads the data
     * and sends the event data if connected to Listener.
     *
     ****************************************************************************
     */
	protected void threadAction() {
		// While paused, the thread polls every 50 ms and sets m_bWaitFlag so others can see that
		// it is idle.
		if(!m_bWaitCommand)
		{
			m_bWaitFlag = false;
			int iResult = 0;
			boolean bSysError = false;
			byte[] byt = new byte[1]; 		
						
			// The tcpPort lock is held for the whole blocking read and for the hand-off of the
			// data.
			synchronized(m_objEnetComm.m_tcpPort)
			{
				try
				{
					int iRead = (((Comm)m_objEnetComm).m_objInstream).read();
					// End of stream: the device closed the connection, handled as a system error.
					if (iRead < 0) {
						bSysError = true;
					} else {
						byt[0] = (byte)iRead;
						iResult = 1;
					}
				}
				catch(InterruptedIOException ex)
				{
					iResult = 0; //Timeout	
				}
				catch (java.io.IOException ex) //Port Close
				{
					bSysError = true;
					iResult = 0;				
				}
				catch (Exception ex)
				{
					// Any exception other than a timeout counts as a system error. Timeouts
					// only skip this pass.
					bSysError = true;
					iResult = 0;
				}		
											
				byte[] byteReadData = null;
				if(iResult > 0)
				{
					int iIndex = 0;
					synchronized(m_objEnetComm.m_udpPort.m_objReadLock)
					{
						try
						{
							// The first byte is read with blocking. Whatever is then already
							// available is read after it. For example, one byte plus 5 available
							// gives an array of 6.
							int iSize = ((Comm)m_objEnetComm).m_objInstream.available();
							if(iSize > 0)
							{
								byteReadData = new byte[iSize + 1];
								byteReadData[iIndex++] = byt[0];
								int iBuffLength = ((Comm)m_objEnetComm).m_objInstream.read(byteReadData, 1, iSize);
								// A short read trims the array. If 3 of 5 bytes arrive, the array
								// holds 4 bytes.
								if(iSize != iBuffLength)
								{
									byte[] byteReadData2 = new byte[iBuffLength + 1];
									System.arraycopy(byteReadData, 0, byteReadData2, 0, byteReadData2.length);
									byteReadData = byteReadData2;
								}
							}
							else
							{
								byteReadData = byt;
							}
						}
						catch(IOException e)
						{
							byteReadData = byt;
						}
					}
				}
											
				if(byteReadData != null && byteReadData.length > 0)
				{
					m_objEnetComm.checkReadStatus(byteReadData);
				}
			}
			if(bSysError)
			{
				// The thread pauses before power is reported off. It resumes only when
				// m_bWaitCommand is cleared again.
				m_bWaitCommand = true;
				m_bWaitFlag = true;
				m_objEnetComm.checkPowerStatus(false);
			}
		}
		else
		{
			m_bWaitFlag = true;
			try
			{
				Thread.sleep(50);
			}
			catch(Exception e)
			{				
			}			
		}
	}
}
