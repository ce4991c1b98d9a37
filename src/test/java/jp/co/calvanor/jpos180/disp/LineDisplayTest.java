package jp.co.calvanor.jpos180.disp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import jp.co.calvanor.jpos180.JposXml;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;
import standin.DisplayStandIn;

/**
 * The character display (DM-D202, 2x20, descriptors) through jpos.LineDisplay, the loader and the
 * factory, over Ethernet to the display stand-in: one test per job, then the window and marquee
 * rules.
 */
class LineDisplayTest implements LineDisplayConst
{
	static final String BLANK = "                    ";

	/**
	 * Shared by every test, so its log of received bytes grows across tests; directIO takes a mark
	 * so that it looks only at its own bytes.
	 */
	static DisplayStandIn m_Display;
	LineDisplay m_LineDisplay;

	@BeforeAll
	static void startDisplay() throws Exception
	{
		// Two rows of twenty columns, matching the padding in assertShows.
		m_Display = new DisplayStandIn(2, 20);
		JposXml.use(entry("DM-D202", "DMD202", m_Display),
				entry("DM-D202-Big5", "DMD202", m_Display, "TwoByteCharacter", "3"));
	}

	@AfterAll
	static void stopDisplay()
	{
		if (m_Display != null)
			m_Display.close();
	}

	/**
	 * A jpos.xml entry of a display pointing at the stand-in.
	 * @param props more property names and values, alternating
	 */
	static String entry(String logicalName, String serviceClass, DisplayStandIn display, String... props)
	{
		String[] all = { "deviceCategory", "LineDisplay", "PhysicalDevice", logicalName, "PortType", "3",
				"PortName", "127.0.0.1", "TcpSocketPort", String.valueOf(display.getTcpPort()),
				"UdpSocketPort", String.valueOf(display.getUdpPort()) };
		// Grows the array to make room for the extra pairs; with "CharacterMode","0" it goes from
		// 12 to 14 slots.
		all = Arrays.copyOf(all, all.length + props.length);
		// Copies the extra pairs into the tail, indexes 12 and 13 in that example, after the base
		// pairs.
		System.arraycopy(props, 0, all, all.length - props.length, props.length);
		// The service class is the simple name inside the disp package, so "DMD202" becomes
		// jp.co.calvanor.jpos180.disp.DMD202.
		return JposXml.entry(logicalName, "jp.co.calvanor.jpos180.disp." + serviceClass, "LineDisplay", all);
	}

	@BeforeEach
	void openClaimEnable() throws Exception
	{
		m_LineDisplay = new LineDisplay();
		m_LineDisplay.open("DM-D202");
		// Claim must come after open and before enable; it waits up to 1000 ms for the port.
		m_LineDisplay.claim(1000);
		m_LineDisplay.setDeviceEnabled(true);
	}

	@AfterEach
	void close() throws Exception
	{
		// Some tests close the device themselves, and closing an already closed JavaPOS device
		// throws, so the state is checked first.
		if (m_LineDisplay.getState() != JposConst.JPOS_S_CLOSED)
			m_LineDisplay.close();
	}

	/**
	 * Waits until the stand-in shows the two lines.
	 */
	static void assertShows(String line0, String line1) throws Exception
	{
		// Each line is padded with BLANK and then cut to 20 characters, so "HELLO" becomes HELLO
		// followed by 15 spaces, and anything beyond column 20 is dropped.
		String text = (line0 + BLANK).substring(0, 20) + "\n" + (line1 + BLANK).substring(0, 20);
		assertEquals(text, m_Display.waitForText(text, 3000));
	}

	/**
	 * Waits until the stand-in's state gives the expected value (the service's write returns once
	 * the bytes are out, before the stand-in has read them).
	 */
	static void await(Object expected, Supplier<Object> actual) throws InterruptedException
	{
		// Polls at most 300 times at 10 ms, about three seconds, and stops as soon as the value
		// matches.
		for (int i = 0; i < 300 && !expected.equals(actual.get()); i++)
			Thread.sleep(10);
		// A final read gives the failure message the last value seen.
		assertEquals(expected, actual.get());
	}

