package standin;

import java.io.IOException;

/**
 * STAND-IN DEVICE, not part of the library: the printer stand-in of PrinterDevice set to one of the
 * other printer models, so that their services claim and run their jobs on this machine without the
 * hardware. The model name (the jpos.xml PhysicalDevice) chooses the family and what it answers
 * besides the receipt printer's answers:
 * - slip models (H5000II, H5200, H6000, H6000II, U675, U950, J7000 line, J8000): the slip bits of the
 *   status frame (byte 3 top/bottom of form; byte 4 bits 0-1 slip selected / standing by or at the
 *   print position, bits 2-3 validation sheet selected / form clamped in it for U675 and H6000II
 *   with validation, bits 5-6 no form). A form is put in with insertForm() and taken out with
 *   removeForm(); ESC c 0 with the slip or validation bit selects the sheet (a form in it is clamped
 *   at once, one put in later 300 ms after it is detected), ESC c 0 2 deselects it, FF and ESC q
 *   eject it, GS ( G fn 48 turns it to the other side, GS ( G '+' answers the remaining length and
 *   GS ( G ':' the slip sensor; the J7000 line reports "waiting for a form" in byte 3 bit 1 while
 *   the slip is selected without a form;
 * - ink-jet models (J2000, J2100, J7000 line, J8000): the ink status frame "5" b1 b2 NUL after GS j
 *   and whenever the ink changes (setInk);
 * - the extended status frame "9" 0x41 0x40 NUL after GS ( e (MICR models);
 * - the memory switches (GS ( E fn 4: switch 1 bit 8 set, the power mode the services expect) and
 *   the customised values (GS ( E fn 6: paper width, print colour, auto power-off) of the model's
 *   default setting;
 * - the model's GS I queries (option byte 'p', function string '!' (H6000II: fitted units as a "=" frame),
 *   power mode 'q', paper width 'r' (both as expected, 80 mm; setFactoryModes changes them), black
 *   mark 's', print control 't', peeler 'u' as a "=" frame);
 * - the label commands FS ( L (position information "78", layout information);
 * - the device check GS ( H fn 49 with a reply of the right form ("7 " or, for P60, "72"); the
 *   service's genuine-device check refuses it.
 * - DLE DC4 7 1 and 2: the status frame and the extended one in real time; the ink-jet models also
 *   send the status frame when they are selected (ESC = 1) with nothing after it.
 *
 * Manual run: java -cp target/classes standin.ModelPrinterDevice model [tcp-port udp-port]  (default
 * 9100 and 3289, the ports of the shipped jpos.xml; prints the ports, echoes the log).
 */
public class ModelPrinterDevice extends PrinterDevice
{
	/** Form in the slip path, slip selected, form at the print position, slip on its back side. */
	protected volatile boolean m_bForm = false;
	protected volatile boolean m_bSelected = false;
	protected volatile boolean m_bPrintPosition = false;
	protected volatile boolean m_bBackSide = false;
	/** The form is clamped in the selected sheet. */
	protected volatile boolean m_bClamped = false;
	/** The validation sheet (ESC c 0 8) is the one selected. */
	protected volatile boolean m_bValidationSheet = false;
	/** Ink status frame bytes 1 and 2 (bits 6 always set); 0x40 0x40: every cartridge full. */
	protected volatile int m_iInk = 0x4040;
	protected volatile boolean m_bInkASBEnabled = false;
	protected volatile boolean m_bValidation = false;
	protected volatile boolean m_bTwoColour = false;
	/** Factory settings (GS I 'q' and 'r'): the power mode the services expect, 58 mm paper. */
	protected volatile boolean m_bPowerMode = true;
	protected volatile boolean m_b58mm = false;

	protected final boolean m_bSlip;
	protected final boolean m_bInkJet;
	protected final boolean m_bWaitInsertBit;

	/** GS I 'A': firmware version (U220: above 3.06 with black mark support). */
	protected final String m_strFirmware;

