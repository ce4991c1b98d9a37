package jp.co.calvanor.jpos180.comm;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.disp.DMDisplayService;
import jp.co.calvanor.jpos180.disp.util.OutputToDisplay;

import jpos.config.JposEntry;

/**
 * Serves one USB device on two endpoints: printer data goes through the base class queue, and
 * display data goes through its own queue and thread.
 */
public class LinUSBComm extends Comm implements ICommForHWReset, CommConst, LinUSBConst, LinUSBListener, ICommForGetInfo {

	static final boolean DEBUG = false;
	static final boolean OUTPUT_LOG = false;

	static int m_iFileID = 0;
	protected LinUSBPort m_objPort = null;

	protected boolean m_bCloseRequest = false;
	protected int m_iPowerEventIndex = 1;

	protected volatile boolean m_bConnected = false;

	protected LinUSBOutputThreadDM m_outputThreadDM = null;
	protected boolean m_bOutputDataDM = false;
	protected Vector[] m_vLineStatusListener = { new Vector(0), new Vector(0) };
	protected Vector m_vPowerStatusListener = new Vector(0);

	protected OutputDataInfo m_outputInfoDM = new OutputDataInfo();

	/**
	 * LinUSBComm
	 * 
	 * @param strPortName
	 * @param objJposEntry
	 * @exception CommControlException
	 */
	public LinUSBComm(String strPortName, JposEntry objJposEntry) throws CommControlException {
		// m_JposEntry is only read while the port opens, so it is cleared whether the open
		// succeeds or throws.
		super(strPortName, objJposEntry);
		try {
			openCommPort(strPortName);
			m_JposEntry = null;
		} catch (CommControlException e) {
			m_JposEntry = null;
			throw e;
		}
		m_strPortName = strPortName;
		m_iPortType = 2;
	}

	/**
	 * openCommPort
	 * 
	 * @param String strPortName       
	 * @exception CommControlException
	 */
	private void openCommPort(String strPortName) throws CommControlException {
		if (strPortName == null) {
			throw new CommControlException(1001);
		}
		// Must run before LinUSBPort.instance, which takes the retry wait read here.
		getDevicePropertyValue();
		
		// A "TM-...DM" name is the display side of a printer, so the suffix is dropped to open the
		// printer's port, e.g. "TM-ABCDM" becomes "TM-ABC".
		if(strPortName.startsWith("TM-")
				&&strPortName.endsWith("DM")){
			strPortName = strPortName.substring(0, (strPortName.length() - 2));
		}
		
		try {
			m_objPort = LinUSBPort.instance(strPortName, m_iRetryWait);
		} catch (Exception e) {
			throw new CommControlException(1001);
		}

		try {
			// If the probe throws, flow control is treated as unsupported.
			m_bUIBSupportFlowControl = m_objPort.checkFlowControl();
		} catch (Exception e) {
			m_bUIBSupportFlowControl = false;
		}

		m_objPort.addUSBListener(this);
		m_bConnected = true;
	}

	/**
	 * getDevicePropertyValue
	 */
	private void getDevicePropertyValue() {
		// A missing or non-numeric property keeps the current value.
		try {
			m_iRetryWait = Integer.parseInt((String) m_JposEntry
					.getPropertyValue("RetryTime"));
		} catch (Exception ex) {
		}
		// The retry wait is the sleep between send retries, capped at 1000 ms.
		if (m_iRetryWait > 1000) {
			m_iRetryWait = 1000;
		}

		try {
			m_iTimeout = Integer.parseInt((String) m_JposEntry
					.getPropertyValue("TimeoutTime"));
		} catch (Exception ex) {
		}
	}

	/**
	 * closeCommPort
	 */
	protected void closeCommPort() {

		// Set first so sending loops stop retrying, then wait until both queues drain and no send
		// is in progress.
		m_bCloseRequest = true;

		if (m_outputThread != null) {
			while (true) {
				int size = m_outputInfo.getSize();

				if (m_bOutputData == true || (size != 0)) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				} else {
					break;
				}
			}
		}

