/*
 * Shares one driver connection per port name and binds it to one of the device files
 * /dev/usb/usbtm0 to /dev/usb/usbtm15. instance() reuses or creates a port. portOpen() finds a
 * device file through portConnect() and usbPortOpen(), which match the device's serial number or
 * printer name, then reads the configuration and starts a read thread and a status thread. The
 * static g_USBInfo records which device files are claimed and what each one holds, and an open
 * count makes portClose() tear down only on the last close. Reads, writes and ioctls go through
 * synchronized methods that select the endpoint first, and listeners receive read data, power
 * events and line events.
 */
package jp.co.calvanor.jpos180.comm;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.calvanor.jposcommon.EpsonJposThread;
import jp.co.calvanor.jposcommon.driver.BusyException;
import jp.co.calvanor.jposcommon.driver.GeneralIOException;
import jp.co.calvanor.jposcommon.driver.IoctlFailException;
import jp.co.calvanor.jposcommon.driver.NotConnectedException;
import jp.co.calvanor.jposcommon.driver.NotOpenedException;
import jp.co.calvanor.jposcommon.driver.PrinterDriver;
import jp.co.calvanor.jposcommon.trace.BaseTraceOutput;


public class LinUSBPort implements LinUSBConst{
	static final boolean DEBUG = false;
	
	protected PrinterDriver m_objPort = new PrinterDriver();
	protected String m_strPortName = new String("");
	protected String m_strSerialNumber = new String("");
	protected String m_strPrinterName = new String("");
	/**
	 * Index of the device file this port holds, or -1 when it holds none; actualPortClose()
	 * releases the matching g_USBInfo slot and resets this to -1.
	 */
	protected int m_iDeviceFileID = -1;
	/**
	 * Scan counters reset by portConnect(): devices that did not answer, devices present but
	 * failing or not matching, and the highest index seen busy or present.
	 */
	protected int m_iNotConnected = 0;
	protected int m_iConnected = 0;
	protected int m_iConnectMaxIndex = -1;
	
	protected static final int USB_PORT_MAX = 16;
	/**
	 * Highest device-file index scanned; after a failed scan it drops to one past
	 * m_iConnectMaxIndex, so if the last device seen was at index 2 the next scan covers 0..3.
	 */
	protected int m_iPortMax = USB_PORT_MAX - 1;
	protected static LinUSBInfo g_USBInfo = new LinUSBInfo(USB_PORT_MAX);
	/**
	 * Parallel vectors: the name at index i belongs to the port object at index i; instance() and
	 * portClose() add and remove both together.
	 */
	protected static Vector g_vUSBPortNameVector = new Vector(0);
	protected static Vector g_vUSBPortObjVector = new Vector(0);
	/**
	 * Number of instance() calls currently sharing this object; each needs one matching
	 * portClose().
	 */
	protected OpenCount m_objOpenCount = new OpenCount();

	/**
	 * Endpoints currently selected in the driver, cached so setWriteEndPoint() and
	 * setReadEndPoint() skip the ioctl when nothing changes.
	 */
	protected int m_iWriteEndPoint = 0;
	protected int m_iReadEndPoint = 0;
	
	protected boolean m_bConnectedDM = false;
	protected LinUSBStatusThread m_objStatusThread = null;
	protected LinUSBReadThread m_objReadThread = null;

	protected volatile int[] m_iPowerState = new int[]{0,0};
	/**
	 * Cached flow-control state: index 0 is the printer (TM status) and index 1 is the DM status;
	 * setFlowControl() compares against it.
	 */
	protected volatile boolean[] m_bFlow = new boolean[]{false,false};
	protected boolean m_bPrevPowerOn = false;
	protected int m_iPowerEventIndex = 1;

	protected Vector m_vCommListener = new Vector(0);

	protected int m_iTimeout = 0;
	/**
	 * UIB configuration word read once at open.
	 */
	protected int m_iUIBConfig = 0x00;
	