	public ModelPrinterDevice( String strModel ) throws IOException
	{
		this(strModel, 0x20, "1.00 STAND-IN");
	}

	/**
	 * @param iModelID GS I 1 (L90: 0x4D with a peeler)
	 * @param strFirmware GS I 'A'
	 */
	public ModelPrinterDevice( String strModel, int iModelID, String strFirmware ) throws IOException
	{
		this(strModel, iModelID, strFirmware, 0, 0);
	}

	/** The same on the given TCP and UDP ports (0: an ephemeral one). */
	public ModelPrinterDevice( String strModel, int iModelID, String strFirmware, int iTcpPort, int iUdpPort ) throws IOException
	{
		super(strModel, iModelID, 0x02, 0x2A, iTcpPort, iUdpPort);
		m_strFirmware = strFirmware;
		m_bSlip = strModel.startsWith("H") || strModel.equals("U675") || strModel.equals("U950")
				|| strModel.startsWith("J7") || strModel.equals("J8000");
		m_bInkJet = strModel.startsWith("J");
		m_bWaitInsertBit = strModel.startsWith("J7") || strModel.equals("J8000");
		m_iASB = getASB();
	}

	/** Puts a form in the slip path: it stops at the top and bottom of form sensors. */
	public void insertForm() throws IOException
	{
		m_bForm = true;
		stateChanged();
		if (m_bSelected && !m_bClamped) {
			// a selected sheet waiting for a form clamps it a moment after it is detected
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			m_bClamped = true;
			stateChanged();
		}
	}

	/** Takes the form out of the slip path. */
	public void removeForm() throws IOException
	{
		m_bForm = false;
		m_bPrintPosition = false;
		m_bClamped = false;
		m_bBackSide = false;
		stateChanged();
	}

	/**
	 * Sets the ink status frame's bytes (bit 6 of each is added): byte 1 bit 0 near end, bit 1
	 * empty of the first colour; 0 0 for full cartridges.
	 */
	public void setInk( int iByte1, int iByte2 ) throws IOException
	{
		m_iInk = ((iByte1 | 0x40) << 8) | (iByte2 | 0x40);
		if (m_bInkASBEnabled) {
			reply(new byte[] { 0x35, (byte)(m_iInk >> 8), (byte)m_iInk, 0x00 });
		}
	}

	/** GS I 2 (bit 1 autocutter, bit 3 MICR, bit 6 both-sides slip); set before the claim. */
	public void setTypeID( int iTypeID )
	{
		m_iTypeID = iTypeID;
	}

	/** H6000II: the validation unit is fitted (GS I '!'); set before the claim. */
	public void setValidation( boolean bValidation )
	{
		m_bValidation = bValidation;
	}

	/** Print colour set in the printer (customised value 116): two colours or one. */
	public void setTwoColour( boolean bTwoColour )
	{
		m_bTwoColour = bTwoColour;
	}

	/** Factory settings: the power mode as the services expect it or not, 58 mm or 80 mm paper. */
	public void setFactoryModes( boolean bPowerMode, boolean b58mm )
	{
		m_bPowerMode = bPowerMode;
		m_b58mm = b58mm;
	}

	public String getModel()
	{
		return m_strModel;
	}

	public boolean isSlipSelected()
	{
		return m_bSelected;
	}

	/**
	 * The ink-jet models report their status frame, which is on from power-on, when they are
	 * selected (ESC = 1) without a command after it: that is how their services ask for it.
	 */
	protected void received( byte[] data ) throws IOException
	{
		super.received(data);
		if (m_bInkJet && data.length == 3 && data[0] == 0x1b && data[1] == '=' && data[2] == 1) {
			m_bASBEnabled = true;
			stateChanged();
		}
	}

