package jp.co.calvanor.jposcommon.driver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * STAND-IN for the binding of the USB printer kernel driver: access to a printer device file
 * (/dev/usb/usbtm&lt;N&gt;). Data goes through the device file; the driver's ioctls cannot be
 * issued from Java, so ioCtl fails with IoctlFailException.
 */
public class PrinterDriver
{
	private RandomAccessFile m_objFile = null;
	private String m_strPath = null;

	public PrinterDriver()
	{
	}

	/**
	 * @param strPath device file
	 * @throws NotConnectedException no device at the path
	 * @throws BusyException the device file exists but cannot be opened
	 */
	public synchronized void open(String strPath) throws NotConnectedException, BusyException
	{
		if (!new java.io.File(strPath).exists()) {
			throw new NotConnectedException(strPath);
		}
		try {
			m_objFile = new RandomAccessFile(strPath, "rw");
			m_strPath = strPath;
		} catch (FileNotFoundException e) {
			throw new BusyException(strPath + ": " + e.getMessage());
		}
	}

	public synchronized void close() throws GeneralIOException
	{
		RandomAccessFile objFile = m_objFile;
		m_objFile = null;
		if (objFile != null) {
			try {
				objFile.close();
			} catch (IOException e) {
				throw new GeneralIOException(e.getMessage());
			}
		}
	}

	public int write(byte[] data) throws NotOpenedException, NotConnectedException, GeneralIOException
	{
		RandomAccessFile objFile = getFile();
		try {
			objFile.write(data);
		} catch (IOException e) {
			throw new GeneralIOException(m_strPath + ": " + e.getMessage());
		}
		return data.length;
	}

	/**
	 * @return the bytes read, empty when there is nothing
	 */
	public byte[] read(int iMax) throws NotOpenedException, NotConnectedException, GeneralIOException
	{
		RandomAccessFile objFile = getFile();
		byte[] buf = new byte[iMax];
		int iLen;
		try {
			iLen = objFile.read(buf);
		} catch (IOException e) {
			throw new GeneralIOException(m_strPath + ": " + e.getMessage());
		}
		if (iLen <= 0) {
			return new byte[0];
		}
		byte[] ret = new byte[iLen];
		System.arraycopy(buf, 0, ret, 0, iLen);
		return ret;
	}

	public void ioCtl(int iCmd, Object param) throws NotOpenedException, NotConnectedException, IoctlFailException
	{
		getFile();
		throw new IoctlFailException("ioctl 0x" + Integer.toHexString(iCmd) + " not available from Java");
	}

	private synchronized RandomAccessFile getFile() throws NotOpenedException
	{
		if (m_objFile == null) {
			throw new NotOpenedException("not opened");
		}
		return m_objFile;
	}
}