	protected static final int USBTM_SET_WRITE_ENDPT = 0x0701;
	protected static final int USBTM_SET_READ_ENDPT = 0x0702;
	protected static final int USBTM_GET_UB_CONFIG = 0x0703;
	protected static final int USBTM_GET_TM_STATUS = 0x0704;
	protected static final int USBTM_SET_TM_STATUS = 0x0705;
	protected static final int USBTM_GET_DM_STATUS = 0x0706;
	protected static final int USBTM_SET_DM_STATUS = 0x0707;
	protected static final int USBTM_HARD_RESET = 0x0713;
	protected static final int USBTM_GET_ID = 0x0714;
	protected static final int USBTM_SET_TIMEOUT = 0x0715;

	/**
	 * Flow mode ON is 0 and OFF sets bit 0x0002, the same bit getFlowControl() tests through
	 * USBTM_FLOW_CONTROL.
	 */
	protected static final int USBTM_FLOW_MODE_OFF = 0x0002;
	protected static final int USBTM_FLOW_MODE_ON = 0x0000;
	protected static final int USBTM_FLOW_CONTROL = 0x0002;
	protected static final int USBTM_DM_CONNECTION = 0x0001;
	/**
	 * Largest chunk write() sends per call; larger data needs repeated calls with an advancing
	 * offset.
	 */
	protected static final int USBTM_OUTPUT_MAX = 1024*4;

	// printers whose reported name is taken as is without an ID check
	protected static final String[] ga_strIDRepeatedDeviceName = {"TM-H6000II", "TM-T88III"};
	// printer names confirmed by device ID (same index as ga_iDeviceID)
	protected static final String[] ga_strIDCheckDeviceName = {"TM-H5000II", "TM-H6000", "TM-T88II"};
	protected static final int[] ga_iDeviceID = {0x0F,0x24,0x20};

	/**
	 * Objects come only from instance(), which also opens them.
	 */
	protected LinUSBPort() {
		
	}
	
	/**
	 * The class lock serializes lookup and creation, so the same name is never opened twice at
	 * once. If portOpen() throws, the port is not registered and no count is taken; each
	 * successful call adds one to the open count.
	 */
	public static synchronized LinUSBPort instance(String strPortName, int iTimeout) throws Exception {
		LinUSBPort objPort = null;
		int iIndex = -1;
		
		iIndex = g_vUSBPortNameVector.indexOf(strPortName);
		if (iIndex == -1) {
			objPort = new LinUSBPort();
			objPort.setPortName(strPortName);
			objPort.m_iTimeout = iTimeout;
			objPort.m_iPortMax = USB_PORT_MAX - 1;
			objPort.portOpen();
			g_vUSBPortNameVector.addElement(strPortName);
			g_vUSBPortObjVector.addElement(objPort);
		}
		else
			objPort = (LinUSBPort)g_vUSBPortObjVector.elementAt(iIndex);

		objPort.m_objOpenCount.increment();
		
		return objPort;
	}

	/**
	 * A name starting with "TM-" is matched against the printer name the device reports, and any
	 * other name against its serial number; the serial "usb" accepts whichever device
	 * usbPortOpen() opens first.
	 */
	protected void setPortName(String strPortName) {
		m_strPortName = strPortName;
		if (strPortName.startsWith("TM-")) {
			m_strSerialNumber = new String("");
			m_strPrinterName = strPortName;
		}
		else {
			m_strSerialNumber = strPortName;
			m_strPrinterName = new String("");
		}
	}
	
	public void portOpen() throws Exception {
		if (m_objPort == null) {
			throw new Exception("Driver is null.");
		}
		if (m_strSerialNumber.equals("") && m_strPrinterName.equals("")) {
			throw new Exception("Port name is null.");
		}

			synchronized (g_USBInfo) {
				portConnect();
			}
			// Cached endpoints restart at 0, so the next read or write on endpoint 0 issues no
			// ioctl.
			m_iWriteEndPoint = 0;
			m_iReadEndPoint = 0;

			m_bConnectedDM = checkConnectedDM();
			m_iUIBConfig = checkUIBStatus();
	
			setTimeout(m_iTimeout);
			m_bFlow[0] = getFlowControl(0);
			// DM flow state is read only when the UIB configuration reports a DM connection.
			if (m_bConnectedDM)
				m_bFlow[1] = getFlowControl(1);

		// The read thread may already exist, because portConnect() starts it after a cached-index
		// hit.
		if (m_objReadThread == null) {
			m_objReadThread = new LinUSBReadThread(this);
			m_objReadThread.initRead();
			m_objReadThread.setDaemon(true);
			m_objReadThread.start();
		}
		if (m_objStatusThread == null) {
			m_objStatusThread = new LinUSBStatusThread(this);
			m_objStatusThread.setDaemon(true);
			m_objStatusThread.start();
		}
	}
	
