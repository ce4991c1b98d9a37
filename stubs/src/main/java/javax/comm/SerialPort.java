/*
 * Wraps a jSerialComm port that is opened in the constructor and maps the javax.comm calls onto
 * it. A daemon thread, started by addEventListener and stopped by removeEventListener or close,
 * polls every 10 ms for line changes and data, while jSerialComm's error callbacks only queue FE,
 * PE or OE codes for that thread to deliver.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.fazecast.jSerialComm.SerialPortDataListener;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 * A serial port opened through com.fazecast.jSerialComm. Its events go to the listener on the
 * port's own event thread: data available and DSR/CTS/CD changes found by polling every 10 ms,
 * overrun, parity and framing errors as jSerialComm reports them.
 */
public class SerialPort extends CommPort
{
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	private static final int ERROR_EVENTS = com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FRAMING_ERROR
			| com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_PARITY_ERROR
			| com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FIRMWARE_OVERRUN_ERROR
			| com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_SOFTWARE_OVERRUN_ERROR;

	private com.fazecast.jSerialComm.SerialPort m_port;
	private volatile SerialPortEventListener m_listener = null;
	private Thread m_eventThread = null;
	private final ConcurrentLinkedQueue<Integer> m_errorQueue = new ConcurrentLinkedQueue<Integer>();
	private volatile boolean m_bData, m_bOverrun, m_bParity, m_bFraming, m_bDSR, m_bCTS, m_bCD;

	SerialPort(String strName) throws PortInUseException
	{
		name = strName;
		m_port = com.fazecast.jSerialComm.SerialPort.getCommPort(strName);
		if (!m_port.openPort()) {
			throw new PortInUseException(strName + " (error " + m_port.getLastErrorCode() + ")");
		}
	}

	public InputStream getInputStream() throws IOException
	{
		return m_port.getInputStreamWithSuppressedTimeoutExceptions();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return m_port.getOutputStream();
	}