		if (m_outputThreadDM != null) {
			while (true) {
				int size = m_outputInfoDM.getSize();

				if (m_bOutputDataDM || (size != 0)) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				} else {
					// Queues a null entry, which outputDataDM skips, then waits up to 12 s for the
					// display thread to stop.
					m_outputInfoDM.setData(null, false);
					m_outputThreadDM.stopThread(12000L);
					m_outputThreadDM = null;
					break;
				}
			}
		}

		// The listener is removed before close so no events arrive for a closed port.
		m_objPort.removeUSBListener(this);
		m_objPort.portClose();
		m_objPort = null;
	}

	/**
	 * <p>Synchronizes the order of sending output data to the printer being output as well as opening of a port.</p>
	 * <p>The synchronization sequence is as follows.</p>
	 * <ol>
	 * <li>Call writeData.</li>
	 * <li>Set the output data to OutpuInfo.</li>
	 * <li>Activate the output thread.</li>
	 * <li>Send data from OutputInfo to the printer.</li>
	 * </ol>
	 *  
	 * @param Object objCaller   caller information
	 * @param byte[] aData       output data
	 * @param int iTimeout       timeout time
	 * @param int iOutputID      device buffer clear ID
	 * @param boolean bBlocking  method selection (true = Blocking, false = NoBlocking)
	 * @param boolean bCombine
	 * @exception CommControlException
	 */
	synchronized public void writeData(Object objCaller, byte[] aData, int iTimeout, int iOutputID, boolean bBlocking, boolean bCombine)
			throws CommControlException {
		// send data processing for displays
		if (objCaller instanceof OutputToDisplay) {
			// Display data is only queued once the display line (line 2) reports online. It is
			// polled every 50 ms for m_iTimeout / 5, e.g. 5000 ms gives about 1 s. Below 5 ms the
			// result is 0, so there is only one check.
			boolean bSend = false;
			long start_time = System.currentTimeMillis();

			do {
				if (checkFlowControl(2) == true) {
					bSend = true;
					break;
				} else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						;
					}
				}
				if ((System.currentTimeMillis() - start_time) >= (m_iTimeout / 5))
					break;
			} while (true);

			if (!bSend) {
				throw new CommControlException(1009);
			}

			// The display thread starts on the first display write, and the synchronized method
			// keeps it to one.
			if (m_outputThreadDM == null) {
				m_outputThreadDM = new LinUSBOutputThreadDM();
				m_outputThreadDM.setDaemon(true);
				m_outputThreadDM.setOwner(this);
				m_outputThreadDM.start();
			}

			PortData portDataDM = new PortData(aData, iTimeout, bCombine,
					iOutputID);

			OutputDataStructure dataDM = new OutputDataStructure(objCaller,
					portDataDM);

			m_outputInfoDM.setData(dataDM, bBlocking);

			return;
		}

		super.writeData(objCaller, aData, iTimeout, iOutputID, bBlocking,
				bCombine);
	}

	/**
	 * <p>Thread for sending data</p>.
	 * When the Run method is called, the following processes are executed.
	 * <ol>
	 * <li>When m_bCloseRequest is True, end the process.</li>
	 * <li>Cancel the output buffer of the printer.</li>
	 * <li>Wait for the remove status of the printer buffer.<br/>
	 * If there is a port with no remove status, try to remove it
	 *  to the printer.<br/>
	 * When the printer is no response, it is a connection failure.</li>
	 * <li>Send data to the printer.</li>
	 * </ol>
	 * 
	 */
	protected void outputData() {
		OutputDataStructure outputData = m_outputInfo.getData();

		if (outputData != null) {
			// While true, closeCommPort keeps waiting even after the queue is empty.
			m_bOutputData = true;
			outputData(USBTM_ENDPT_TM, outputData, m_outputInfo);
		}
		m_bOutputData = false;
	}

	/**
	 * <p>Thread for sending data to displays</p>.
	 * The processes are executed when the Run method is called,
	 *  as well as in the case of printers.
	 * 
	 */
	protected void outputDataDM() {
		OutputDataStructure outputData = m_outputInfoDM.getData();

		if (outputData != null) {
			m_bOutputDataDM = true;
			outputData(USBTM_ENDPT_DM, outputData, m_outputInfoDM);
		}
		m_bOutputDataDM = false;
	}

	/**
	 * <p>Process thread for sending data</p>.
	 * The preceding information of the process thread are set to
	 *  the member variables.<br/>
	 * The processes are executed when you call the outputData()
	 *  or outputDataDM().
	 * 
	 * @param int iPrintType
	 * @param OutputDataStructure outputData
	 * @param OutputDataInfo outputInfo
	 * 
	 */
	protected void outputData(int iPrintType,
			OutputDataStructure outputData, OutputDataInfo outputInfo) {

		// Sends aData in chunks from offset i and retries until all bytes are sent or the send
		// gives up. i is the byte count reported in output error events.
		Object objCaller = outputData.m_Obj;
		PortData portData = (PortData) outputData.m_PortData;

		byte[] aData = portData.getByteData();
		int iOutputID = portData.getOutputID();
		int iFlowControl = portData.getFlowControl();
		boolean bBlocking = portData.getResponse();

		boolean bOutputError = false;
		boolean bCheckFlowControl = (iFlowControl == 0) ? false : true;
		int i = 0;
		int iSize = 0;
		int iRemaining = aData.length;

		// If data to be sent is not set, end the process.
		if (iRemaining <= 0) {
			return;
		}

		// Set timeout time.
		long lTime = System.currentTimeMillis() + m_iTimeout;

		do {
			// If closing the port is requested, end the process.
			if (m_bCloseRequest) {
				break;
			}

			// If the clear buffer is requested, cancel the sending of data
			//  according to its parameter.
			if (m_objClearFlag != null) {
				// Clear requests only apply to the printer endpoint. A matching caller drops this
				// job. Otherwise the request is discarded anyway.
				if (iPrintType == USBTM_ENDPT_TM) {
					if (objCaller.equals(m_objClearFlag) == true) {
						m_objClearFlag = null;
						return;
					}
					m_objClearFlag = null;
				}
			}

			if (m_bConnected == false) {
				if (m_vOutputErrorListener != null
						&& m_vOutputErrorListener.contains(objCaller) == true) {
					OutputErrorEvent objEvent = new OutputErrorEvent(this,
							iOutputID, i);
					(((OutputErrorListener) objCaller))
							.outputErrorAvailable(objEvent);
				}
				return;
			}

			// Status 0 is off, 1 is offline and 2 is online, as in LinUSBConst.
			int iStatus = m_objPort.getStatus(iPrintType);

			if (iStatus == 1) {
				// The device handles flow control, this job needs none, and flow is on, so flow is
				// turned off and the write is tried.
				if (m_bUIBSupportFlowControl == true && bCheckFlowControl == false
						&& m_objPort.m_bFlow[iPrintType] == true) {
					try {
						m_objPort.setFlowControl(iPrintType, false);
					} catch (Exception ex) {
					}
				} else if (m_objPort.m_bFlow[iPrintType] == true) {
					// With flow on, an offline device is retried indefinitely. The error event
					// fires once after the deadline, and the send keeps going.
					if (lTime < System.currentTimeMillis() && bOutputError == false) {
						if (m_vOutputErrorListener != null
								&& m_vOutputErrorListener.contains(objCaller) == true) {
							OutputErrorEvent objEvent = new OutputErrorEvent(
									this, iOutputID, i);
							(((OutputErrorListener) objCaller))
									.outputErrorAvailable(objEvent);
						}
						bOutputError = true;
					}
					if (outputInfo.checkNONFLOW() && m_bUIBSupportFlowControl) {
						try {
							m_objPort.setFlowControl(iPrintType, false);
							bCheckFlowControl = false;
						} catch (Exception ex) {
						}
					}
					try {
						Thread.sleep(m_iRetryWait);
					} catch (InterruptedException ex) {
					}
					continue;
				} else if (lTime < System.currentTimeMillis()) {
					if (bOutputError == false) {
						if (m_vOutputErrorListener != null
								&& m_vOutputErrorListener.contains(objCaller) == true) {
							OutputErrorEvent objEvent = new OutputErrorEvent(
									this, iOutputID, i);
							(((OutputErrorListener) objCaller))
									.outputErrorAvailable(objEvent);
						}
						bOutputError = true;
					}
					return;
				}
			} else if (iStatus == 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {
				}
				continue;
			}

			// Turns device flow control back on for jobs that request it.
			if (bCheckFlowControl == true && m_objPort.m_bFlow[iPrintType] == false && m_bUIBSupportFlowControl == true) {
				try {
					m_objPort.setFlowControl(iPrintType, true);
				} catch (Exception ex) {
				}
			}
			try {
				iSize = m_objPort.write(aData, i, iPrintType);

				if (iSize > 0) {
					i = i + iSize;
					iRemaining = iRemaining - iSize;
					lTime = System.currentTimeMillis() + m_iTimeout;
				}
			} catch (Exception ex) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex2) {
				}
			}
		} while (iRemaining > 0);

		// Only blocking jobs that finished without a close request report output empty.
		if (!m_bCloseRequest
				&& (m_vOutputEmptyListener != null
						&& m_vOutputEmptyListener.contains(objCaller) == true)
				&& bBlocking == true) {
			OutputEmptyEvent objEvent = new OutputEmptyEvent(this, iOutputID);
			(((OutputEmptyListener) objCaller)).outputEmptyAvailable(objEvent);
		}

		return;
	}

	/**
	 * <p>Register event listener</p>
	 * Register event listener.
	 * <p>Register the listener for the change of connection status.</p>
	 * 
	 * @param LineStatusListener lineStatusListener
	 */
	public void addLineStatusListener(LineStatusListener lineStatusListener,
			int iPrintType) {

		// The endpoint follows the listener type, and iPrintType is ignored. Duplicates are
		// ignored.
		int iEndPoint = (lineStatusListener instanceof DMDisplayService) ? USBTM_ENDPT_DM
				: USBTM_ENDPT_TM;

		if (!m_vLineStatusListener[iEndPoint].contains(lineStatusListener))
			m_vLineStatusListener[iEndPoint].addElement(lineStatusListener);
	}

	/**
	 * <p>Remove an event listener</p>
	 * Remove an event listener. Process information following the changes 
	 *  to the connection status. <br/>
	 * <p>Remove the listener for the change of connection status.</p>
	 * 
	 * @param LineStatusListener lineStatusListener
	 */
	public void removeLineStatusListener(LineStatusListener lineStatusListener,
			int iPrintType) {

		int iEndPoint = (lineStatusListener instanceof DMDisplayService) ? USBTM_ENDPT_DM
				: USBTM_ENDPT_TM;

		if (m_vLineStatusListener[iEndPoint].contains(lineStatusListener)) {
			m_vLineStatusListener[iEndPoint].removeElement(lineStatusListener);
			m_vLineStatusListener[iEndPoint].trimToSize();
		}
	}

	/**
	 * <p>Register event listener</p>
	 * Register event listener.
	 * <p>Register the listener for the change of power status.</p>
	 * 
	 * @param PowerStatusListener powerStatusListener
	 */
	public void addPowerStatusListener(PowerStatusListener powerStatusListener) {

		if (!m_vPowerStatusListener.contains(powerStatusListener))
			m_vPowerStatusListener.addElement(powerStatusListener);
	}

	/**
	 * <p>Remove an event listener</p>
	 * Remove an event listener. <br/>
	 * <p>Remove the listener for the change of power status.</p>
	 * 
	 * @param PowerStatusListener powerStatusListener
	 */
	public void removePowerStatusListener(
			PowerStatusListener powerStatusListener) {

		if (m_vPowerStatusListener.contains(powerStatusListener)) {
			m_vPowerStatusListener.removeElement(powerStatusListener);
			m_vPowerStatusListener.trimToSize();
		}
	}

	/**
	 * <p>Communication with the common control for the getLineStatus API</p>
	 * <p>Acquire information on the connection.</p>
	 * 
	 * @return  <code>true</code> : Connected on the line
	 *          <code>false</code> : Not connected on the line
	 */
	public boolean getLineStatus(int iLine) {

		int iStatus;

		// Lines 2 and 3 are served by the display endpoint
		switch (iLine) {
		case 2:
		case 3:
			iStatus = m_objPort.getStatus(USBTM_ENDPT_DM);
			break;
		default:
			iStatus = m_objPort.getStatus(USBTM_ENDPT_TM);
			break;
		}

		return (iStatus == 2) ? true : false;
	}

	/**
	 * <p>Getting the fixed connection</p>
	 * <p>Acquire information from the connection.</p>
	 * 
	 * @return the line status of the given line
	 */
	protected boolean checkFlowControl(int iPrintType) {
		// Reports the line status of the given line, not flow control.
		return getLineStatus(iPrintType);
	}

	/**
	 * <p>Form of implementation if the child class is unavailable</p>
	 * 
	 * @return In consideration for the shared processing from the
	 *  sub-class of Comm, an invalid value is always returned here.
	 */
	public int getBaudRate() {
		// -1 marks the value as not applicable to USB.
		return -1;
	}

	int getFlowControl() {
		return -1;
	}

	/**
	 * <p>Form of implementation if the child class is unavailable</p>
	 */
	public void clearPortBuffer() {
	}

	/**
	 * <p>Reset hardware</p>
	 * Resets the device unless the printer endpoint reports status 0.
	 */
	public void hardwareReset() {
		// No reset while the printer endpoint reports power off. Reset failures are ignored.
		if (m_objPort.getStatus(USBTM_ENDPT_TM) != 0) {
			try {
				m_objPort.hardwareReset();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * <p>Acquire UIB configuration values</p>.
	 * Acquire UIB configuration values.
	 */
	public int getUIBConfig() {
		return m_objPort.getUIBConfig();
	}

	/**
	 * <p>Send Power Event</p>.
	 * Send Power Event.
	 */
	public void notifyPowerState(boolean bPowerState) {

		int iPowerState;

		// m_bConnected is updated before listeners run, so an active send sees the change at its
		// next pass.
		if (bPowerState) {
			iPowerState = 1;
			m_bConnected = true;
		} else {
			iPowerState = 0;
			m_bConnected = false;
		}

		if (m_vPowerStatusListener == null)
			return;

		if ((m_vPowerStatusListener.isEmpty()) == false) {
			Enumeration enrPowerListeners = m_vPowerStatusListener.elements();
			// All listeners get the same event. The index advances only after a power-on event
			// that had listeners.
			PowerStatusEvent event = new PowerStatusEvent(this, iPowerState,
					m_iPowerEventIndex);

			while (enrPowerListeners.hasMoreElements()) {
				(((PowerStatusListener) enrPowerListeners.nextElement()))
						.powerStatusAvailable(event);
			}

			if (iPowerState == 1) {
				m_iPowerEventIndex++;
			}
		}
	}

	/**
	 * <p>Send Line Event</p>.
	 * Send Line Event.
	 */
	public void notifyLineState(boolean bLineState, int iEndPoint) {

		int iLineType = 0;

		// Endpoint 0 (printer) maps to line 1 and any other endpoint to line 2. iEndPoint must be
		// 0 or 1 because it indexes the listener array.
		iLineType = (iEndPoint == 0) ? 1 : 2;

		if ((m_vLineStatusListener[iEndPoint].isEmpty()) == false) {
			Enumeration enrLineListeners = m_vLineStatusListener[iEndPoint]
					.elements();

			LineStatusEvent event = new LineStatusEvent(this, iLineType,
					bLineState);

			while (enrLineListeners.hasMoreElements()) {
				(((LineStatusListener) enrLineListeners.nextElement()))
						.lineStatusAvailable(event);
			}
		}
	}

	/**
	 * <p>Send Read-out Event</p>.
	 * Send Read-out Event.
	 */
	public void notifyReadData(byte[] rData) {
		if (!m_vDataUpdateListener.isEmpty()) {
			Enumeration enrDataUpdaters = m_vDataUpdateListener.elements();
			// Listeners share m_lockObject through the event.
			DataUpdateEvent event = new DataUpdateEvent(this, rData, m_lockObject);

			while (enrDataUpdaters.hasMoreElements()) {
				((DataUpdateListener) enrDataUpdaters.nextElement())
						.dataUpdateAvailable(event);
			}
		}
	}
}