	/**
	 * First tries the index g_USBInfo already links to the serial number or printer name. If there
	 * is none, or that attempt fails, it scans indexes 0..m_iPortMax in order and keeps the first
	 * device file that opens and matches. Each attempt's exception is swallowed, and only "Port
	 * not found." reaches the caller.
	 */
	public void portConnect() throws Exception {
		int iIndex = -1;
		
		if (! m_strSerialNumber.equals("")) {
			iIndex = g_USBInfo.indexOfSerialNumber(m_strSerialNumber);
		}
		else if (! m_strPrinterName.equals("")) {
			iIndex = g_USBInfo.indexOfPrinterName(m_strPrinterName);
		}
			
		try {
			if (iIndex != -1) {
				portConnect(iIndex);
				if (m_objReadThread == null) {
					m_objReadThread = new LinUSBReadThread(this);
					m_objReadThread.initRead();
					m_objReadThread.setDaemon(true);
					m_objReadThread.start();
				}
				return;
			}
		} catch (Exception eCtrlEx) {}

		m_iConnected = 0;
		m_iNotConnected = 0;
		m_iConnectMaxIndex = -1;
		for (int i=0; i<=m_iPortMax; i++) {
			try {
				portConnect(i);
				break;
			} catch (Exception eCtrlEx) {
			}
		}

		// m_iDeviceFileID is set only when portConnect(int) succeeds, so -1 here means every index
		// failed.
		if (m_iDeviceFileID == -1) {
			m_iPortMax = m_iConnectMaxIndex + 1;
			throw new Exception("Port not found.");
		}
	}

	/**
	 * Claims slot iIndex under the g_USBInfo lock before opening, so no other instance opens the
	 * same device file at the same time; a slot that is already claimed throws BusyException.
	 * NotConnectedException means nothing answered, so the slot's cached identity is wiped. Any
	 * other failure keeps the identity. Both paths release the claim and rethrow.
	 */
	protected void portConnect(int iIndex) throws NotConnectedException, Exception {
		
			synchronized(g_USBInfo) {
				if (g_USBInfo.getOpened(iIndex)) {
					m_iConnectMaxIndex = iIndex;
					throw new BusyException("Another Device Service uses this port.");
				}
	
				g_USBInfo.setOpened(iIndex, true);
			}

			
			try {
				usbPortOpen(iIndex);
				m_iDeviceFileID = iIndex;
			}
			catch (NotConnectedException eCtrlEx) {
				m_iNotConnected++;
				g_USBInfo.setSerialNumber(iIndex, new String(""));
				g_USBInfo.setPrinterName(iIndex, new String(""));
				g_USBInfo.setOpened(iIndex, false);
				throw eCtrlEx;
			}
			catch (Exception eCtrlEx) {
				m_iConnected++;
				m_iConnectMaxIndex = iIndex;
				g_USBInfo.setOpened(iIndex, false);
				throw eCtrlEx;
			}
	}
		