	public void enableReceiveTimeout(int iTimeout) throws UnsupportedCommOperationException
	{
		if (!m_port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, iTimeout, 0)) {
			throw new UnsupportedCommOperationException("receive timeout");
		}
	}

	public int getOutputBufferSize()
	{
		return m_port.getDeviceWriteBufferSize();
	}

	public void close()
	{
		removeEventListener();
		m_port.closePort();
	}

	public void setFlowControlMode(int iFlowControl) throws UnsupportedCommOperationException
	{
		int iFlow = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
		if ((iFlowControl & FLOWCONTROL_RTSCTS_IN) != 0) {
			iFlow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED;
		}
		if ((iFlowControl & FLOWCONTROL_RTSCTS_OUT) != 0) {
			iFlow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;
		}
		if ((iFlowControl & FLOWCONTROL_XONXOFF_IN) != 0) {
			iFlow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED;
		}
		if ((iFlowControl & FLOWCONTROL_XONXOFF_OUT) != 0) {
			iFlow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;
		}
		if (!m_port.setFlowControl(iFlow)) {
			throw new UnsupportedCommOperationException("flow control " + iFlowControl);
		}
	}

	/**
	 * @param iStopBits 1, 2 or 3 (1.5) as in javax.comm
	 * @param iParity 0 none, 1 odd, 2 even, 3 mark, 4 space (the same codes in jSerialComm)
	 */
	public void setSerialPortParams(int iBaudRate, int iDataBits, int iStopBits, int iParity)
			throws UnsupportedCommOperationException
	{
		int iStop = (iStopBits == 2) ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS
				: (iStopBits == 3) ? com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS
				: com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
		if (iDataBits < 5 || iDataBits > 8 || iParity < 0 || iParity > 4
				|| !m_port.setComPortParameters(iBaudRate, iDataBits, iStop, iParity)) {
			throw new UnsupportedCommOperationException("serial port params");
		}
	}

	public void setDTR(boolean bValue)
	{
		if (bValue) {
			m_port.setDTR();
		} else {
			m_port.clearDTR();
		}
	}

	public void setRTS(boolean bValue)
	{
		if (bValue) {
			m_port.setRTS();
		} else {
			m_port.clearRTS();
		}
	}

	public boolean isDSR()
	{
		return m_port.getDSR();
	}

	public boolean isCTS()
	{
		return m_port.getCTS();
	}

	public boolean isCD()
	{
		return m_port.getDCD();
	}

	public synchronized void addEventListener(SerialPortEventListener listener) throws TooManyListenersException
	{
		if (m_listener != null) {
			throw new TooManyListenersException();
		}
		m_listener = listener;
		m_port.addDataListener(new SerialPortDataListener() {
			public int getListeningEvents()
			{
				return ERROR_EVENTS;
			}

			public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event)
			{
				int iType = event.getEventType();
				if ((iType & com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FRAMING_ERROR) != 0) {
					m_errorQueue.add(SerialPortEvent.FE);
				}
				if ((iType & com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_PARITY_ERROR) != 0) {
					m_errorQueue.add(SerialPortEvent.PE);
				}
				if ((iType & (ERROR_EVENTS & ~(com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FRAMING_ERROR
						| com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_PARITY_ERROR))) != 0) {
					m_errorQueue.add(SerialPortEvent.OE);
				}
			}
		});
		m_eventThread = new Thread(this::dispatchEvents, "SerialPortEvent " + name);
		m_eventThread.setDaemon(true);
		m_eventThread.start();
	}

	public void removeEventListener()
	{
		Thread objThread;
		synchronized (this) {
			objThread = m_eventThread;
			m_eventThread = null;
			m_listener = null;
		}
		if (objThread != null) {
			m_port.removeDataListener();
			if (objThread != Thread.currentThread()) {
				try {
					objThread.join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public void notifyOnDataAvailable(boolean bEnable)
	{
		m_bData = bEnable;
	}

	public void notifyOnOverrunError(boolean bEnable)
	{
		m_bOverrun = bEnable;
	}

	public void notifyOnParityError(boolean bEnable)
	{
		m_bParity = bEnable;
	}

	public void notifyOnFramingError(boolean bEnable)
	{
		m_bFraming = bEnable;
	}

	public void notifyOnDSR(boolean bEnable)
	{
		m_bDSR = bEnable;
	}

	public void notifyOnCTS(boolean bEnable)
	{
		m_bCTS = bEnable;
	}

	public void notifyOnCarrierDetect(boolean bEnable)
	{
		m_bCD = bEnable;
	}

	/**
	 * The event thread: delivers every event to the listener, one at a time.
	 */
	private void dispatchEvents()
	{
		// DSR, CTS and CD are sampled when the thread starts, so earlier changes are never
		// reported, and RI, BI and OUTPUT_BUFFER_EMPTY are never raised, unlike javax.comm.
		boolean bDSR = isDSR(), bCTS = isCTS(), bCD = isCD();
		while (m_eventThread == Thread.currentThread()) {
			SerialPortEventListener listener = m_listener;
			if (listener == null) {
				break;
			}
			Integer iError;
			while ((iError = m_errorQueue.poll()) != null) {
				if ((iError == SerialPortEvent.FE && m_bFraming) || (iError == SerialPortEvent.PE && m_bParity)
						|| (iError == SerialPortEvent.OE && m_bOverrun)) {
					listener.serialEvent(new SerialPortEvent(this, iError, false, true));
				}
			}
			boolean b = isDSR();
			if (b != bDSR) {
				if (m_bDSR) {
					listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DSR, bDSR, b));
				}
				bDSR = b;
			}
			b = isCTS();
			if (b != bCTS) {
				if (m_bCTS) {
					listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.CTS, bCTS, b));
				}
				bCTS = b;
			}
			b = isCD();
			if (b != bCD) {
				if (m_bCD) {
					listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.CD, bCD, b));
				}
				bCD = b;
			}
			// Unlike javax.comm, which fires DATA_AVAILABLE once when new data arrive, this fires
			// it on every poll while unread bytes remain.
			if (m_bData && m_port.bytesAvailable() > 0) {
				listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE, false, true));
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
