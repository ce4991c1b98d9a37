package jp.co.calvanor.jpos180.comm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.InputErrorListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputEndEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEndListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;

import jpos.config.JposEntry;
import jpos.services.POSPrinterService12;

/**
 * Base of the port classes (Serial, LPT, USB, Ethernet, Wireless).
 * Holds the output queue and its thread, the lock/reservation of the output and the listeners.
 * CommControl creates one object per port name and shares it by m_openCount.
 */
public abstract class Comm implements IComm
{
	protected OpenCount				m_openCount = new OpenCount();			// Open count
	protected JposEntry				m_JposEntry = null;						// Entry (read during open)
	protected String				m_strPortName = null;					// Port name (CommControl key)
	protected int					m_iPortType = -1;						// Port type
	protected int					m_iRetryWait = 10;						// Retry wait (ms)
	protected int					m_iTimeout = 5000;						// Timeout (ms)
	protected volatile boolean		m_bOutputData = false;					// A job is being output
	protected OutputDataInfo		m_outputInfo = new OutputDataInfo();	// Output queue
	protected OutputThread			m_outputThread = null;					// Output thread
	protected OutputStream			m_objOutstream = null;					// Device output stream
	protected InputStream			m_objInstream = null;					// Device input stream
	protected volatile Object		m_objClearFlag = null;					// Source whose running job is cleared
	protected volatile Object		m_lockObject = null;					// Write lock holder
	protected volatile Object		m_reserveObject = null;					// Write lock reservation holder
	protected POSPrinterService12	m_pairObject = null;					// Pair device
	protected boolean				m_bUIBSupportFlowControl = false;		// Device handles flow control
	protected Vector				m_vOutputErrorListener = new Vector(0);	// OutputErrorListener
	protected Vector				m_vOutputEmptyListener = new Vector(0);	// OutputEmptyListener
	protected Vector				m_vDataUpdateListener = new Vector(0);	// DataUpdateListener
	protected Vector				m_vInputErrorListener = new Vector(0);	// InputErrorListener
	protected Vector				m_vOutputEndListener = new Vector(0);	// OutputEndListener
	private boolean					m_bOutputEndWait = false;				// OutputEnd not yet reported to the reserver

	/**
	 * Constructor
	 * @param strPortName Port name
	 * @param entry JposEntry of the service
	 */
	public Comm(String strPortName, JposEntry entry)
	{
		m_JposEntry = entry;
	}

	/**
	 * Outputs one job of the queue (blocks until there is one).
	 */
	abstract void outputData();

	/**
	 * Closes the port after the queue is drained.
	 */
	abstract void closeCommPort();

	/**
	 * @param iFlowControl flow control or line
	 * @return true: the line is ready
	 */
	abstract boolean checkFlowControl(int iFlowControl);

	/**
	 * @return default flow control of the port
	 */
	abstract int getFlowControl();

	public void writeData(Object iInstance, byte byteData[], int iOutputID) throws CommControlException
	{
		writeData(iInstance, byteData, iOutputID, -1, false, true);
	}

	public void writeData(Object iInstance, byte byteData[], int iOutputID, int iFlowControl) throws CommControlException
	{
		writeData(iInstance, byteData, iOutputID, iFlowControl, false, true);
	}

	public void writeData(Object iInstance, byte byteData[], int iOutputID, int iFlowControl, boolean bClrFlag) throws CommControlException
	{
		writeData(iInstance, byteData, iOutputID, iFlowControl, bClrFlag, true);
	}

	public void writeData(Object iInstance, byte byteData[], int iOutputID, boolean bClrFlag, boolean bEvent) throws CommControlException
	{
		writeData(iInstance, byteData, iOutputID, -1, bClrFlag, bEvent);
	}