	/**
	 * Opens the device file, turns on flow control for the printer, applies the timeout and drains
	 * pending input before asking the device who it is; any failure closes the file again through
	 * actualPortClose().
	 */
	protected void usbPortOpen(int iIndex) throws BusyException, IoctlFailException, NotConnectedException, NotOpenedException, Exception {
		StringBuffer strBuffer = new StringBuffer(1024);
		
		strBuffer.append("/dev/usb/usbtm");
		strBuffer.append(iIndex);
		String strPortName = strBuffer.toString();
				
		try {
			m_objPort.open(strPortName);
			
			m_bFlow[0] = getFlowControl(0);
			setFlowControl(0, true);
			setTimeout(m_iTimeout);
	
			try {
				// Reads until an empty reply so stale bytes are not taken as the identification
				// reply; a read error just ends the drain.
				while(read(1024, 0).length > 0) {
					// nothing.
				}
			} catch(Exception eCtrlEx) {}
			
			if (m_strSerialNumber.equals("usb")) {
				m_strSerialNumber = getSerialNumber();
				g_USBInfo.setSerialNumber(iIndex, m_strSerialNumber);
			}
			else if (! m_strSerialNumber.equals("")) {
				// The cache is updated before the comparison, so later lookups find this device
				// even when it does not match.
				String strSerialNumber = getSerialNumber();
				g_USBInfo.setSerialNumber(iIndex, strSerialNumber);
	
				// The requested serial must start with the reported one: a requested "ABC123X"
				// matches a device that reports "ABC123", and the stored serial then becomes
				// "ABC123".
				if (! m_strSerialNumber.startsWith(strSerialNumber)) {
					throw new Exception("Serial number not equals.");
				}
	
				m_strSerialNumber = strSerialNumber;
			}
			else if (! m_strPrinterName.equals("")) {
				String strPrinterName = getDeviceName();
				BaseTraceOutput.write("Printer Name(" + strPortName + ") : " + strPrinterName);

				// When the names differ, the requested name is in ga_strIDCheckDeviceName, and the
				// reported name is not in ga_strIDRepeatedDeviceName, the device ID decides. For
				// example, a request for "TM-H6000" (index 1) passes when getDeviceID() returns
				// ga_iDeviceID[1].
				if (! m_strPrinterName.equals(strPrinterName)) {
					int iCheckIdx = 0;
					int iIsCheckDevice = 0;
					int iIsRepeatedDevice = 0;
					for (int i = 0; i < ga_strIDCheckDeviceName.length; i++) {
						if (m_strPrinterName.equals(ga_strIDCheckDeviceName[i])) {
							iIsCheckDevice = 1;
							iCheckIdx = i;
						}
					}
					
					for (int i = 0; i < ga_strIDRepeatedDeviceName.length; i++) {
						if (strPrinterName.equals(ga_strIDRepeatedDeviceName[i])) {
							iIsRepeatedDevice = 1;
						}
					}
					
					if ((iIsCheckDevice == 1) && (iIsRepeatedDevice == 0)) {
						int iID = getDeviceID();
						BaseTraceOutput.write("Printer ID  (" + strPortName + ") : " + iID);
						if (iID == ga_iDeviceID[iCheckIdx]) {
							strPrinterName = new String(ga_strIDCheckDeviceName[iCheckIdx]);
						}
					}					
				}				
				// The resolved name is cached even when it does not match the request.
				g_USBInfo.setPrinterName(iIndex, strPrinterName);
	
				if (! m_strPrinterName.equals(strPrinterName)) {
					throw new Exception("Printer name not equals.");
				}

				m_strSerialNumber = getSerialNumber();
				g_USBInfo.setSerialNumber(iIndex, m_strSerialNumber);
			}
		} catch (Exception eCtrlEx) {
			actualPortClose();
			throw eCtrlEx;
		}
	}
		
	/**
	 * Calls made after the count reaches zero do nothing. The last close stops the threads, closes
	 * the device and unregisters the name and object, so a later instance() opens afresh.
	 */
	public void portClose() {
		synchronized (m_objOpenCount) {
			if (m_objOpenCount.getValue() == 0)
				return;

			m_objOpenCount.decrement();
			if (m_objOpenCount.getValue() == 0) {
				closeCommPort();
				synchronized (g_vUSBPortNameVector) {
					synchronized (g_vUSBPortObjVector) {
						g_vUSBPortNameVector.removeElement(m_strPortName);
						g_vUSBPortObjVector.removeElement(this);
					}
				}
			}
		}
	}
	
