package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * Output thread of a Comm: takes the queued jobs one by one through Comm.outputData.
 * Started by the first writeData, stopped by the last portClose.
 */
class OutputThread extends EpsonJposThread
{
	private Comm m_owner = null;

	public OutputThread(Comm owner)
	{
		m_owner = owner;
	}

	protected void threadAction()
	{
		try {
			m_owner.outputData();
		} catch (Throwable e) {
			// A failed job (or the null job that stops the thread) leaves no output running.
			m_owner.m_bOutputData = false;
		}
		m_owner.checkOutputEnd();
	}

	/**
	 * getData ignores interrupts, so a null job wakes the thread after the stop flag is set.
	 */
	public void stopThread(long waitMillis)
	{
		m_bStopThread = true;
		m_owner.m_outputInfo.setData(null, false);
		super.stopThread(waitMillis);
	}
}
