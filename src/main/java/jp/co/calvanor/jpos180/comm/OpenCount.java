/*
 * A counter that synchronizes on the instance for every read and update; decrement does not stop
 * at zero, so increments and decrements must be paired.
 */
package jp.co.calvanor.jpos180.comm;

public class OpenCount {
	//***********************************************************************
	//	private
	//***********************************************************************
	private int	m_openCount;

	public OpenCount() {
		m_openCount = 0;
	}

	public synchronized int getValue() {
		return m_openCount;
	}

	public synchronized void increment() {
		m_openCount++;
	}

	public synchronized void decrement() {
		m_openCount--;
	}
}