	/**
	 * Each thread stop is given 5000 ms. m_objPort is left null, so portOpen() on this object
	 * throws "Driver is null." afterwards.
	 */
	protected void closeCommPort() {
		((EpsonJposThread)m_objStatusThread).stopThread(5000L);
		m_objStatusThread = null;
		if (m_objReadThread != null)
			((EpsonJposThread)m_objReadThread).stopThread(5000L);
		m_objReadThread = null;
		
		actualPortClose();
		m_objPort = null;
	}

	/**
	 * Close errors are ignored. The cached flow state is cleared so the next setFlowControl()
	 * issues its ioctl, and the held slot is released.
	 */
	protected void actualPortClose() {
		try {
			m_objPort.close();
		} catch (Exception eCtrlEx) {
		}
		m_bFlow[0] = false;
		m_bFlow[1] = false;

		if (m_iDeviceFileID != -1) {
			g_USBInfo.setOpened(m_iDeviceFileID, false);
			m_iDeviceFileID = -1;
		}
	}
	
	/**
	 * A listener is added only once; duplicates are ignored.
	 */
	public void addUSBListener(LinUSBListener objLinUSBListener) {
		if (! m_vCommListener.contains(objLinUSBListener))
			m_vCommListener.addElement(objLinUSBListener);
	}
	
	public void removeUSBListener(LinUSBListener objLinUSBListener) {
		if (m_vCommListener.contains(objLinUSBListener)) {
			m_vCommListener.removeElement(objLinUSBListener);
			m_vCommListener.trimToSize();
		}
	}
	
	/**
	 * Listeners are called on the caller's thread, in the order they were added.
	 */
	public void updatePowerState(boolean bPower)
	{
		LinUSBListener objListener = null;
		Enumeration enumCommListener = null;

		if (! m_vCommListener.isEmpty()) {
			enumCommListener = m_vCommListener.elements();
			while (enumCommListener.hasMoreElements()) {
				objListener = (LinUSBListener)enumCommListener.nextElement();

				objListener.notifyPowerState(bPower);
			}
		}
	}


	public void updateLineState(boolean bLineState, int iLine)
	{
		LinUSBListener objListener = null;
		Enumeration enumCommListener = null;

		if (! m_vCommListener.isEmpty()) {
			enumCommListener = m_vCommListener.elements();
			while (enumCommListener.hasMoreElements()) {
				objListener = (LinUSBListener)enumCommListener.nextElement();

				objListener.notifyLineState(bLineState, iLine);
			}
		}
	}
	

	/**
	 * The read thread calls this with a fresh copy of each non-empty chunk.
	 */
	public void notifyReadData(byte[] data) {
		LinUSBListener objListener = null;
		Enumeration enumCommListener = null;

		if (! m_vCommListener.isEmpty()) {
			enumCommListener = m_vCommListener.elements();
			while (enumCommListener.hasMoreElements()) {
				objListener = (LinUSBListener)enumCommListener.nextElement();

				objListener.notifyReadData(data);
			}
		}
	}

	/**
	 * Returns the byte count the driver reports for one chunk. For example, 10000 bytes are sent
	 * as 4096 at offset 0, 4096 at offset 4096, then 1808. Null or fully consumed data returns 0
	 * without touching the driver.
	 */
	public synchronized int write(byte[] data, int iOffset, int iEndPoint) throws NotOpenedException, NotConnectedException, GeneralIOException, IoctlFailException {
		byte[] writeDatas = null;
		int iWriteLength = -1;
		int iWrittenLength = 0;
		
		if ((data == null) || ((data.length- iOffset) <= 0))
			return 0;
			
		iWriteLength = data.length - iOffset;
		if (iWriteLength >= USBTM_OUTPUT_MAX) {
			iWriteLength = USBTM_OUTPUT_MAX;
		}
		
		// if divide the write.
		if ((iOffset != 0) || (iWriteLength != (data.length - iOffset))) {
			writeDatas = new byte[iWriteLength];
			System.arraycopy(data, iOffset, writeDatas, 0, iWriteLength);
		}
		else {
			writeDatas = data;
		}

		// Endpoint selection and the transfer run under the same object lock, so another thread's
		// read or write cannot switch the endpoint in between.
		setWriteEndPoint(iEndPoint);
		iWrittenLength = m_objPort.write(writeDatas);
		
		return iWrittenLength;
	}
	
