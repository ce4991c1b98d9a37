package javax.comm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 * A parallel port written through its device file (e.g. /dev/lp0). The kernel driver buffers
 * and hands on the data, so after each write the buffer event follows on the writing thread;
 * the line status (busy, paper out, error) is not read and reports ready.
 */
public class ParallelPort extends CommPort
{
	public static final int LPT_MODE_SPP = 1;

	private static final int BUFFER_SIZE = 512;

	private FileOutputStream m_objFile = null;
	private OutputStream m_objOutstream = null;
	private volatile ParallelPortEventListener m_listener = null;
	private volatile boolean m_bBuffer = false;

	ParallelPort(String strName) throws PortInUseException
	{
		name = strName;
		try {
			m_objFile = new FileOutputStream(strName);
		} catch (IOException e) {
			throw new PortInUseException(strName);
		}
		m_objOutstream = new OutputStream() {
			public void write(int b) throws IOException
			{
				write(new byte[] { (byte)b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException
			{
				m_objFile.write(b, off, len);
				m_objFile.flush();
				ParallelPortEventListener listener = m_listener;
				if (listener != null && m_bBuffer) {
					listener.parallelEvent(new ParallelPortEvent(ParallelPort.this, ParallelPortEvent.PAR_EV_BUFFER));
				}
			}
		};
	}

	public InputStream getInputStream() throws IOException
	{
		return null;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return m_objOutstream;
	}

	public void enableReceiveTimeout(int iTimeout) throws UnsupportedCommOperationException
	{
		throw new UnsupportedCommOperationException("output only");
	}

	/**
	 * No free space is reported, so LptComm writes in blocks of its own size.
	 */
	public int getOutputBufferSize()
	{
		return BUFFER_SIZE;
	}

	public int getOutputBufferFree()
	{
		return 0;
	}

	public void close()
	{
		m_listener = null;
		try {
			m_objFile.close();
		} catch (IOException e) {
		}
	}

	public int setMode(int iMode) throws UnsupportedCommOperationException
	{
		if (iMode != LPT_MODE_SPP) {
			throw new UnsupportedCommOperationException("mode " + iMode);
		}
		return iMode;
	}

	public synchronized void addEventListener(ParallelPortEventListener listener) throws TooManyListenersException
	{
		if (m_listener != null) {
			throw new TooManyListenersException();
		}
		m_listener = listener;
	}

	public void removeEventListener()
	{
		m_listener = null;
	}

	public void notifyOnBuffer(boolean bEnable)
	{
		m_bBuffer = bEnable;
	}

	public void notifyOnError(boolean bEnable)
	{
	}

	public boolean isPrinterBusy()
	{
		return false;
	}

	public boolean isPaperOut()
	{
		return false;
	}

	public boolean isPrinterError()
	{
		return false;
	}
}
