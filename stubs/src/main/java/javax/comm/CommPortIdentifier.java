package javax.comm;

import java.io.File;

/**
 * Stand-in for the javax.comm API, which no registry serves: only the classes and members the
 * serial and parallel port classes call. A port is named by its device path (/dev/ttyS0,
 * /dev/ttyUSB0, a pty such as /dev/pts/3 or a link to one, /dev/lp0). Serial ports do their I/O
 * through com.fazecast.jSerialComm; /dev/lp* and /dev/usb/lp* are opened as parallel ports.
 */
public class CommPortIdentifier
{
	private String m_strName;

	private CommPortIdentifier(String strName)
	{
		m_strName = strName;
	}

	public static CommPortIdentifier getPortIdentifier(String strName) throws NoSuchPortException
	{
		if (strName == null || !new File(strName).exists()) {
			throw new NoSuchPortException(strName);
		}
		return new CommPortIdentifier(strName);
	}

	public String getName()
	{
		return m_strName;
	}

	/**
	 * @param strAppName owner name (not used)
	 * @param iTimeout wait for the port (not used)
	 */
	public CommPort open(String strAppName, int iTimeout) throws PortInUseException
	{
		String strFile = new File(m_strName).getName();
		if (strFile.startsWith("lp")) {
			return new ParallelPort(m_strName);
		}
		return new SerialPort(m_strName);
	}
}
