package jp.co.calvanor.jposcommon;

/**
 * Base of the services' worker threads: run repeats threadAction until the thread is stopped.
 */
public abstract class EpsonJposThread extends Thread
{
	protected volatile boolean m_bStopThread = false;

	public EpsonJposThread()
	{
		super();
	}

	public void run()
	{
		while (!m_bStopThread) {
			threadAction();
		}
	}

	protected abstract void threadAction();

	/**
	 * Sets the stop flag, interrupts the thread and waits at most waitMillis for it to end.
	 */
	public void stopThread( long waitMillis )
	{
		m_bStopThread = true;
		interrupt();
		if (Thread.currentThread() == this) {
			return;
		}
		try {
			join(waitMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