	/**
	 * A length of zero or less returns an empty array without calling the driver.
	 */
	public synchronized byte[] read(int iLength, int iEndPoint) throws NotOpenedException, NotConnectedException, GeneralIOException, IoctlFailException {
		byte[] readDatas = null;

		if (iLength > 0) {
			setReadEndPoint(iEndPoint);
			readDatas = m_objPort.read(iLength);
		}
		else {
			readDatas = new byte[0];
		}
		
		return readDatas;
	}
	
	public synchronized void ioctrl(int iCmd, Object parameter) throws NotOpenedException, NotConnectedException, IoctlFailException {
		m_objPort.ioCtl(iCmd, parameter);
	}

	// requests the printer name (GS I 67) and collects the characters after '_' up to NUL
	protected String getDeviceName() {

		String strPrinterName = new String("");
		byte[] buffer = null;
		int iDeviceName = 0;
		final int SIZE = 3;
		int iBytesWritten = 0;
		long lTimeout;

		try {
			// This first read discards pending input; if it fails, the method returns an empty
			// name.
			buffer = read(1024, 0);
		}
		catch (Exception eCtrlEx) {
			return strPrinterName;
		}

		byte[] RequestData = new byte[]{(byte)0x1D, (byte)0x49, (byte)0x43};
		// Retries the 3-byte request for up to 500 ms, moving the offset by the bytes already
		// written; write errors are ignored.
		lTimeout = System.currentTimeMillis() + 500L;
		do {
			try {
				iBytesWritten += write(RequestData, iBytesWritten, 0);
			}
			catch (Exception eCtrlErr) { }
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignored) {}
		} while ((iBytesWritten < SIZE) && (System.currentTimeMillis() < lTimeout));

		if (iBytesWritten < SIZE) {
			return strPrinterName;
		}

