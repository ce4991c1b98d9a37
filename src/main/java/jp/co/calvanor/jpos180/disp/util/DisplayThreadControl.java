package jp.co.calvanor.jpos180.disp.util;

/**
 * Run gate of one DisplayThread. startThread opens the gate, stopThread closes it; wakeUp blocks
 * the thread while the gate is closed. isAlive is true while the thread is inside a pass, that is
 * between a return from wakeUp and its next call.
 */
public class DisplayThreadControl {

	/** Gate open: wakeUp returns at once */
	private boolean m_bStart = false;

	/** The thread is inside a pass */
	private boolean m_bAlive = false;

	/** Set on close: the thread ends at its next wakeUp */
	private boolean m_bEnd = false;

	public DisplayThreadControl()
	{
	}

	/**
	 * Waits until the gate is open.
	 * @exception InterruptedException when the thread is interrupted or the end flag is set
	 */
	public synchronized void wakeUp() throws InterruptedException
	{
		m_bAlive = false;
		notifyAll();
		while(!m_bStart){
			if(m_bEnd){
				throw new InterruptedException();
			}
			wait();
		}
		if(m_bEnd){
			throw new InterruptedException();
		}
		m_bAlive = true;
	}

	public synchronized void startThread()
	{
		m_bStart = true;
		notifyAll();
	}

	public synchronized void stopThread()
	{
		m_bStart = false;
	}

	public synchronized boolean isAlive()
	{
		return m_bAlive;
	}

	/**
	 * Sets the end flag.
	 * @param bEnd true ends the thread at its next wakeUp
	 */
	public synchronized void setFlag(boolean bEnd)
	{
		m_bEnd = bEnd;
		notifyAll();
	}
}
