package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * STAND-IN DEVICE, not part of the library: a plain stand-in for a slip printer with a MICR reader
 * and a check scanner behind the Ethernet interface (see EnetDevice), so that the MICR and
 * CheckScanner services run on this machine without the hardware.
 *
 * It answers the printer's status and identity queries (GS a, GS r, GS I, DLE EOT, DLE DC4), keeps
 * the slip state (no check, check inserted, check selected) and reports every change with an ASB:
 * - a check is put in with insertCheck(); the MICR line it carries (E-13B symbols t, o, a, d,
 *   digits, spaces) is given to the constructor or to setMICRLine, null for a check whose line
 *   cannot be read;
 * - FS a 0 n (read MICR) is answered with "_" status line NUL, a read error when no line is set;
 * - ESC c 0 4 and FS a 1 select the inserted check, FS a 2 and FF eject it (it is then taken away);
 * - the scanner's queries (GS I !, GS ( G scan mode, FS ( g state) are answered, and the scan
 *   command GS ( G ... 'A' is answered with the image file given to setScanImage, as text blocks
 *   "7t" type hex NUL; the service acknowledges each block.
 */
public class CheckSlipDevice extends EnetDevice
{
	/** ASB: no check in the slip path */
	public static final int ASB_NO_CHECK = 0x10006003;
	/** ASB: check at the top and bottom of form sensors, not selected */
	public static final int ASB_INSERTED = 0x10000003;
	/** ASB: check selected and standing by for printing */
	public static final int ASB_SELECTED = 0x10000000;

	/** GS I 1, 2, 3: model, type (bit 3 MICR), ROM version */
	protected int m_iModelID = 0x20;
	protected int m_iTypeID = 0x0A;
	protected int m_iRomVersion = 0x2A;

	private volatile String m_strMICRLine;
	private volatile byte[] m_byScanImage = null;
	private final ByteArrayOutputStream m_pending = new ByteArrayOutputStream();

	public CheckSlipDevice(String strMICRLine) throws IOException
	{
		super();
		m_strMICRLine = strMICRLine;
		m_iASB = ASB_NO_CHECK;
	}

	/** The MICR line of the check (null: the line cannot be read). */
	public void setMICRLine(String strMICRLine)
	{
		m_strMICRLine = strMICRLine;
	}

	/** The image file (TIFF, BMP or JPEG) the scanner sends for a scan. */
	public void setScanImage(String strFile) throws IOException
	{
		m_byScanImage = Files.readAllBytes(Paths.get(strFile));
	}

	/** Puts a check in the slip: it stops at the top and bottom of form sensors. */
	public void insertCheck() throws IOException
	{
		setASB(ASB_INSERTED);
	}

	/** Takes the check out of the slip. */
	public void removeCheck() throws IOException
	{
		setASB(ASB_NO_CHECK);
	}

	public int getASB()
	{
		return m_iASB;
	}

	protected void setASB(int iASB) throws IOException
	{
		m_iASB = iASB;
		send(new byte[] { (byte)(iASB >> 24), (byte)(iASB >> 16), (byte)(iASB >> 8), (byte)iASB });
	}

	/**
	 * Splits the received stream into commands; a command cut at the end of a chunk waits for the
	 * next one.
	 */
	protected synchronized void received(byte[] data) throws IOException
	{
		m_pending.write(data);
		byte[] buf = m_pending.toByteArray();
		int i = 0;
		while (i < buf.length) {
			int iLen = command(buf, i);
			if (iLen < 0) {
				break;
			}
			i += iLen;
		}
		m_pending.reset();
		m_pending.write(buf, i, buf.length - i);
	}

	/**
	 * Answers the command at buf[i].
	 * @return its length, or -1 when it is not complete yet
	 */
	protected int command(byte[] buf, int i) throws IOException
	{
		int iLeft = buf.length - i;
		int b0 = buf[i] & 0xff;
		int b1 = (iLeft > 1) ? (buf[i + 1] & 0xff) : -1;
		int b2 = (iLeft > 2) ? (buf[i + 2] & 0xff) : -1;
		switch (b0) {
		case 0x0C:	// FF: eject the check
			ejectCheck();
			return 1;
		case 0x10:	// DLE
			if (b1 == 0x04) {	// DLE EOT n (n 7: one more byte): status byte
				if (b2 < 0 || (b2 == 7 && iLeft < 4)) {
					return -1;
				}
				send(new byte[] { 0x12 });
				return (b2 == 7) ? 4 : 3;
			}
			if (b1 == 0x14) {	// DLE DC4 fn ...: 10 bytes for fn 8
				if (iLeft < 10) {
					return -1;
				}
				send(new byte[] { 0x37, 0x25, 0x00 });
				return 10;
			}
			if (b1 == 0x05) {	// DLE ENQ n
				return (b2 < 0) ? -1 : 3;
			}
			return (b1 < 0) ? -1 : 2;
		case 0x1B:	// ESC
			switch (b1) {
			case -1:
				return -1;
			case '@':
				return 2;
			case 'c':	// ESC c m n; ESC c 0 4 selects the slip: an inserted check is taken in
				if (iLeft < 4) {
					return -1;
				}
				if (b2 == '0' && (buf[i + 3] & 0x04) != 0) {
					selectCheck();
				}
				return 4;
			case 'f':
				return (iLeft < 4) ? -1 : 4;
			default:	// ESC x n
				return (iLeft < 3) ? -1 : 3;
			}
		case 0x1C:	// FS
			if (b1 == 'a') {	// FS a 0 n read, FS a 1 select, FS a 2 eject
				if (b2 < 0 || (b2 == '0' && iLeft < 4)) {
					return -1;
				}
				if (b2 == '0') {
					readMICR();
					return 4;
				}
				if (b2 == '1') {
					selectCheck();
				} else if (b2 == '2') {
					ejectCheck();
				}
				return 3;
			}
			if (b1 == '(') {	// FS ( g pL pH fn ...
				return parenthesis(buf, i, iLeft);
			}
			return (b1 < 0) ? -1 : 2;
		case 0x1D:	// GS
			switch (b1) {
			case -1:
				return -1;
			case 'a':	// GS a n: ASB on
				if (b2 < 0) {
					return -1;
				}
				setASB(m_iASB);
				return 3;
			case 'r':	// GS r n: status byte
				if (b2 < 0) {
					return -1;
				}
				send(new byte[] { 0x00 });
				return 3;
			case 'I':	// GS I n
				if (b2 < 0) {
					return -1;
				}
				identity(b2);
				return 3;
			case '(':
				return parenthesis(buf, i, iLeft);
			default:
				return (iLeft < 3) ? -1 : 3;
			}
		default:
			return 1;
		}
	}

	/** GS I n: 1 model, 2 type, 3 ROM version, '!' scanner capabilities, 'A'.. text. */
	protected void identity(int n) throws IOException
	{
		switch (n) {
		case 1:
			send(new byte[] { (byte)m_iModelID });
			break;
		case 2:
			send(new byte[] { (byte)m_iTypeID });
			break;
		case 3:
			send(new byte[] { (byte)m_iRomVersion });
			break;
		case '!':	// capabilities: JPEG and gray scale, no TM-store, no photo ID unit
			send(new byte[] { 0x3D, 0x30, 0x30, 0x32, 0x30, 0x00 });
			break;
		default:
			send(frame((byte)0x5F, ("STAND-IN " + (char)n).getBytes()));
			break;
		}
	}

	/** GS ( x pL pH fn ... and FS ( x pL pH fn ...: the scanner's and status commands. */
	protected int parenthesis(byte[] buf, int i, int iLeft) throws IOException
	{
		if (iLeft < 5) {
			return -1;
		}
		int iLen = (buf[i + 3] & 0xff) | ((buf[i + 4] & 0xff) << 8);
		if (iLeft < 5 + iLen) {
			return -1;
		}
		int iFn = (iLen > 0) ? (buf[i + 5] & 0xff) : -1;
		if (buf[i] == 0x1D && buf[i + 2] == 'G') {
			if (iFn == 0x20) {	// scan mode: can scan
				send(new byte[] { 0x37, 0x3A, 0x40, 0x40, 0x00 });
			} else if (iFn == 0x41) {	// scan
				scan();
			}
		} else if (buf[i] == 0x1D && buf[i + 2] == 'E' && iFn == 0x04) {	// memory switches: only bit 1 on
			send(new byte[] { 0x37, 0x21, '0', '0', '0', '0', '0', '0', '0', '1', 0x00 });
		} else if (buf[i] == 0x1D && buf[i + 2] == 'e' && iFn == 0x33) {	// extended ASB: check selected or not
			send(new byte[] { 0x39, (byte)((m_iASB == ASB_SELECTED) ? 0x40 : 0x41), 0x40, 0x00 });
		} else if (buf[i] == 0x1C && buf[i + 2] == 'g' && iFn == 0x50) {	// state extension
			send(new byte[] { 0x37, 0x3B, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x30, 0x30, 0x00 });
		}
		return 5 + iLen;
	}

	protected void readMICR() throws IOException
	{
		String strLine = m_strMICRLine;
		if (strLine == null) {
			send(new byte[] { 0x5F, 0x60, '?', 0x00 });	// status bit 5: read error
		} else {
			send(frame((byte)0x5F, ("@" + strLine).getBytes()));
		}
	}

	protected void selectCheck() throws IOException
	{
		if (m_iASB != ASB_NO_CHECK) {
			setASB(ASB_SELECTED);
		}
	}

	/** The ejected check is taken away at once. */
	protected void ejectCheck() throws IOException
	{
		setASB(ASB_NO_CHECK);
	}

	/** Sends the image file as one last text block: '7' 't' '@' hex NUL. */
	protected void scan() throws IOException
	{
		byte[] byImage = m_byScanImage;
		if (byImage == null) {
			return;
		}
		StringBuilder sb = new StringBuilder("@");
		for (byte b : byImage) {
			sb.append(String.format("%02X", b & 0xff));
		}
		send(frame((byte)0x37, ("t" + sb).getBytes()));
	}

	private static byte[] frame(byte byHead, byte[] body)
	{
		byte[] data = new byte[body.length + 2];
		data[0] = byHead;
		System.arraycopy(body, 0, data, 1, body.length);
		return data;
	}

	public static void main(String[] args) throws Exception
	{
		CheckSlipDevice objDevice = new CheckSlipDevice(args.length > 0 ? args[0] : null);
		objDevice.m_bLog = true;
		System.out.println("PortName=127.0.0.1 TcpSocketPort=" + objDevice.getTcpPort() + " UdpSocketPort="
				+ objDevice.getUdpPort());
		Thread.currentThread().join();
	}
}