		iDeviceName = 0;
		// Polls every 10 ms for up to 1 s until a NUL arrives, and a read error stops the polling.
		// Characters before the '_' are dropped, so the reply '_','T','M','-','X',NUL gives
		// "TM-X".
		lTimeout = System.currentTimeMillis() + 1000L;
		int iState = 0;
		for (int i=0; iDeviceName==0; ) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignored) {}

			try {
				buffer = read(1024, 0);
			}
			catch (Exception eCtrlErr) { break; }

			if (buffer.length > 0) {
				for (; i < buffer.length; i++) {
					switch (buffer[i]) {
						case (0x00):
							iDeviceName = 1;
							break;
						case (0x5F):
							iState = 1; break;
						default:
							if (iState == 1)
								strPrinterName = strPrinterName + String.valueOf((char)buffer[i]);
							break;
					}
				}
			}
			if (System.currentTimeMillis() >= lTimeout) {
				break;
			}
		}
		return strPrinterName;
	}

	// requests the printer ID (GS I 49)
	protected int getDeviceID() {

		int iID = -1;
		byte[] buffer = null;
		final int SIZE = 3;
		int iBytesWritten = 0;
		long lTimeout;

		try {
			buffer = read(1024, 0);
		}
		catch (Exception eCtrlEx) {
			return iID;
		}

		byte[] RequestData = new byte[]{(byte)0x1D, (byte)0x49, (byte)0x31};
		lTimeout = System.currentTimeMillis() + 500L;
		do {
			try {
				iBytesWritten += write(RequestData, iBytesWritten, 0);
			}
			catch (Exception eCtrlErr) { }
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignored) {}
		} while ((iBytesWritten < SIZE) && (System.currentTimeMillis() < lTimeout));

		if (iBytesWritten < SIZE) {
			return iID;
		}

		// Waits up to 1 s for the first non-empty read. Only a single-byte reply is taken as the
		// ID; anything else leaves -1.
		lTimeout = System.currentTimeMillis() + 1000L;
		byte[] data= new byte[0];
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignored) {}

			try {
				data = read(16, 0);
			}
			catch (Exception eCtrlErr) { break; }

			if (data.length > 0) {
				break;
			}
			if (System.currentTimeMillis() >= lTimeout) {
				break;
			}
		}while(true);
		// IDのみが返ってくるはず
		if ((data != null) && (data.length == 1)) {
			// The byte is sign-extended, so values 0x80..0xFF become negative.
			iID = (int)data[0];
		}
		return iID;
	}

	/**
	 * The GET_ID ioctl fills the one-element array; any failure returns an empty string.
	 */
	protected String getSerialNumber() {
		String[] strSerialNumber = new String[1];
		strSerialNumber[0] = new String("");
		
		try {
			ioctrl(USBTM_GET_ID, strSerialNumber);
		} catch (Exception e) {}
		
		return strSerialNumber[0];
	}
	
	/**
	 * Target 0 is the printer and 1 is the DM. Returns 0 when the DM is absent or the ioctl fails,
	 * 2 when bit 0x0001 is clear, and 1 when it is set.
	 */
	public int getStatus(int iTargetStatus) {
		int iStatus = 0;
		short sStatus = 0;
		
		if (iTargetStatus == 1) {
			if (! m_bConnectedDM)
				return 0;
		}

		try {
			sStatus = (short)(getStatusData(iTargetStatus));
			if ((sStatus & USBTM_DM_CONNECTION) == 0x0000)
				iStatus = 2;
			else
				iStatus = 1;
		} catch (Exception e) {
			iStatus = 0;
		}

		return iStatus;
	}
		
	/**
	 * Returns true when bit 0x0002 of the status is clear, matching USBTM_FLOW_MODE_ON being 0.
	 */
	public boolean getFlowControl(int iTarget) throws NotOpenedException, NotConnectedException, IoctlFailException {
		short sStatus = 0;
		boolean bFlowControl = true;

		sStatus = (short)(getStatusData(iTarget));
		if ((sStatus & USBTM_FLOW_CONTROL) == 0x0000)
			bFlowControl = true;
		else
			bFlowControl = false;
		
		return bFlowControl;
	}

	/**
	 * Any target other than 0 reads the DM status.
	 */
	protected int getStatusData(int iTarget) throws NotOpenedException, NotConnectedException, IoctlFailException {
		int iStatus = 0;
		int iCmd = 0;
		int[] iStatusBuff = null;

		if (iTarget == 0) 	iCmd = USBTM_GET_TM_STATUS;
		else 						iCmd = USBTM_GET_DM_STATUS;

		iStatusBuff = new int[1];
		iStatusBuff[0] = 0;
		ioctrl(iCmd, iStatusBuff);
		iStatus = iStatusBuff[0];
		
		return iStatus;
	}

	/**
	 * iTarget must be 0 or 1 to index m_bFlow, and nothing is sent when the cache already matches.
	 * Enabling writes the mode and reads it back, retrying about every 10 ms for up to 4 s.
	 * Disabling is written once and taken as done. On failure it throws and the cache stays
	 * unchanged.
	 */
	public synchronized void setFlowControl(int iTarget, boolean bFlowControl) throws NotOpenedException, NotConnectedException, IoctlFailException, Exception {
		int iCmd = 0;
		int[] iFlowBuff = null;
		int iFlowData = 0;
		long lTimeBefore = 0;
		long lTimeAfter = 0;
		boolean bAfterFlow = true;

		
		if (m_bFlow[iTarget] == bFlowControl)
			return;

		if (iTarget == 0) 	iCmd = USBTM_SET_TM_STATUS;
		else 						iCmd = USBTM_SET_DM_STATUS;
		
		iFlowBuff = new int[1];
		iFlowBuff[0] = 0;
		
		if (bFlowControl)
		{
			iFlowData = USBTM_FLOW_MODE_ON;
		}
		else
		{
			iFlowData = USBTM_FLOW_MODE_OFF;
		}
		iFlowBuff[0] = iFlowData;
		
		lTimeBefore = System.currentTimeMillis();
		bAfterFlow = bFlowControl;
		do{
			ioctrl(iCmd, iFlowBuff);
			if (bFlowControl == true)
			{
				bAfterFlow = getFlowControl(iTarget);
				if (bAfterFlow == false)
				{
					try
					{
						Thread.sleep(10);
					}
					catch(Exception eCtrlEx) {}
				}
			}
			else
			{
				bAfterFlow = false;
			}
			lTimeAfter = System.currentTimeMillis();
		} while((lTimeAfter - lTimeBefore < 4000) && (bFlowControl != bAfterFlow));
		
		
		
		if (bFlowControl != bAfterFlow) {
			throw new IoctlFailException("Change flow control failed.");
		}
		
		m_bFlow[iTarget] = bFlowControl;
	}
	
	/**
	 * Issues a fresh UIB ioctl rather than reading m_iUIBConfig, and returns true when bit 0x0002
	 * is set.
	 */
	public boolean checkFlowControl() throws NotOpenedException, NotConnectedException, IoctlFailException {
		int iStatus = checkUIBStatus();
		
		if ((iStatus & USBTM_FLOW_MODE_OFF) != 0x0000)
			return true;
		else
			return false;
	}

	/**
	 * The read thread is stopped (given 5000 ms) and dropped before the reset; it is not restarted
	 * here, though portOpen() and portConnect() create a new one when it is null.
	 */
	public void hardwareReset() throws NotOpenedException, NotConnectedException, IoctlFailException, Exception {
		int[] iReset = new int[1];
		iReset[0] = 0x00;
		
		if (m_objReadThread != null) {
			((EpsonJposThread)m_objReadThread).stopThread(5000L);
		}
		m_objReadThread = null;

		ioctrl(USBTM_HARD_RESET, iReset);
	}

	/**
	 * The DM counts as connected when bit 0x0001 of the UIB configuration is set.
	 */
	protected boolean checkConnectedDM() throws NotOpenedException, NotConnectedException, IoctlFailException {
		int iStatus = checkUIBStatus();
		
		if ((iStatus & USBTM_DM_CONNECTION) != 0x0000)
			return true;
		else
			return false;
	}

	protected int checkUIBStatus() throws NotOpenedException, NotConnectedException, IoctlFailException {
		int[] iStatus = new int[1];
				
 		iStatus[0] = 0x00;
		ioctrl(USBTM_GET_UB_CONFIG, iStatus);

		return iStatus[0];
	}
	
	protected int getUIBConfig() {
		return m_iUIBConfig;
	}

	public void setTimeout(int iTimeout) throws NotOpenedException, NotConnectedException, IoctlFailException {
		ioctrl(USBTM_SET_TIMEOUT, new Integer(iTimeout));
	}
	
	/**
	 * The cache changes only after the ioctl succeeds, so a failed switch is tried again on the
	 * next call.
	 */
	protected synchronized void setWriteEndPoint(int iEndpt) throws NotOpenedException, NotConnectedException, IoctlFailException {
		if (m_iWriteEndPoint == iEndpt)
			return;
		
		Integer objEndPonint = new Integer(iEndpt);
		ioctrl(USBTM_SET_WRITE_ENDPT, objEndPonint);
		m_iWriteEndPoint = iEndpt;
	}
	
	protected synchronized void setReadEndPoint(int iEndpt) throws NotOpenedException, NotConnectedException, IoctlFailException {
		if (m_iReadEndPoint == iEndpt)
			return;
		
		Integer objEndPonint = new Integer(iEndpt);
		ioctrl(USBTM_SET_READ_ENDPT, objEndPonint);
		m_iReadEndPoint = iEndpt;
	}
	
	/**
	 * Does nothing without a read thread; passing true drains stale input and wakes the thread.
	 */
	public void readThreadEnable(boolean iFlag){
		if(m_objReadThread == null){
			return;
		}
		
		m_objReadThread.setPowerOn(iFlag);
	}
}
