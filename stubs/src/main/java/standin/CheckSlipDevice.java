package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * STAND-IN DEVICE, not part of the library: a plain stand-in for a slip printer with a MICR reader
 * and a check scanner, on the receipt printer stand-in (PrinterDevice) behind the Ethernet
 * interface, so that the MICR and CheckScanner services run on this machine without the hardware.
 *
 * Besides the printer's answers it keeps the slip state (no check, check inserted, check selected)
 * and reports every change with the ASB and the extended ASB:
 * - a check is put in with insertCheck(); the MICR line it carries (E-13B symbols t, o, a, d,
 *   digits, spaces) is given to the constructor or to setMICRLine, null for a check whose line
 *   cannot be read;
 * - FS a 0 n (read MICR) is answered with "_" status line NUL, a read error when no line is set;
 *   after FS ( f (MICR data handling) in the form it selects: header "_" or "7*", with the detailed
 *   information ('@' normal end, 'E' no magnetic waveform when no line is set) and 0x1F before
 *   the line; after a read error the check stays in or is ejected as FS ( f '2' says (the settings
 *   are kept, so a model that sends no FS ( f, U950 or H5000II below ROM 68, wants a new stand-in
 *   after one that does);
 * - ESC c 0 4 and FS a 1 select the inserted check, FS a 2 and FF eject it (it is then taken away);
 * - the scanner's queries (GS I !, GS ( G scan mode, FS ( g state) are answered, the sheet on/off
 *   and CAN are shown in the extended ASB (bit 0 clear: the check is selected for scanning), and
 *   the scan command GS ( G ... 'A' is answered with the image file given to setScanImage, in the
 *   colour (FS ( g fn 0x28: mono or 8-bit gray) and format (FS ( g fn 0x32: TIFF, BMP, JPEG) last
 *   asked for, as one text block "7t@" hex NUL, which the service acknowledges;
 * - GS I 'q' (power mode) is answered with '1', the mode the services expect.
 *
 * Manual run: java -cp target/classes standin.CheckSlipDevice [MICR line [scan image [tcp-port udp-port]]]
 * (default ports 9100 and 3289, those of the shipped jpos.xml; prints the ports, echoes the log; the
 * check is put in when Enter is pressed).
 */
public class CheckSlipDevice extends PrinterDevice
{
	/** ASB: no check in the slip path (0x0040: ejected) */
	public static final int ASB_NO_CHECK = 0x10006047;
	/** ASB: check at the top and bottom of form sensors, not selected */
	public static final int ASB_INSERTED = 0x10000007;
	/** ASB: check selected and standing by for printing */
	public static final int ASB_SELECTED = 0x10000004;

	private volatile int m_iSlip = ASB_NO_CHECK & 0xFFFF;
	private volatile String m_strMICRLine;
	private volatile BufferedImage m_ScanImage = null;
	private volatile String m_strScanFormat = "tiff";
	private volatile boolean m_bScanGray = false;
	private volatile boolean m_bSheetOn = false;
	/** FS ( f: reply header "7*" (else "_"), detailed information, check kept in after a read error. */
	private volatile boolean m_bMICRHeader7 = false;
	private volatile boolean m_bMICRDetail = false;
	private volatile boolean m_bMICRKeepAfterError = true;

	/** A slip printer with MICR (type ID bit 3) and the check it will read. */
	public CheckSlipDevice(String strMICRLine) throws IOException
	{
		this(strMICRLine, 0, 0);
	}

	/** The same on the given TCP and UDP ports (0: an ephemeral one). */
	public CheckSlipDevice(String strMICRLine, int iTcpPort, int iUdpPort) throws IOException
	{
		super("STAND-IN SLIP", 0x20, 0x0A, 0x2A, iTcpPort, iUdpPort);
		m_strMICRLine = strMICRLine;
		m_iASB = getASB();
	}

	/** The MICR line of the check (null: the line cannot be read). */
	public void setMICRLine(String strMICRLine)
	{
		m_strMICRLine = strMICRLine;
	}

	/** The image file the scanner sends for a scan. */
	public void setScanImage(String strFile) throws IOException
	{
		m_ScanImage = ImageIO.read(new File(strFile));
	}

	/** Puts a check in the slip: it stops at the top and bottom of form sensors. */
	public void insertCheck() throws IOException
	{
		setSlip(ASB_INSERTED);
	}

	/** Takes the check out of the slip. */
	public void removeCheck() throws IOException
	{
		m_bSheetOn = false;
		setSlip(ASB_NO_CHECK);
	}

	/**
	 * The printer's ASB with the slip bits: 0x2000/0x4000 no check at the top/bottom of form sensor,
	 * 0x0040 check ejected, 0x0001 not selected, 0x0002 not standing by, 0x0004 the validation sheet
	 * not selected (there is none).
	 */
	public int getASB()
	{
		return super.getASB() | m_iSlip;
	}

	protected void setSlip(int iASB) throws IOException
	{
		m_iSlip = iASB & 0xFFFF;
		stateChanged();
		sendExtASB();
	}

	protected void sendExtASB() throws IOException
	{
		reply(new byte[] { 0x39, (byte)(m_bSheetOn ? 0x40 : 0x41), 0x40, 0x00 });
	}

	protected void setSheet(boolean bOn) throws IOException
	{
		if (m_bSheetOn != bOn) {
			m_bSheetOn = bOn;
			sendExtASB();
		}
	}

	/** FS a 0 n and ESC f m n have four bytes. */
	protected int commandLength(byte[] buf, int iPos)
	{
		if (buf.length - iPos >= 3 && (buf[iPos] == 0x1c && buf[iPos + 1] == 'a' && buf[iPos + 2] == '0'
				|| buf[iPos] == 0x1b && buf[iPos + 1] == 'f')) {
			return (buf.length - iPos >= 4) ? 4 : -1;
		}
		return super.commandLength(buf, iPos);
	}

	protected void command(byte[] cmd) throws IOException
	{
		int c0 = cmd[0] & 0xff;
		int c1 = (cmd.length > 1) ? (cmd[1] & 0xff) : -1;
		int c2 = (cmd.length > 2) ? (cmd[2] & 0xff) : -1;
		int iFn = (cmd.length > 5) ? (cmd[5] & 0xff) : -1;
		if (c0 == 0x0c) {								// FF: eject
			ejectCheck();
		} else if (c0 == 0x18) {						// CAN: leave the scanning
			setSheet(false);
		} else if (c0 == 0x1c && c1 == '(' && c2 == 'f') {	// MICR data handling: n m pairs
			for (int i = 5; i + 1 < cmd.length; i += 2) {
				if (cmd[i] == '1') {
					m_bMICRDetail = (cmd[i + 1] == '1');
				} else if (cmd[i] == '2') {
					m_bMICRKeepAfterError = (cmd[i + 1] == '1');
				} else if (cmd[i] == '3') {
					m_bMICRHeader7 = (cmd[i + 1] == '1');
				}
			}
		} else if (c0 == 0x1c && c1 == 'a') {			// FS a 0 read, FS a 1 select, FS a 2 eject
			if (c2 == '0') {
				readMICR();
			} else if (c2 == '1') {
				selectCheck();
			} else if (c2 == '2') {
				ejectCheck();
			}
		} else if (c0 == 0x1b && c1 == 'c' && c2 == '0' && (cmd[3] & 0x04) != 0) {	// ESC c 0 4: slip
			selectCheck();
		} else if (c0 == 0x1d && c1 == 'I' && c2 == 'q') {	// power mode: '1' as expected
			reply(new byte[] { 0x5f, '1', 0x00 });
		} else if (c0 == 0x1d && c1 == 'I' && c2 == '!') {	// scanner: JPEG and gray, no TM-store, no photo ID
			reply(new byte[] { 0x3D, 0x30, 0x30, 0x32, 0x30, 0x00 });
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'E' && iFn == 4) {	// memory switches: bit 1 on
			reply(new byte[] { 0x37, 0x21, '0', '0', '0', '0', '0', '0', '0', '1', 0x00 });
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'e' && iFn == 0x33) {	// extended ASB
			sendExtASB();
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'G' && iFn == 0x50 && cmd.length > 6) {	// sheet on / off
			setSheet(cmd[6] != 0x03);
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'G' && iFn == 0x20) {	// scan mode: can scan
			reply(new byte[] { 0x37, 0x3A, 0x40, 0x40, 0x00 });
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'G' && iFn == 0x41) {	// scan
			scan();
		} else if (c0 == 0x1c && c1 == '(' && c2 == 'g' && iFn == 0x50) {	// state extension
			reply(new byte[] { 0x37, 0x3B, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x30, 0x30, 0x00 });
		} else if (c0 == 0x1c && c1 == '(' && c2 == 'g' && iFn == 0x28 && cmd.length > 7) {	// colour
			m_bScanGray = (cmd[7] == 0x08);
		} else if (c0 == 0x1c && c1 == '(' && c2 == 'g' && iFn == 0x32 && cmd.length > 7) {	// format
			m_strScanFormat = (cmd[6] == 0x32) ? "jpeg" : (cmd[7] == 0x31) ? "bmp" : "tiff";
		} else {
			super.command(cmd);
		}
	}

	protected void readMICR() throws IOException
	{
		String strLine = m_strMICRLine;
		if (m_bMICRHeader7) {
			// "7*", reading status (bit 5: not normal), when asked for the detailed information ('@'
			// normal end, 'E' no magnetic waveform) and 0x1F, then the line, NUL
			StringBuilder sb = new StringBuilder("*").append((strLine == null) ? '`' : '@');
			if (m_bMICRDetail) {
				sb.append((strLine == null) ? 'E' : '@').append((char)0x1f);
			}
			reply(frame((byte)0x37, sb.append((strLine == null) ? "" : strLine).toString().getBytes("ISO-8859-1")));
		} else if (strLine == null) {
			reply(new byte[] { 0x5F, 0x60, '?', 0x00 });	// status bit 5: read error
		} else {
			reply(frame((byte)0x5F, ("@" + strLine).getBytes("ISO-8859-1")));
		}
		if (strLine == null && !m_bMICRKeepAfterError) {
			ejectCheck();
		}
	}

	protected void selectCheck() throws IOException
	{
		if (m_iSlip != (ASB_NO_CHECK & 0xFFFF)) {
			setSlip(ASB_SELECTED);
		}
	}

	/** The ejected check is taken away at once. */
	protected void ejectCheck() throws IOException
	{
		removeCheck();
	}

	/** Sends the image as one last text block: '7' 't' '@' hex NUL. */
	protected void scan() throws IOException
	{
		BufferedImage objImage = m_ScanImage;
		if (objImage == null) {
			return;
		}
		BufferedImage objScan = new BufferedImage(objImage.getWidth(), objImage.getHeight(),
				m_bScanGray ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_BYTE_BINARY);
		objScan.createGraphics().drawImage(objImage, 0, 0, null);
		ByteArrayOutputStream objFile = new ByteArrayOutputStream();
		ImageIO.write(objScan, m_strScanFormat, objFile);
		StringBuilder sb = new StringBuilder("t@");
		for (byte b : objFile.toByteArray()) {
			sb.append(String.format("%02X", b & 0xff));
		}
		reply(frame((byte)0x37, sb.toString().getBytes("ISO-8859-1")));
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
		CheckSlipDevice objDevice = new CheckSlipDevice(args.length > 0 ? args[0] : null,
				(args.length > 3) ? Integer.parseInt(args[2]) : 9100, (args.length > 3) ? Integer.parseInt(args[3]) : 3289);
		if (args.length > 1) {
			objDevice.setScanImage(args[1]);
		}
		objDevice.setEcho(System.out);
		System.out.println("PortName=127.0.0.1 TcpSocketPort=" + objDevice.getTcpPort() + " UdpSocketPort="
				+ objDevice.getUdpPort());
		while (System.in.read() >= 0) {
			objDevice.insertCheck();
		}
	}
}