	protected int getASB()
	{
		int iASB = super.getASB();
		if (m_bSlip) {
			if (!m_bForm) {
				iASB |= 0x6000 | 0x60;
			}
			// the validation sheet is a part of the slip path: selecting it selects the slip too
			boolean bValidationSheet = m_bValidationSheet && (m_bValidation || m_strModel.equals("U675"));
			if (!m_bSelected) {
				iASB |= 0x01;
			}
			if (!m_bPrintPosition) {
				iASB |= 0x02;
			}
			if (m_bValidation || m_strModel.equals("U675")) {
				if (!m_bSelected || !bValidationSheet) {
					iASB |= 0x04;
				}
				if (!m_bClamped || !bValidationSheet) {
					iASB |= 0x08;
				}
			}
			if (m_bWaitInsertBit && m_bSelected && !m_bForm) {
				iASB |= 0x0200;
			}
		}
		return iASB;
	}

	protected void command( byte[] cmd ) throws IOException
	{
		int c0 = cmd[0] & 0xff;
		int c1 = (cmd.length > 1) ? (cmd[1] & 0xff) : -1;
		int c2 = (cmd.length > 2) ? (cmd[2] & 0xff) : -1;
		int fn = (cmd.length > 5) ? (cmd[5] & 0xff) : -1;
		if (c0 == 0x1b && c1 == 'c' && c2 == '0' && m_bSlip) {
			int n = cmd[3] & 0xff;
			m_bSelected = ((n & 0x0c) != 0);
			m_bValidationSheet = ((n & 0x08) != 0);
			m_bPrintPosition = m_bSelected;		// standing by for a form, or at the print position
			m_bClamped = m_bSelected && m_bForm;
			stateChanged();
		} else if ((c0 == 0x0c || (c0 == 0x1b && c1 == 'q')) && m_bSlip && m_bSelected) {
			m_bSelected = false;
			m_bPrintPosition = false;
			m_bClamped = false;
			stateChanged();
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'G' && m_bSlip) {
			if (fn == '0' && m_bPrintPosition) {
				// the form is turned: it leaves the print position and comes back on the other side
				m_bPrintPosition = false;
				stateChanged();
				m_bBackSide = ((cmd[6] & 0x40) != 0);
				m_bPrintPosition = true;
				stateChanged();
			} else if (fn == '+') {
				reply(new byte[] { 0x37, '+', '2', '0', '0', 0x00 });
			} else if (fn == ':') {
				reply(new byte[] { 0x37, ':', (byte)(m_bForm ? 0x40 : 0x41), 0x00 });
			}
		} else if (c0 == 0x10 && c1 == 0x14 && c2 == 7) {
			// DLE DC4 7 m: the status frame (1) or the extended one (2) in real time
			if (cmd[3] == 1) {
				int iASB = getASB();
				reply(new byte[] { (byte)(iASB >> 24), (byte)(iASB >> 16), (byte)(iASB >> 8), (byte)iASB });
			} else if (cmd[3] == 2) {
				reply(new byte[] { 0x39, 0x41, 0x40, 0x00 });
			}
		} else if (c0 == 0x1d && c1 == 'j' && m_bInkJet) {
			m_bInkASBEnabled = (c2 != 0);
			if (m_bInkASBEnabled) {
				reply(new byte[] { 0x35, (byte)(m_iInk >> 8), (byte)m_iInk, 0x00 });
			}
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'e') {
			reply(new byte[] { 0x39, 0x41, 0x40, 0x00 });
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'E' && fn == 4) {
			// memory switch a, bits 1..8: bit 8 of switch 1 (power mode) and bit 4 of switch 8 set
			int a = cmd[6] & 0xff;
			reply(new byte[] { 0x37, 0x21, '0', '0', '0', (byte)((a == 8) ? '1' : '0'), '0', '0', '0',
					(byte)((a == 1) ? '1' : '0'), 0x00 });
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'E' && fn == 6) {
			reply(customisedValue(cmd[6] & 0xff));
		} else if (c0 == 0x1d && c1 == 'I' && c2 >= '!') {
			gsI(c2);
		} else if (c0 == 0x1c && c1 == '(' && c2 == 'L' && fn == '0') {
			reply(new byte[] { 0x37, '8', 0x40, 0x40, 0x00 });
		} else if (c0 == 0x1c && c1 == '(' && c2 == 'L' && fn == '"') {
			reply(new byte[] { 0x37, '9', '1', ';', '6', '4', '0', ';', '0', ';', '0', ';', '0', 0x00 });
		} else if (c0 == 0x1d && c1 == '(' && c2 == 'H' && fn == '1') {
			// device check: a reply of the right form; its content does not pass the check
			reply(new byte[] { 0x37, (byte)(m_strModel.equals("P60") ? 0x32 : 0x20), 0x41, 0x42, 0x43, 0x44, 0x00 });
		} else {
			super.command(cmd);
		}
	}