	byte[] receivedSince(int mark)
	{
		byte[] received = m_Display.getReceived();
		// The mark is an earlier length of the received log, so this returns only the bytes that
		// arrived after it.
		return Arrays.copyOfRange(received, mark, received.length);
	}

	static void assertIllegal(int extended, Executable call)
	{
		// The error code must always be JPOS_E_ILLEGAL; an extended argument of 0 means that any
		// extended code is accepted.
		JposException e = assertThrows(JposException.class, call);
		assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode(), e.getMessage());
		if (extended != 0)
			assertEquals(extended, e.getErrorCodeExtended(), e.getMessage());
	}

	/* ---- jobs ---- */

	@Test
	void openClaimEnableReleaseClose() throws Exception
	{
		// claim initializes the display: ESC @ behind the display select
		await(true, () -> indexOf(m_Display.getReceived(), new byte[] { 0x1B, 0x3D, 0x02, 0x1B, 0x74, 0x00, 0x1B, 0x52,
				0x00, 0x1B, 0x40 }) >= 0);
		// Claimed and enabled by openClaimEnable before this test started.
		assertTrue(m_LineDisplay.getClaimed());
		assertTrue(m_LineDisplay.getDeviceEnabled());
		// the port is claimed: a second instance times out, and claims once it is released
		LineDisplay other = new LineDisplay();
		other.open("DM-D202");
		// A timeout of 0 does not wait, so the port held by the first instance yields
		// JPOS_E_TIMEOUT at once.
		JposException e = assertThrows(JposException.class, () -> other.claim(0));
		assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
		m_LineDisplay.setDeviceEnabled(false);
		// Release frees the port; disabling comes first, then the second instance's claim below
		// succeeds.
		m_LineDisplay.release();
		assertFalse(m_LineDisplay.getClaimed());
		other.claim(1000);
		other.close();
		m_LineDisplay.close();
		assertEquals(JposConst.JPOS_S_CLOSED, m_LineDisplay.getState());
	}

	@Test
	void displayTextWithEachAttribute() throws Exception
	{
		m_LineDisplay.displayText("HELLO", DISP_DT_NORMAL);
		assertShows("HELLO", "");
		await(0, m_Display::getBlink);

		m_LineDisplay.displayText(" BLINK", DISP_DT_BLINK);
		assertShows("HELLO BLINK", "");
		await(m_LineDisplay.getBlinkRate() / 100, m_Display::getBlink);

		m_LineDisplay.displayText(" R", DISP_DT_REVERSE);
		assertShows("HELLO BLINK R", "");
		await(0, m_Display::getBlink);
		// "HELLO BLINK R" puts R at column 12 (HELLO 0-4, space 5, BLINK 6-10, space 11), the only
		// reversed cell checked.
		await(true, () -> m_Display.isReverse(0, 12));
		assertFalse(m_Display.isReverse(0, 0));
	}

	@Test
	void displayTextAt() throws Exception
	{
		m_LineDisplay.displayTextAt(1, 3, "AB", DISP_DT_NORMAL);
		assertShows("", "   AB");
		assertEquals(1, m_LineDisplay.getCursorRow());
		// Two characters written from column 3 leave the cursor at 3 + 2 = 5.
		assertEquals(5, m_LineDisplay.getCursorColumn());
	}

	@Test
	void clearText() throws Exception
	{
		// CR LF moves the output to row 1.
		m_LineDisplay.displayText("TEXT\r\nMORE", DISP_DT_NORMAL);
		assertShows("TEXT", "MORE");
		m_LineDisplay.clearText();
		assertShows("", "");
		assertEquals(0, m_LineDisplay.getCursorRow());
		// clearText also homes the cursor.
		assertEquals(0, m_LineDisplay.getCursorColumn());
	}

	@Test
	void windows() throws Exception
	{
		m_LineDisplay.displayText("FULL SCREEN", DISP_DT_NORMAL);
		// Viewport at row 1, column 5, one row by ten columns, with a logical window of the same
		// size; it becomes window 1 and Rows and Columns now report its size.
		m_LineDisplay.createWindow(1, 5, 1, 10, 1, 10);
		assertEquals(1, m_LineDisplay.getCurrentWindow());
		assertEquals(1, m_LineDisplay.getRows());
		assertEquals(10, m_LineDisplay.getColumns());
		m_LineDisplay.displayText("WINDOW", DISP_DT_NORMAL);
		assertShows("FULL SCREEN", "     WINDOW");

		m_LineDisplay.setCurrentWindow(0);
		// Clearing window 0 wipes the whole screen, window 1's area included.
		m_LineDisplay.clearText();
		assertShows("", "");
		// Redraws window 1 from its own buffer and makes it the current window.
		m_LineDisplay.refreshWindow(1);
		assertEquals(1, m_LineDisplay.getCurrentWindow());
		assertShows("", "     WINDOW");

		m_LineDisplay.destroyWindow();
		assertEquals(0, m_LineDisplay.getCurrentWindow());
	}

	@Test
	void scrollText() throws Exception
	{
		// A ten-column viewport over a twenty-column window: twenty characters fill the window,
		// but only the first ten are visible.
		m_LineDisplay.createWindow(1, 0, 1, 10, 1, 20);
		m_LineDisplay.displayText("0123456789ABCDEFGHIJ", DISP_DT_NORMAL);
		assertShows("", "0123456789");
		// Scrolling left by 5 shows window columns 5-14, "56789ABCDE".
		m_LineDisplay.scrollText(DISP_ST_LEFT, 5);
		assertShows("", "56789ABCDE");
		m_LineDisplay.scrollText(DISP_ST_RIGHT, 5);
		assertShows("", "0123456789");
	}

	@Test
	void marquee() throws Exception
	{
		m_LineDisplay.createWindow(0, 0, 1, 10, 1, 20);
		// INIT means the next displayText only fills the marquee buffer.
		m_LineDisplay.setMarqueeType(DISP_MT_INIT);
		m_LineDisplay.displayText("MARQUEE", DISP_DT_NORMAL);
		m_LineDisplay.setMarqueeFormat(DISP_MF_WALK);
		m_LineDisplay.setMarqueeUnitWait(100);
		m_LineDisplay.setMarqueeRepeatWait(100);
		// Starting LEFT with the WALK format brings the text in from the right edge of the
		// ten-column viewport.
		m_LineDisplay.setMarqueeType(DISP_MT_LEFT);
		// walking in from the right, one column per unit
		assertShows("         M", "");
		// Seven letters end at column 9, leaving three leading spaces.
		assertShows("   MARQUEE", "");
		// NONE stops the marquee; marqueeRules shows that text is refused while it runs.
		m_LineDisplay.setMarqueeType(DISP_MT_NONE);
		// stopped: text is taken again
		m_LineDisplay.displayText("X", DISP_DT_NORMAL);
	}

	@Test
	void teletype() throws Exception
	{
		m_LineDisplay.setInterCharacterWait(100);
		m_LineDisplay.displayText("ABCDE", DISP_DT_NORMAL);
		// one character per wait: the stand-in sees the text grow
		String seen = m_Display.waitForText("ABC" + BLANK.substring(3) + "\n" + BLANK, 3000);
		// Accepts any frame that begins with ABC, which the await just returned.
		assertTrue(seen.startsWith("ABC"), seen);
		assertShows("ABCDE", "");
	}

	@Test
	void teletypeScrollsTheViewportOfATallWindow() throws Exception
	{
		// A two-row viewport over a four-row logical window, both twenty columns wide.
		m_LineDisplay.createWindow(0, 0, 2, 20, 4, 20);
		m_LineDisplay.displayText("A\r\nB\r\nC\r\nDDDDDDDDDDDDDDDDDDDD", DISP_DT_NORMAL);
		// The four lines fill all four rows; scrolling up by 2 moves the viewport onto rows 2-3.
		m_LineDisplay.scrollText(DISP_ST_UP, 2);
		m_LineDisplay.setInterCharacterWait(50);
		// the window scrolls as the text wraps; the viewport, moved down, shows the window's last two rows
		m_LineDisplay.displayText("E", DISP_DT_NORMAL);
		// Writing E wraps past the full D row, scrolls the window up one row, and the viewport
		// still shows its last two rows.
		assertShows("DDDDDDDDDDDDDDDDDDDD", "E");
	}

	@Test
	void descriptors() throws Exception
	{
		m_LineDisplay.setDescriptor(2, DISP_SD_ON);
		await(true, () -> m_Display.isAnnunciatorOn(3));
		m_LineDisplay.setDescriptor(4, DISP_SD_ON);
		m_LineDisplay.setDescriptor(2, DISP_SD_OFF);
		await(false, () -> m_Display.isAnnunciatorOn(3));
		await(true, () -> m_Display.isAnnunciatorOn(5));
		m_LineDisplay.clearDescriptors();
		await(false, () -> m_Display.isAnnunciatorOn(5));
	}

	@Test
	void deviceBrightness() throws Exception
	{
		m_LineDisplay.setDeviceBrightness(40);
		await(2, m_Display::getBrightness);
		// step 0 blanks the screen
		m_LineDisplay.setDeviceBrightness(0);
		await(255, m_Display::getBlink);
		m_LineDisplay.setDeviceBrightness(100);
		await(4, m_Display::getBrightness);
		await(0, m_Display::getBlink);
		// 101 is above the 0-100 range and is refused with extended code 7001.
		assertIllegal(7001, () -> m_LineDisplay.setDeviceBrightness(101));
	}

	@Test
	void blinkRate() throws Exception
	{
		m_LineDisplay.setBlinkRate(500);
		m_LineDisplay.displayText("B", DISP_DT_BLINK);
		assertShows("B", "");
		await(5, m_Display::getBlink);
		m_LineDisplay.setBlinkRate(1000);
		await(10, m_Display::getBlink);
	}

	@Test
	void characterSet() throws Exception
	{
		m_LineDisplay.setCharacterSet(850);
		m_LineDisplay.displayText("\u00e9", DISP_DT_NORMAL);
		assertShows("\u00e9", "");
		await(2, m_Display::getCodePage);
		// An unlisted set is refused, and the current set stays at 850.
		assertIllegal(0, () -> m_LineDisplay.setCharacterSet(1234));
		assertEquals(850, m_LineDisplay.getCharacterSet());
	}

	@Test
	void defineGlyph() throws Exception
	{
		// 5x7, one byte per row, the low five bits: a frame
		byte[] glyph = { 0x1F, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1F };
		// Rows 1F, 11 and 1F make a frame; column 0 has all seven rows set, giving 7F, while
		// columns 1-3 have only the top row (bit 6) and the bottom row (bit 0) set, giving 41.
		m_LineDisplay.defineGlyph(0x21, glyph);
		// sent column by column, the bottom row in bit 0
		await("7F 41 41 41 7F", () -> hex(m_Display.getGlyph(0x21)));
		await(true, m_Display::isUserCharacters);
		// Six rows instead of seven is refused with extended code 7002.
		assertIllegal(7002, () -> m_LineDisplay.defineGlyph(0x22, new byte[6]));
	}

	@Test
	void cursor() throws Exception
	{
		m_LineDisplay.setCursorRow(1);
		m_LineDisplay.setCursorColumn(5);
		m_LineDisplay.displayText("XY", DISP_DT_NORMAL);
		assertShows("", "     XY");
		// XY written from column 5 leaves the cursor at 7.
		assertEquals(7, m_LineDisplay.getCursorColumn());
		m_LineDisplay.setCursorColumn(6);
		int[] aChar = new int[1];
		// Column 6 holds the Y written above.
		m_LineDisplay.readCharacterAtCursor(aChar);
		assertEquals('Y', aChar[0]);
		// With CursorUpdate off, Z overwrites the Y at column 6 and the cursor stays where it was.
		m_LineDisplay.setCursorUpdate(false);
		m_LineDisplay.displayText("Z", DISP_DT_NORMAL);
		assertEquals(6, m_LineDisplay.getCursorColumn());
		assertShows("", "     XZ");
		// A block cursor type is refused on this model.
		assertIllegal(0, () -> m_LineDisplay.setCursorType(DISP_CT_BLOCK));
	}

	@Test
	void retrieveStatistics() throws Exception
	{
		m_LineDisplay.displayText("COUNT", DISP_DT_NORMAL);
		// A one-element array that the call fills with the statistics XML.
		String[] statistics = { "" };
		m_LineDisplay.retrieveStatistics(statistics);
		assertTrue(statistics[0].contains("<DeviceCategory UPOS=\"LineDisplay\"/>"), statistics[0]);
	}

	@Test
	void directIO() throws Exception
	{
		m_LineDisplay.displayText("RAW", DISP_DT_NORMAL);
		assertShows("RAW", "");
		// Taken after RAW is shown, so the bytes examined start after that text.
		int mark = m_Display.getReceived().length;
		// Raw display command bytes whose effect is checked on screen: DIO appears at row 1 from
		// column 1.
		byte[] raw = { 0x1F, 0x24, 0x02, 0x02, 'D', 'I', 'O' };
		m_LineDisplay.directIO(100, new int[1], raw);
		assertShows("RAW", " DIO");
		byte[] received = receivedSince(mark);
		// passed through after the character set, without the display select
		assertArrayEquals(raw, Arrays.copyOfRange(received, received.length - raw.length, received.length));
		// The display-select sequence sent at claim is absent from the pass-through.
		assertEquals(-1, indexOf(received, new byte[] { 0x1B, 0x3D, 0x02 }));
		// Data given as a String is refused with 7003, and command 101 is refused on this model
		// with 1006.
		assertIllegal(7003, () -> m_LineDisplay.directIO(100, new int[1], "text"));
		assertIllegal(1006, () -> m_LineDisplay.directIO(101, new int[1], null));
	}

	@Test
	void checkHealth() throws Exception
	{
		// The internal health check is refused with extended code 1006.
		assertIllegal(1006, () -> m_LineDisplay.checkHealth(JposConst.JPOS_CH_INTERNAL));
		if (GraphicsEnvironment.isHeadless()) {
			// the interactive check needs a screen: run it in a JVM on a virtual one
			assumeTrue(new File("/usr/bin/xvfb-run").canExecute(), "no screen and no xvfb-run");
			m_LineDisplay.close();
			// Runs main in a child JVM under xvfb-run with the same Java and class path, merging
			// its stderr into stdout.
			Process child = new ProcessBuilder("xvfb-run", "-a", System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), LineDisplayTest.class.getName()).redirectErrorStream(true)
					.start();
			// Fails if the child is still running after 60 s.
			assertTrue(child.waitFor(60, TimeUnit.SECONDS));
			String out = new String(child.getInputStream().readAllBytes());
			assertEquals(0, child.exitValue(), out);
			// The child prints CheckHealthText, which must report completion.
			assertTrue(out.contains("Interactive HCheck: Complete"), out);
			return;
		}
		assertEquals("Interactive HCheck: Complete", interactiveCheckHealth(m_LineDisplay));
		assertShows("Interactive HCheck!!", "DeviceName=DM-D202");
	}

	/**
	 * The interactive check: presses [Start], then [Close] on the dialog.
	 * @return CheckHealthText
	 */
	static String interactiveCheckHealth(LineDisplay lineDisplay) throws Exception
	{
		// The dialog is modal to this test's thread, so a second thread finds and presses its
		// buttons.
		Thread presser = new Thread(() -> {
			try {
				for (String label : new String[] { "Start", "Close" }) {
					Button button = null;
					// Up to 500 tries at 10 ms, about five seconds per button, for a showing
					// dialog with an enabled button of that label.
					for (int i = 0; i < 500 && button == null; i++) {
						Thread.sleep(10);
						for (Window window : Window.getWindows())
							if (window instanceof Dialog && window.isShowing())
								for (java.awt.Component c : ((Dialog)window).getComponents())
									if (c instanceof Button && ((Button)c).getLabel().equals(label) && c.isEnabled())
										button = (Button)c;
					}
					// An effectively final copy for the lambda; if no button was found it is null,
					// and the exception that follows is printed.
					Button pressed = button;
					// Dispatched on the AWT event thread and awaited, so Start is handled before
					// Close is looked for.
					java.awt.EventQueue.invokeAndWait(() -> pressed.dispatchEvent(
							new ActionEvent(pressed, ActionEvent.ACTION_PERFORMED, label)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so a presser still waiting does not keep the JVM alive.
		presser.setDaemon(true);
		presser.start();
		// The presser was started first, so it can act while the dialog from this call is showing.
		lineDisplay.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
		return lineDisplay.getCheckHealthText();
	}

	/**
	 * The interactive check in a JVM with a (virtual) screen.
	 */
	public static void main(String[] args) throws Exception
	{
		startDisplay();
		LineDisplay lineDisplay = new LineDisplay();
		lineDisplay.open("DM-D202");
		lineDisplay.claim(1000);
		lineDisplay.setDeviceEnabled(true);
		System.out.println(interactiveCheckHealth(lineDisplay));
		// The second line is padded to twenty: the 18 characters of DeviceName=DM-D202 plus two
		// spaces.
		System.out.println(m_Display.waitForText("Interactive HCheck!!\nDeviceName=DM-D202  ", 3000));
		lineDisplay.close();
		// Exits explicitly so that AWT threads do not hold the JVM open; the parent checks for
		// exit code 0.
		System.exit(0);
	}

	/* ---- rules: windows and marquee ---- */

	@Test
	void displayTextAtOutsideTheWindowIsRefused() throws Exception
	{
		// The screen has rows 0-1 and 20 columns, so row 2 is refused with 7001 and column 21 with
		// 7002.
		assertIllegal(7001, () -> m_LineDisplay.displayTextAt(2, 0, "X", DISP_DT_NORMAL));
		assertIllegal(7002, () -> m_LineDisplay.displayTextAt(0, 21, "X", DISP_DT_NORMAL));
		m_LineDisplay.createWindow(1, 0, 1, 10, 1, 10);
		// Once the one-row window is current, row 1 lies outside it.
		assertIllegal(7001, () -> m_LineDisplay.displayTextAt(1, 0, "X", DISP_DT_NORMAL));
		assertIllegal(7001, () -> m_LineDisplay.displayText(null, DISP_DT_NORMAL));
		// Attribute 4 is not a valid DISP_DT value and is refused with 7004.
		assertIllegal(7004, () -> m_LineDisplay.displayTextAt(0, 0, "X", 4));
	}

	@Test
	void createWindowChecksItsSizeAndTheNumberOfWindows() throws Exception
	{
		// Row 2 is off the screen (7001), two rows from row 1 overflow it (7003), and columns
		// 15-24 overflow twenty (7004).
		assertIllegal(7001, () -> m_LineDisplay.createWindow(2, 0, 1, 10, 1, 10));
		assertIllegal(7003, () -> m_LineDisplay.createWindow(1, 0, 2, 10, 2, 10));
		assertIllegal(7004, () -> m_LineDisplay.createWindow(0, 15, 1, 10, 1, 10));
		// the logical window may exceed the viewport in one direction only
		assertIllegal(7005, () -> m_LineDisplay.createWindow(0, 0, 1, 10, 2, 20));
		// Four windows are accepted, numbered 1-4; the fifth and window 5 are refused, and window
		// 0 cannot be destroyed.
		for (int i = 1; i <= 4; i++)
			m_LineDisplay.createWindow(0, 0, 1, 10, 1, 10);
		assertEquals(4, m_LineDisplay.getCurrentWindow());
		assertIllegal(0, () -> m_LineDisplay.createWindow(0, 0, 1, 10, 1, 10));
		assertIllegal(0, () -> m_LineDisplay.setCurrentWindow(5));
		m_LineDisplay.setCurrentWindow(0);
		assertIllegal(0, () -> m_LineDisplay.destroyWindow());
	}

	@Test
	void marqueeRules() throws Exception
	{
		// horizontal only
		assertIllegal(0, () -> m_LineDisplay.setMarqueeType(DISP_MT_UP));
		m_LineDisplay.createWindow(0, 0, 1, 10, 1, 20);
		m_LineDisplay.setMarqueeType(DISP_MT_INIT);
		m_LineDisplay.displayText("RUNNING", DISP_DT_NORMAL);
		// INIT only fills the buffer
		assertEquals(BLANK + "\n" + BLANK, m_Display.waitForText("RUNNING", 200));
		m_LineDisplay.setMarqueeUnitWait(20);
		m_LineDisplay.setMarqueeType(DISP_MT_RIGHT);
		// While the marquee runs, text, clearing and a format of 3 are all refused.
		assertIllegal(0, () -> m_LineDisplay.displayText("X", DISP_DT_NORMAL));
		assertIllegal(0, () -> m_LineDisplay.clearText());
		assertIllegal(0, () -> m_LineDisplay.setMarqueeFormat(3));
		m_LineDisplay.setMarqueeType(DISP_MT_NONE);
	}

	static String hex(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		// A null array gives an empty string; masking with 0xFF keeps (byte)0xA4 as A4 instead of
		// a sign-extended value.
		for (int i = 0; data != null && i < data.length; i++)
			sb.append(i == 0 ? "" : " ").append(String.format("%02X", data[i] & 0xFF));
		return sb.toString();
	}

	@Test
	void characterSetOfTheTwoByteLanguage() throws Exception
	{
		// Reopens with the Big5 entry, which is needed for character set 950 to be listed.
		m_LineDisplay.close();
		m_LineDisplay.open("DM-D202-Big5");
		m_LineDisplay.claim(1000);
		m_LineDisplay.setDeviceEnabled(true);
		assertTrue(m_LineDisplay.getCharacterSetList().endsWith(",950"), m_LineDisplay.getCharacterSetList());
		m_LineDisplay.setCharacterSet(950);
		m_LineDisplay.displayText("\u4e2d", DISP_DT_NORMAL);
		// two-byte mode around the Big5 code
		await(true, () -> indexOf(m_Display.getReceived(), new byte[] { 0x1C, 0x26, (byte)0xA4, (byte)0xA4 }) >= 0);
		// 932 is not in this device's list and is refused with 7001.
		assertIllegal(7001, () -> m_LineDisplay.setCharacterSet(932));
	}

	static int indexOf(byte[] data, byte[] pattern)
	{
		// Tries each start offset and returns the first match; if the pattern is longer than the
		// data, the loop does not run and -1 is returned.
		for (int i = 0; i + pattern.length <= data.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + pattern.length), pattern))
				return i;
		return -1;
	}
}
