package standin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN DEVICE, not part of the library: a customer display (line display) behind the Ethernet
 * stand-in (EnetDevice, loopback ephemeral ports), so the LineDisplay services run on this machine
 * without the hardware. It keeps every byte it receives (getReceived) and interprets the
 * customer-display command set (ESC/POS for customer displays) far enough to show the resulting
 * text of a character display, e.g. 2 rows of 20 columns (getText): cursor moves, window ranges,
 * overwrite/vertical/horizontal scroll modes, clear, blink, brightness, reverse, annunciators,
 * code page and user-defined characters. The graphic commands of the dot model (US ( D / F / G)
 * are only recorded (getGraphicCommands).
 *
 * Manual run: java -cp target/classes standin.DisplayStandIn  (prints the ports, then the screen).
 */
public class DisplayStandIn extends EnetDevice
{
	protected int m_iRows;
	protected int m_iColumns;
	protected byte[][] m_byteScreen;
	protected boolean[][] m_bReverseCell;
	protected int m_iRow = 0;
	protected int m_iColumn = 0;
	/** window range, 0-based and inclusive */
	protected int m_iLeft, m_iTop, m_iRight, m_iBottom;
	/** 1 overwrite, 2 vertical scroll, 3 horizontal scroll */
	protected int m_iMode = 1;
	protected boolean m_bSelected = true;
	protected boolean m_bReverse = false;
	protected boolean m_bCursorOn = true;
	protected boolean m_bUserCharacters = false;
	protected boolean m_bKanji = false;
	protected int m_iCodePage = 0;
	protected int m_iInternational = 0;
	protected int m_iBrightness = 4;
	/** US E n: 0 steady, 255 blank, else blink interval */
	protected int m_iBlink = 0;
	protected boolean[] m_bAnnunciator = new boolean[256];
	protected Map<Integer, byte[]> m_Glyphs = new HashMap<Integer, byte[]>();
	/** US ( commands of the graphic model, whole */
	protected List<byte[]> m_GraphicCommands = new ArrayList<byte[]>();
	protected byte[] m_bytePending = new byte[0];

	public DisplayStandIn(int iRows, int iColumns) throws IOException
	{
		m_iRows = iRows;
		m_iColumns = iColumns;
		initialize();
	}

	protected void initialize()
	{
		m_byteScreen = new byte[m_iRows][m_iColumns];
		m_bReverseCell = new boolean[m_iRows][m_iColumns];
		for(int i = 0; i < m_iRows; i++)
			java.util.Arrays.fill(m_byteScreen[i], (byte)0x20);
		cancelWindow();
		m_iRow = 0;
		m_iColumn = 0;
		m_iMode = 1;
		m_bReverse = false;
		m_bUserCharacters = false;
		m_bKanji = false;
		m_iCodePage = 0;
		m_iInternational = 0;
		m_iBlink = 0;
		m_bCursorOn = true;
	}

	protected void cancelWindow()
	{
		m_iLeft = 0;
		m_iTop = 0;
		m_iRight = m_iColumns - 1;
		m_iBottom = m_iRows - 1;
	}

	protected void received(byte[] data)
	{
		receive(data, 0, data.length);
	}

	/**
	 * Takes bytes from the line; a command split over two calls is completed by the next one.
	 */
	public synchronized void receive(byte[] data, int offset, int length)
	{
		byte[] buf = new byte[m_bytePending.length + length];
		System.arraycopy(m_bytePending, 0, buf, 0, m_bytePending.length);
		System.arraycopy(data, offset, buf, m_bytePending.length, length);
		int pos = 0;
		while(pos < buf.length){
			int used = parse(buf, pos);
			if(used == 0)
				break;
			pos += used;
		}
		m_bytePending = java.util.Arrays.copyOfRange(buf, pos, buf.length);
		notifyAll();
	}

	/**
	 * Interprets one command or character at pos.
	 * @return bytes used, 0 when the command is not complete yet
	 */
	protected int parse(byte[] b, int pos)
	{
		int c = b[pos] & 0xFF;
		int left = b.length - pos;
		if(c == 0x1B){
			if(left < 2) return 0;
			int c1 = b[pos + 1] & 0xFF;
			switch(c1){
			case 0x40:					// ESC @
				initialize();
				return 2;
			case 0x3D:					// ESC = n
				if(left < 3) return 0;
				m_bSelected = (b[pos + 2] & 0x02) != 0;
				return 3;
			case 0x74:					// ESC t n
				if(left < 3) return 0;
				if(m_bSelected) m_iCodePage = b[pos + 2] & 0xFF;
				return 3;
			case 0x52:					// ESC R n
				if(left < 3) return 0;
				if(m_bSelected) m_iInternational = b[pos + 2] & 0xFF;
				return 3;
			case 0x25:					// ESC % n
				if(left < 3) return 0;
				if(m_bSelected) m_bUserCharacters = (b[pos + 2] & 0x01) != 0;
				return 3;
			case 0x57:					// ESC W n m [x1 y1 x2 y2]
				if(left < 4) return 0;
				if(b[pos + 3] == 0){
					if(m_bSelected) cancelWindow();
					return 4;
				}
				if(left < 8) return 0;
				if(m_bSelected){
					m_iLeft = b[pos + 4] - 1;
					m_iTop = b[pos + 5] - 1;
					m_iRight = b[pos + 6] - 1;
					m_iBottom = b[pos + 7] - 1;
					m_iColumn = m_iLeft;
					m_iRow = m_iTop;
				}
				return 8;
			case 0x26:					// ESC & s n m (a d1..d(s*a)) per character
			{
				if(left < 5) return 0;
				int s = b[pos + 2] & 0xFF;
				int n = b[pos + 3] & 0xFF;
				int m = b[pos + 4] & 0xFF;
				int p = pos + 5;
				for(int code = n; code <= m; code++){
					if(p >= b.length) return 0;
					int size = s * (b[p] & 0xFF);
					if(p + 1 + size > b.length) return 0;
					if(m_bSelected) m_Glyphs.put(code, java.util.Arrays.copyOfRange(b, p + 1, p + 1 + size));
					p += 1 + size;
				}
				return p - pos;
			}
			default:
				return 2;
			}
		}
		if(c == 0x1F){
			if(left < 2) return 0;
			int c1 = b[pos + 1] & 0xFF;
			switch(c1){
			case 0x01:
			case 0x02:
			case 0x03:					// US MD1..MD3
				if(m_bSelected) m_iMode = c1;
				return 2;
			case 0x24:					// US $ x y
				if(left < 4) return 0;
				if(m_bSelected){
					m_iColumn = b[pos + 2] - 1;
					m_iRow = b[pos + 3] - 1;
				}
				return 4;
			case 0x0A:					// US LF: up
				if(m_bSelected && m_iRow > m_iTop) m_iRow--;
				return 2;
			case 0x42:					// US B: bottom left
				if(m_bSelected){
					m_iRow = m_iBottom;
					m_iColumn = m_iLeft;
				}
				return 2;
			case 0x0D:					// US CR: right end
				if(m_bSelected) m_iColumn = m_iRight;
				return 2;
			case 0x43:					// US C n
				if(left < 3) return 0;
				if(m_bSelected) m_bCursorOn = b[pos + 2] != 0;
				return 3;
			case 0x45:					// US E n
				if(left < 3) return 0;
				if(m_bSelected) m_iBlink = b[pos + 2] & 0xFF;
				return 3;
			case 0x58:					// US X n
				if(left < 3) return 0;
				if(m_bSelected){
					m_iBrightness = b[pos + 2] & 0xFF;
					if(m_iBlink == 255) m_iBlink = 0;
				}
				return 3;
			case 0x72:					// US r n
				if(left < 3) return 0;
				if(m_bSelected) m_bReverse = (b[pos + 2] & 0x01) != 0;
				return 3;
			case 0x23:					// US # n m
				if(left < 4) return 0;
				if(m_bSelected){
					int m = b[pos + 3] & 0xFF;
					boolean on = (b[pos + 2] & 0x01) != 0;
					if(m == 0)
						java.util.Arrays.fill(m_bAnnunciator, on);
					else
						m_bAnnunciator[m] = on;
				}
				return 4;
			case 0x28:					// US ( x pL pH data
			{
				if(left < 5) return 0;
				int size = 5 + (b[pos + 3] & 0xFF) + (b[pos + 4] & 0xFF) * 256;
				if(left < size) return 0;
				if(m_bSelected) m_GraphicCommands.add(java.util.Arrays.copyOfRange(b, pos, pos + size));
				return size;
			}
			default:
				return 2;
			}
		}
		if(c == 0x1C){					// FS & / FS .
			if(left < 2) return 0;
			if(m_bSelected) m_bKanji = (b[pos + 1] == 0x26);
			return 2;
		}
		if(!m_bSelected)
			return 1;
		switch(c){
		case 0x0C:						// CLR
			for(int i = m_iTop; i <= m_iBottom; i++)
				for(int j = m_iLeft; j <= m_iRight; j++){
					m_byteScreen[i][j] = 0x20;
					m_bReverseCell[i][j] = false;
				}
			m_iRow = m_iTop;
			m_iColumn = m_iLeft;
			return 1;
		case 0x0D:						// CR
			m_iColumn = m_iLeft;
			return 1;
		case 0x0A:						// LF
			lineFeed();
			return 1;
		case 0x08:						// BS
			if(m_iColumn > m_iLeft) m_iColumn--;
			return 1;
		case 0x09:						// HT
			if(m_iColumn < m_iRight) m_iColumn++;
			return 1;
		case 0x0B:						// HOM
			m_iRow = m_iTop;
			m_iColumn = m_iLeft;
			return 1;
		default:
			if(c < 0x20)
				return 1;
			if(m_bKanji && c >= 0x80){
				if(left < 2) return 0;
				putCharacter(b[pos]);
				putCharacter(b[pos + 1]);
				return 2;
			}
			putCharacter(b[pos]);
			return 1;
		}
	}

	protected void lineFeed()
	{
		if(m_iRow < m_iBottom){
			m_iRow++;
		}else if(m_iMode == 2){
			scrollUp();
		}else{
			m_iRow = m_iTop;
		}
	}

	protected void scrollUp()
	{
		for(int i = m_iTop; i < m_iBottom; i++)
			for(int j = m_iLeft; j <= m_iRight; j++){
				m_byteScreen[i][j] = m_byteScreen[i + 1][j];
				m_bReverseCell[i][j] = m_bReverseCell[i + 1][j];
			}
		for(int j = m_iLeft; j <= m_iRight; j++){
			m_byteScreen[m_iBottom][j] = 0x20;
			m_bReverseCell[m_iBottom][j] = false;
		}
	}

	/**
	 * Writes at the cursor. The wrap at the right end happens before the next character is
	 * written, as the mode says.
	 */
	protected void putCharacter(byte data)
	{
		if(m_iColumn > m_iRight){
			if(m_iMode == 3){
				for(int j = m_iLeft; j < m_iRight; j++){
					m_byteScreen[m_iRow][j] = m_byteScreen[m_iRow][j + 1];
					m_bReverseCell[m_iRow][j] = m_bReverseCell[m_iRow][j + 1];
				}
				m_iColumn = m_iRight;
			}else{
				m_iColumn = m_iLeft;
				lineFeed();
			}
		}
		if(m_iRow < 0 || m_iRow >= m_iRows || m_iColumn < 0 || m_iColumn >= m_iColumns)
			return;
		m_byteScreen[m_iRow][m_iColumn] = data;
		m_bReverseCell[m_iRow][m_iColumn] = m_bReverse;
		m_iColumn++;
	}

	/* ---- what a test reads ---- */

	/**
	 * @return the text of one row; the blank 0x7F shows as a space
	 */
	public synchronized String getLine(int iRow)
	{
		byte[] line = m_byteScreen[iRow].clone();
		for(int i = 0; i < line.length; i++)
			if(line[i] == 0x7F) line[i] = 0x20;
		try{
			return new String(line, m_bKanji ? "MS932" : "Cp437");
		}catch(UnsupportedEncodingException e){
			return new String(line);
		}
	}

	/**
	 * @return all rows joined with '\n'
	 */
	public synchronized String getText()
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < m_iRows; i++){
			if(i > 0) sb.append('\n');
			sb.append(getLine(i));
		}
		return sb.toString();
	}

	public synchronized boolean isReverse(int iRow, int iColumn)
	{
		return m_bReverseCell[iRow][iColumn];
	}

	public synchronized int getCursorRow() { return m_iRow; }
	public synchronized int getCursorColumn() { return m_iColumn; }
	public synchronized int[] getWindow() { return new int[]{ m_iLeft, m_iTop, m_iRight, m_iBottom }; }
	public synchronized int getMode() { return m_iMode; }
	public synchronized int getBlink() { return m_iBlink; }
	public synchronized int getBrightness() { return m_iBrightness; }
	public synchronized int getCodePage() { return m_iCodePage; }
	public synchronized int getInternational() { return m_iInternational; }
	public synchronized boolean isAnnunciatorOn(int iNumber) { return m_bAnnunciator[iNumber]; }
	public synchronized byte[] getGlyph(int iCode) { return m_Glyphs.get(iCode); }
	public synchronized boolean isUserCharacters() { return m_bUserCharacters; }
	public synchronized List<byte[]> getGraphicCommands() { return new ArrayList<byte[]>(m_GraphicCommands); }

	/**
	 * Waits until the display shows the text, or the time is up.
	 * @return the text shown at the end
	 */
	public synchronized String waitForText(String text, long lTimeout) throws InterruptedException
	{
		long end = System.currentTimeMillis() + lTimeout;
		while(!getText().equals(text)){
			long rest = end - System.currentTimeMillis();
			if(rest <= 0) break;
			wait(rest);
		}
		return getText();
	}

	public static void main(String[] args) throws Exception
	{
		DisplayStandIn objDisplay = new DisplayStandIn(2, 20);
		System.out.println("PortName=127.0.0.1 TcpSocketPort=" + objDisplay.getTcpPort() + " UdpSocketPort="
				+ objDisplay.getUdpPort());
		String strShown = "";
		while(true){
			String strText = objDisplay.waitForText(strShown + "?", 1000);
			if(!strText.equals(strShown)){
				strShown = strText;
				System.out.println("+--------------------+\n" + strText + "\n+--------------------+");
			}
		}
	}
}