	/** GS ( E fn 6 a: "7'" a 0x1F value NUL, the value of the model's default setting. */
	protected byte[] customisedValue( int a )
	{
		if (a == 't') {
			// print colour: '1' one colour, '2' two colours
			return new byte[] { 0x37, 0x27, '1', '1', '6', 0x1f, (byte)(m_bTwoColour ? '2' : '1'), 0x00 };
		}
		if (a == 'e') {
			// auto power-off (P60): 20 minutes
			return new byte[] { 0x37, 0x27, '1', '0', '1', 0x1f, '2', '0', 0x00 };
		}
		if (m_strModel.equals("L90")) {
			// paper width in mm
			return new byte[] { 0x37, 0x27, '3', 0x1f, '0', '0', '8', '0', 0x00 };
		}
		// paper width code: '6' 80 mm (T90), '5' 76 mm (ink-jet and impact receipt)
		return new byte[] { 0x37, 0x27, '3', 0x1f, (byte)(m_strModel.equals("T90") ? '6' : '5'), 0x00 };
	}

	/** The model's GS I n queries beyond the ID bytes and strings. */
	protected void gsI( int n ) throws IOException
	{
		switch (n) {
		case 'A':
			replyString(m_strFirmware);
			break;
		case 'p':	// options: bit 1 both sides, bit 3 OCR-B
			reply(new byte[] { 0x5f, 0x40, 0x00 });
			break;
		case '!':	// fitted units: H6000II "=" frame, byte 3 bit 5 validation; others functions
			if (m_strModel.equals("H6000II")) {
				reply(new byte[] { 0x3d, 0x40, 0x40, (byte)(m_bValidation ? 0x60 : 0x40), 0x00 });
			} else {
				reply(new byte[] { 0x5f, '1', '0', '0', '0', 0x00 });
			}
			break;
		case 'q':	// power mode: '1' as expected
			reply(new byte[] { 0x5f, (byte)(m_bPowerMode ? '1' : '0'), 0x00 });
			break;
		case 'r':	// paper width: '0' 80 mm, '1' 58 mm
			reply(new byte[] { 0x5f, (byte)(m_b58mm ? '1' : '0'), 0x00 });
			break;
		case 's':	// black mark: none
		case 't':	// bidirectional print control: none
			reply(new byte[] { 0x5f, '0', 0x00 });
			break;
		case 'u':	// peeler: "=" frame, byte 4 bit 0 peeler mode
			reply(new byte[] { 0x3d, '0', '0', '0', 0x40, 0x00 });
			break;
		default:
			super.command(new byte[] { 0x1d, 'I', (byte)n });
			break;
		}
	}

	public static void main( String[] args ) throws Exception
	{
		ModelPrinterDevice objDevice = new ModelPrinterDevice(args[0], 0x20, "1.00 STAND-IN",
				(args.length > 2) ? Integer.parseInt(args[1]) : 9100, (args.length > 2) ? Integer.parseInt(args[2]) : 3289);
		objDevice.setEcho(System.out);
		System.out.println("PortName=127.0.0.1 TcpSocketPort=" + objDevice.getTcpPort() + " UdpSocketPort="
				+ objDevice.getUdpPort());
		Thread.currentThread().join();
	}
}