	/**
	 * Queues the data for the output thread.
	 * @param iInstance source of the job (receives its output events)
	 * @param byteData data
	 * @param iOutputID output ID
	 * @param iFlowControl flow control (-1: the port's default)
	 * @param bClrFlag true: the job goes to the head of the queue
	 * @param bEvent true: OutputEmptyEvent when the job is out
	 */
	public synchronized void writeData(Object iInstance, byte byteData[], int iOutputID, int iFlowControl,
			boolean bClrFlag, boolean bEvent) throws CommControlException
	{
		// Another holder of the lock or reservation makes the write fail with 1005.
		if ((m_lockObject != null && m_lockObject != iInstance)
				|| (m_reserveObject != null && m_reserveObject != iInstance)) {
			throw new CommControlException(1005);
		}

		int iFlow = iFlowControl;
		if (m_iPortType == 0 && iFlow == -1) {
			iFlow = getFlowControl();
		}

		// With flow 0 and device flow control the line check is skipped.
		boolean bCheck = !((m_iPortType == 2 || m_iPortType == 3 || m_iPortType == 5)
				&& iFlowControl == 0 && m_bUIBSupportFlowControl);

		long lStartTime = System.currentTimeMillis();
		while (bCheck) {
			if (checkFlowControl(iFlow)) {
				break;
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
			if (System.currentTimeMillis() - lStartTime >= m_iTimeout / 5) {
				throw new CommControlException(1009);
			}
		}

		// The output thread is started on the first write and runs as a daemon.
		if (m_outputThread == null) {
			m_outputThread = new OutputThread(this);
			m_outputThread.setDaemon(true);
			m_outputThread.start();
		}

		m_outputInfo.setData(new OutputDataStructure(iInstance, new PortData(byteData, iOutputID, bEvent, iFlow)), bClrFlag);
	}

	/**
	 * Reserves the write lock; the reserver gets an OutputEndEvent when the queued output is done.
	 */
	public void reserveLockWriteData(Object iInstance) throws CommControlException
	{
		synchronized (this) {
			if ((m_lockObject != null && m_lockObject != iInstance)
					|| (m_reserveObject != null && m_reserveObject != iInstance)) {
				throw new CommControlException(1005);
			}
			m_reserveObject = iInstance;
			m_bOutputEndWait = true;
		}
		checkOutputEnd();
	}

	public synchronized void lockWriteData(Object iInstance) throws CommControlException
	{
		if ((m_lockObject != null && m_lockObject != iInstance)
				|| (m_reserveObject != null && m_reserveObject != iInstance)) {
			throw new CommControlException(1005);
		}
		m_lockObject = iInstance;
	}

	public synchronized void unlockWriteData(Object iInstance) throws CommControlException
	{
		// Only the holder releases; anyone else is ignored.
		if (m_lockObject == iInstance) {
			m_lockObject = null;
		}
		if (m_reserveObject == iInstance) {
			m_reserveObject = null;
			m_bOutputEndWait = false;
		}
	}

	/**
	 * Fires the OutputEndEvent to the reserver once the queue is empty and nothing is being output.
	 * Called by reserveLockWriteData and by the output thread after each job.
	 */
	void checkOutputEnd()
	{
		Object objReserve;
		synchronized (this) {
			if (!m_bOutputEndWait || m_bOutputData || m_outputInfo.getSize() != 0) {
				return;
			}
			m_bOutputEndWait = false;
			objReserve = m_reserveObject;
		}
		if (objReserve != null && m_vOutputEndListener.contains(objReserve)) {
			((OutputEndListener)objReserve).outputEndAvailable(new OutputEndEvent(this));
		}
	}

	public void clearWriteData(Object iInstance) throws CommControlException
	{
		clearWriteData(iInstance, 0);
	}

	/**
	 * Removes the queued jobs of the source (iOutputID 0: all of them); a running job is aborted.
	 */
	public void clearWriteData(Object iInstance, int iOutputID) throws CommControlException
	{
		m_outputInfo.removeID(iInstance, iOutputID);
		// The flag is consumed by outputData, so it is set only while a job runs.
		if (m_bOutputData) {
			m_objClearFlag = iInstance;
		}
	}

	public void clearReadData() throws CommControlException
	{
		if (m_objInstream == null) {
			return;
		}
		try {
			int iSize = m_objInstream.available();
			while (iSize-- > 0) {
				m_objInstream.read();
			}
		} catch (Exception e) {
		}
	}

	public void setPairDevice(POSPrinterService12 psDevice)
	{
		m_pairObject = psDevice;
	}

	public POSPrinterService12 getPairDevice()
	{
		return m_pairObject;
	}

	public boolean isAlive()
	{
		return m_openCount.getValue() > 0;
	}

	/**
	 * Closes one open; the last close closes the port, stops the output thread and drops the
	 * port from CommControl.
	 */
	public void portClose() throws CommControlException
	{
		// CommControl first, as portOpen takes it before m_openCount
		synchronized (CommControl.instance()) {
		synchronized (m_openCount) {
			if (m_openCount.getValue() <= 0) {
				return;
			}
			m_openCount.decrement();
			if (m_openCount.getValue() > 0) {
				return;
			}
			closeCommPort();
			if (m_outputThread != null) {
				m_outputThread.stopThread(5000L);
				m_outputThread = null;
			}
			CommControl.instance().portClose(m_iPortType, m_strPortName);
		}
		}
	}

	public void addDataUpdateListener(DataUpdateListener l)
	{
		addListener(m_vDataUpdateListener, l);
	}

	public void removeDataUpdateListener(DataUpdateListener l)
	{
		removeListener(m_vDataUpdateListener, l);
	}

	public void addInputErrorListener(InputErrorListener l)
	{
		addListener(m_vInputErrorListener, l);
	}

	public void removeInputErrorListener(InputErrorListener l)
	{
		removeListener(m_vInputErrorListener, l);
	}

	public void addOutputErrorListener(OutputErrorListener l)
	{
		addListener(m_vOutputErrorListener, l);
	}

	public void removeOutputErrorListener(OutputErrorListener l)
	{
		removeListener(m_vOutputErrorListener, l);
	}

	public void addOutputEmptyListener(OutputEmptyListener l)
	{
		addListener(m_vOutputEmptyListener, l);
	}

	public void removeOutputEmptyListener(OutputEmptyListener l)
	{
		removeListener(m_vOutputEmptyListener, l);
	}

	public void addOutputEndListener(OutputEndListener l)
	{
		addListener(m_vOutputEndListener, l);
	}

	public void removeOutputEndListener(OutputEndListener l)
	{
		removeListener(m_vOutputEndListener, l);
	}

	private void addListener(Vector vListener, Object objListener)
	{
		synchronized (vListener) {
			if (!vListener.contains(objListener)) {
				vListener.addElement(objListener);
			}
		}
	}

	private void removeListener(Vector vListener, Object objListener)
	{
		synchronized (vListener) {
			if (vListener.contains(objListener)) {
				vListener.removeElement(objListener);
				vListener.trimToSize();
			}
		}
	}
}
