package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * STAND-IN DEVICE, not part of the library: a plain stand-in for a receipt printer (ESC/POS public
 * command set) behind the Ethernet interface of EnetDevice, so that the POSPrinter services run on
 * this machine without the hardware.
 *
 * It splits what it receives into text and commands and writes both to its log (getLog, awaitLog;
 * with setEcho also to a stream): text as it is, a line feed as a new line, each command it
 * recognises as "[ESC E 1]" (name, then the parameter bytes in decimal; a long one as
 * "[GS ( k <25 bytes>]"). It answers what the printer answers:
 * GS a (the status frame, ASB, and again whenever the state changes while ASB is on),
 * GS I (the ID bytes and the ID strings), GS r (paper and drawer sensor), GS ( H (the process ID,
 * after everything before it is printed), DLE EOT (real-time status), DLE DC4 8 (clear buffer),
 * GS ( E (user setting mode, memory switches).
 *
 * Its state (cover, paper, drawer, power) can be changed while it runs (setCover, setPaper, setDrawer,
 * setPower); power off stops every answer, also the interface's status datagrams. Subclasses
 * (other device stand-ins sharing the printer) override command() to recognise more and answer
 * with reply(), and getASB() to add status bits.
 *
 * Manual run: java -cp target/classes standin.PrinterDevice [model [tcp-port udp-port]]  (default T88II on
 * 9100 and 3289, the ports of the shipped jpos.xml; prints the ports, echoes the log).
 */
public class PrinterDevice extends EnetDevice
{
	protected volatile boolean m_bCoverOpen = false;
	protected volatile boolean m_bPaperNearEnd = false;
	protected volatile boolean m_bPaperEmpty = false;
	protected volatile boolean m_bDrawerOpen = false;
	protected volatile boolean m_bPowerOff = false;
	protected volatile boolean m_bASBEnabled = false;

	/** GS I 1, 2, 3: model ID, type ID (bit 1 autocutter), ROM version. */
	protected int m_iModelID;
	protected int m_iTypeID;
	protected int m_iRomVersion;
	/** GS I 'C': model name. */
	protected String m_strModel;

	private final StringBuilder m_log = new StringBuilder();
	private final ByteArrayOutputStream m_pending = new ByteArrayOutputStream();
	private volatile PrintStream m_echo = null;

	/**
	 * A receipt printer of the given model name with model ID 0x20, type ID 0x02 (autocutter) and
	 * ROM version 0x2A.
	 */
	public PrinterDevice( String strModel ) throws IOException
	{
		this(strModel, 0x20, 0x02, 0x2A);
	}

	public PrinterDevice( String strModel, int iModelID, int iTypeID, int iRomVersion ) throws IOException
	{
		this(strModel, iModelID, iTypeID, iRomVersion, 0, 0);
	}

	/** The same on the given TCP and UDP ports (0: an ephemeral one). */
	public PrinterDevice( String strModel, int iModelID, int iTypeID, int iRomVersion, int iTcpPort, int iUdpPort ) throws IOException
	{
		super(iTcpPort, iUdpPort);
		m_strModel = strModel;
		m_iModelID = iModelID;
		m_iTypeID = iTypeID;
		m_iRomVersion = iRomVersion;
		m_iASB = getASB();
	}

	/** Everything printed so far: text and the recognised commands. */
	public String getLog()
	{
		synchronized (m_log) {
			return m_log.toString();
		}
	}

	/** Waits until the log contains strPart, at most lTimeout ms; returns the log. */
	public String awaitLog( String strPart, long lTimeout ) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + lTimeout;
		synchronized (m_log) {
			while (m_log.indexOf(strPart) < 0) {
				long lWait = lEnd - System.currentTimeMillis();
				if (lWait <= 0) {
					break;
				}
				m_log.wait(lWait);
			}
			return m_log.toString();
		}
	}

	/** Echoes the log to a stream as well (null: off). */
	public void setEcho( PrintStream objEcho )
	{
		m_echo = objEcho;
	}

	public void setCover( boolean bOpen ) throws IOException
	{
		m_bCoverOpen = bOpen;
		stateChanged();
	}

	public void setPaper( boolean bNearEnd, boolean bEmpty ) throws IOException
	{
		m_bPaperNearEnd = bNearEnd;
		m_bPaperEmpty = bEmpty;
		stateChanged();
	}

	public void setDrawer( boolean bOpen ) throws IOException
	{
		m_bDrawerOpen = bOpen;
		stateChanged();
	}

	public void setPower( boolean bOn ) throws IOException
	{
		m_bPowerOff = !bOn;
		stateChanged();
	}

	/**
	 * The 4-byte status frame as an int (byte 1 in the top byte): byte 1 bit 4 always, bit 2 drawer,
	 * bit 3 offline, bit 5 cover open; byte 3 bits 0-1 paper near end, bits 2-3 paper end.
	 */
	protected int getASB()
	{
		int iASB = 0x10000000;
		if (m_bDrawerOpen) {
			iASB |= 0x04000000;
		}
		if (m_bCoverOpen || m_bPaperEmpty) {
			iASB |= 0x08000000;
		}
		if (m_bCoverOpen) {
			iASB |= 0x20000000;
		}
		if (m_bPaperNearEnd) {
			iASB |= 0x0300;
		}
		if (m_bPaperEmpty) {
			iASB |= 0x0C00;
		}
		return iASB;
	}

	/** Sends the status frame when ASB is on, and keeps the interface's copy current. */
	protected void stateChanged() throws IOException
	{
		m_iASB = getASB();
		m_bOffline = ((m_iASB & 0x08000000) != 0);
		if (m_bASBEnabled) {
			int iASB = m_iASB;
			reply(new byte[] { (byte)(iASB >> 24), (byte)(iASB >> 16), (byte)(iASB >> 8), (byte)iASB });
		}
	}

	/** Sends an answer unless the power is off. */
	protected void reply( byte[] data ) throws IOException
	{
		if (!m_bPowerOff) {
			send(data);
		}
	}

	protected byte[] answer( int iTarget, boolean bQuery, int iFunction, byte[] request )
	{
		return m_bPowerOff ? null : super.answer(iTarget, bQuery, iFunction, request);
	}

	protected void received( byte[] data ) throws IOException
	{
		if (m_bPowerOff) {
			return;
		}
		byte[] buf;
		synchronized (m_pending) {
			m_pending.write(data, 0, data.length);
			buf = m_pending.toByteArray();
			m_pending.reset();
		}
		int iPos = 0;
		StringBuilder sbText = new StringBuilder();
		while (iPos < buf.length) {
			int b = buf[iPos] & 0xff;
			if (b >= 0x20 || b == 0x0a) {
				sbText.append(b == 0x0a ? '\n' : (char)b);
				iPos++;
				continue;
			}
			int iLen = commandLength(buf, iPos);
			if (iLen < 0) {
				break;			// incomplete: wait for the rest
			}
			if (sbText.length() != 0) {
				log(sbText.toString());
				sbText.setLength(0);
			}
			byte[] cmd = new byte[iLen];
			System.arraycopy(buf, iPos, cmd, 0, iLen);
			iPos += iLen;
			log(format(cmd));
			command(cmd);
		}
		if (sbText.length() != 0) {
			log(sbText.toString());
		}
		if (iPos < buf.length) {
			synchronized (m_pending) {
				m_pending.write(buf, iPos, buf.length - iPos);
			}
		}
	}

	/**
	 * Answers a recognised command. Subclasses override it, answer their own commands and call
	 * super for the rest.
	 * @param cmd the whole command
	 */
	protected void command( byte[] cmd ) throws IOException
	{
		int c0 = cmd[0] & 0xff;
		int c1 = (cmd.length > 1) ? (cmd[1] & 0xff) : -1;
		int c2 = (cmd.length > 2) ? (cmd[2] & 0xff) : -1;
		if (c0 == 0x1d && c1 == 'a') {
			m_bASBEnabled = (c2 != 0);
			if (m_bASBEnabled) {
				stateChanged();
			}
		} else if (c0 == 0x1d && c1 == 'I') {
			switch (c2) {
			case 1:
				reply(new byte[] { (byte)m_iModelID });
				break;
			case 2:
				reply(new byte[] { (byte)m_iTypeID });
				break;
			case 3:
				reply(new byte[] { (byte)m_iRomVersion });
				break;
			case 'A':
				replyString("1.00 STAND-IN");
				break;
			case 'B':
				replyString("STAND-IN");
				break;
			case 'C':
				replyString(m_strModel);
				break;
			case 'D':
				replyString("SI0000001");
				break;
			case 'E':
				replyString("KANJI JAPANESE");
				break;
			default:
				break;
			}
		} else if (c0 == 0x1d && c1 == 'r') {
			if (c2 == 1 || c2 == 49) {
				reply(new byte[] { (byte)((m_bPaperNearEnd ? 0x03 : 0) | (m_bPaperEmpty ? 0x0c : 0)) });
			} else if (c2 == 2 || c2 == 50) {
				reply(new byte[] { (byte)(m_bDrawerOpen ? 0x01 : 0) });
			}
		} else if (c0 == 0x1d && c1 == '(' && cmd.length >= 7 && c2 == 'H' && cmd[5] == 0x30 && cmd[6] == 0x30) {
			// process ID: 37 22 d1..d4 00
			byte[] id = new byte[7];
			id[0] = 0x37;
			id[1] = 0x22;
			System.arraycopy(cmd, 7, id, 2, Math.min(4, cmd.length - 7));
			reply(id);
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'E' && cmd.length >= 6) {
			if (cmd[5] == 1) {
				reply(new byte[] { 0x37, 0x20, 0x00 });
			} else if (cmd[5] == 4) {
				reply(new byte[] { 0x37, 0x21, '0', '0', '0', '0', '0', '0', '0', '0', 0x00 });
			}
		} else if (c0 == 0x10 && c1 == 0x04) {
			reply(new byte[] { (byte)realtimeStatus(c2) });
		} else if (c0 == 0x10 && c1 == 0x14 && c2 == 8) {
			reply(new byte[] { 0x37, 0x25, 0x00 });
		}
	}

	/** DLE EOT n: 1 printer, 2 offline cause, 3 error cause, 4 paper sensor. */
	protected int realtimeStatus( int n )
	{
		int iStatus = 0x12;
		switch (n) {
		case 1:
			iStatus |= (m_bDrawerOpen ? 0x04 : 0) | ((m_bCoverOpen || m_bPaperEmpty) ? 0x08 : 0);
			break;
		case 2:
			iStatus |= (m_bCoverOpen ? 0x04 : 0) | (m_bPaperEmpty ? 0x20 : 0);
			break;
		case 4:
			iStatus |= (m_bPaperNearEnd ? 0x0c : 0) | (m_bPaperEmpty ? 0x60 : 0);
			break;
		default:
			break;
		}
		return iStatus;
	}

	protected void replyString( String str ) throws IOException
	{
		byte[] text = str.getBytes("ISO-8859-1");
		byte[] frame = new byte[text.length + 2];
		frame[0] = 0x5f;
		System.arraycopy(text, 0, frame, 1, text.length);
		reply(frame);
	}

	/**
	 * The length of the control byte's command at iPos: -1 when it is not complete yet, 1 for a
	 * control byte without parameters.
	 */
	protected int commandLength( byte[] buf, int iPos )
	{
		int iRest = buf.length - iPos;
		int c0 = buf[iPos] & 0xff;
		if (c0 != 0x10 && c0 != 0x1b && c0 != 0x1c && c0 != 0x1d) {
			return 1;
		}
		if (iRest < 2) {
			return -1;
		}
		int c1 = buf[iPos + 1] & 0xff;
		int iLen;
		if (c0 == 0x10) {
			if (c1 == 0x14) {
				if (iRest < 3) {
					return -1;
				}
				int fn = buf[iPos + 2] & 0xff;
				iLen = (fn == 8) ? 10 : (fn == 7) ? 4 : 5;
			} else {
				iLen = (c1 == 0x04 || c1 == 0x05) ? 3 : 2;
			}
		} else if ((c0 == 0x1d || c0 == 0x1c) && c1 == '(') {
			if (iRest < 5) {
				return -1;
			}
			iLen = 5 + (buf[iPos + 3] & 0xff) + (buf[iPos + 4] & 0xff) * 256;
		} else if (c0 == 0x1d && c1 == '8') {
			if (iRest < 7) {
				return -1;
			}
			iLen = 7 + (buf[iPos + 3] & 0xff) + (buf[iPos + 4] & 0xff) * 0x100 + (buf[iPos + 5] & 0xff) * 0x10000;
		} else if (c0 == 0x1d && c1 == 'v') {
			if (iRest < 8) {
				return -1;
			}
			iLen = 8 + ((buf[iPos + 4] & 0xff) + (buf[iPos + 5] & 0xff) * 256) * ((buf[iPos + 6] & 0xff) + (buf[iPos + 7] & 0xff) * 256);
		} else if (c0 == 0x1d && c1 == '*') {
			if (iRest < 4) {
				return -1;
			}
			iLen = 4 + (buf[iPos + 2] & 0xff) * (buf[iPos + 3] & 0xff) * 8;
		} else if (c0 == 0x1d && c1 == 'k') {
			if (iRest < 3) {
				return -1;
			}
			int m = buf[iPos + 2] & 0xff;
			if (m >= 65) {
				if (iRest < 4) {
					return -1;
				}
				iLen = 4 + (buf[iPos + 3] & 0xff);
			} else {
				iLen = -1;
				for (int i = iPos + 3; i < buf.length; i++) {
					if (buf[i] == 0) {
						iLen = i - iPos + 1;
						break;
					}
				}
				if (iLen < 0) {
					return -1;
				}
			}
		} else if (c0 == 0x1d && c1 == 'V') {
			if (iRest < 3) {
				return -1;
			}
			iLen = ((buf[iPos + 2] & 0xff) >= 65) ? 4 : 3;
		} else if (c0 == 0x1b && c1 == '*') {
			if (iRest < 5) {
				return -1;
			}
			int n = (buf[iPos + 3] & 0xff) + (buf[iPos + 4] & 0xff) * 256;
			iLen = 5 + (((buf[iPos + 2] & 0xff) <= 1) ? n : 3 * n);
		} else if (c0 == 0x1b) {
			switch (c1) {
			case '@': case '2': case 'L': case 'S': case 'i': case 'm': case 0x0c:
				iLen = 2;
				break;
			case 'c':
				iLen = 4;
				break;
			case 'p':
				iLen = 5;
				break;
			case 'W':
				iLen = 10;
				break;
			case '$': case '\\':
				iLen = 4;
				break;
			default:
				iLen = 3;
				break;
			}
		} else if (c0 == 0x1c) {
			iLen = (c1 == 'p' || c1 == 'S') ? 4 : (c1 == '&' || c1 == '.') ? 2 : 3;
		} else {
			switch (c1) {
			case 'L': case 'P': case 'W': case '$': case '\\':
				iLen = 4;
				break;
			default:
				iLen = 3;
				break;
			}
		}
		return (iLen <= iRest) ? iLen : -1;
	}

	/** "[ESC E 1]": the command's name, then its parameter bytes (a long one as their count). */
	protected String format( byte[] cmd )
	{
		int c0 = cmd[0] & 0xff;
		String strName;
		switch (c0) {
		case 0x10: strName = "DLE"; break;
		case 0x1b: strName = "ESC"; break;
		case 0x1c: strName = "FS"; break;
		case 0x1d: strName = "GS"; break;
		case 0x0c: return "[FF]\n";
		case 0x18: return "[CAN]";
		default: return String.format("[%02X]", c0);
		}
		StringBuilder sb = new StringBuilder("[").append(strName);
		int iStart = 1;
		while (iStart < cmd.length && iStart < 3 && (cmd[iStart] & 0xff) > 0x20 && (cmd[iStart] & 0xff) < 0x7f
				&& (iStart == 1 || cmd[1] == '(')) {
			sb.append(' ').append((char)cmd[iStart]);
			iStart++;
		}
		if (cmd.length - iStart > 16) {
			sb.append(" <").append(cmd.length - iStart).append(" bytes>");
		} else {
			for (int i = iStart; i < cmd.length; i++) {
				sb.append(' ').append(cmd[i] & 0xff);
			}
		}
		return sb.append(']').toString();
	}

	protected void log( String str )
	{
		synchronized (m_log) {
			m_log.append(str);
			m_log.notifyAll();
		}
		PrintStream objEcho = m_echo;
		if (objEcho != null) {
			objEcho.print(str);
			objEcho.flush();
		}
	}

	public static void main( String[] args ) throws Exception
	{
		PrinterDevice objDevice = new PrinterDevice((args.length > 0) ? args[0] : "T88II", 0x20, 0x02, 0x2A,
				(args.length > 2) ? Integer.parseInt(args[1]) : 9100, (args.length > 2) ? Integer.parseInt(args[2]) : 3289);
		objDevice.setEcho(System.out);
		System.out.println("PortName=127.0.0.1 TcpSocketPort=" + objDevice.getTcpPort() + " UdpSocketPort="
				+ objDevice.getUdpPort());
		Thread.currentThread().join();
	}
}
