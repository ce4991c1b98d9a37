/*
 * Runs a single T88II POSPrinter control through the JavaPOS loader and factory against a
 * PrinterDevice on loopback TCP and UDP, and checks the printed commands in the device's log along
 * with events, properties and errors. setUp writes jpos.xml, sets the loader's system properties
 * before the first open, registers listeners that put every event into one queue, and opens,
 * claims and enables the control all tests share. clearEvents empties the queue before each test.
 * Output checks take mark() before printing and read printedSince from that offset, so earlier
 * output is ignored. Tests that change the cover, async mode or claim put them back, so later
 * tests find the control claimed and enabled.
 */
package jp.co.calvanor.jpos180.ptr;

import static org.junit.jupiter.api.Assertions.*;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.calvanor.jpos180.HealthDialog;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

import standin.PrinterDevice;

/**
 * The receipt printer's jobs through jpos.POSPrinter, the JavaPOS loader and the factory, against the
 * stand-in printer (T88II over Ethernet on loopback); each test reads what the stand-in printed.
 */
public class POSPrinterTest implements POSPrinterConst, JposConst
{
	/**
	 * Every JavaPOS escape sequence below begins with this character, as in ESC + "|bC".
	 */
	static final String ESC = "\u001b";

	@TempDir
	static Path m_Dir;
	static PrinterDevice m_Device;
	static POSPrinter m_Ptr;
	/**
	 * Typed Object because it holds output-complete, error and status events; nextEvent picks one
	 * type and drops the others it polls past.
	 */
	static final BlockingQueue<Object> m_Events = new LinkedBlockingQueue<Object>();
	/**
	 * Volatile because the test thread sets it and the event thread reads it. While it is
	 * non-null, the error listener blocks after queuing the event until the gate opens or 5 s
	 * pass, which keeps the error pending while the test acts.
	 */
	static volatile CountDownLatch m_ErrorGate = null;

	@BeforeAll
	static void setUp() throws Exception
	{
		m_Device = new PrinterDevice("T88II");
		Path xml = m_Dir.resolve("jpos.xml");
		// The ports come from the device, so it must be created before the file is written.
		Files.writeString(xml, "<?xml version=\"1.0\"?><!DOCTYPE JposEntries PUBLIC \"-//JavaPOS//DTD//EN\" \"jpos/res/jcl.dtd\"><JposEntries>"
				+ "<JposEntry logicalName=\"T88II\">"
				+ "<creation factoryClass=\"jp.co.calvanor.jpos180.util.EpsonJposServiceInstanceFactory\" serviceClass=\"jp.co.calvanor.jpos180.ptr.T88II\"/>"
				+ "<vendor name=\"v\" url=\"\"/><jpos category=\"POSPrinter\" version=\"1.8\"/><product description=\"d\" name=\"n\" url=\"\"/>"
				+ prop("PhysicalDevice", "TM-T88II") + prop("PortType", "3") + prop("PortName", "127.0.0.1")
				+ prop("TcpSocketPort", String.valueOf(m_Device.getTcpPort())) + prop("UdpSocketPort", String.valueOf(m_Device.getUdpPort()))
				+ "</JposEntry></JposEntries>");
		// These properties must be set before the first POSPrinter.open, because the loader reads
		// its configuration when it is first used; statistics go to the temp directory.
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile", xml.toString());
		System.setProperty("jp.co.calvanor.statistics.dir", m_Dir.resolve("statistics").toString());

		m_Ptr = new POSPrinter();
		m_Ptr.addOutputCompleteListener(e -> m_Events.add(e));
		// The event is queued before the wait, so nextEvent in the test sees it while the listener
		// is still blocked; an interrupt just ends the wait.
		m_Ptr.addErrorListener(e -> {
			m_Events.add(e);
			try {
				CountDownLatch gate = m_ErrorGate;
				if (gate != null) {
					gate.await(5, TimeUnit.SECONDS);	// the application answers later
				}
			} catch (InterruptedException ex) {
			}
		});
		m_Ptr.addStatusUpdateListener(e -> m_Events.add(e));
		// Also called by releaseCloseAndOpenAgain to restore the shared state after it closes the
		// control.
		openClaimEnable();
	}

	static void openClaimEnable() throws JposException
	{
		m_Ptr.open("T88II");
		m_Ptr.claim(10000);
		m_Ptr.setDeviceEnabled(true);
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		m_Ptr.close();
		m_Device.close();
	}

	@BeforeEach
	void clearEvents()
	{
		// Clears events left over from earlier tests; late arrivals can still slip in, which is
		// why awaitStatus skips other statuses.
		m_Events.clear();
	}

	static String prop(String name, String value)
	{
		// Builds one String-typed prop element; for example prop("PortType", "3") gives <prop
		// name="PortType" type="String" value="3"/>.
		return "<prop name=\"" + name + "\" type=\"String\" value=\"" + value + "\"/>";
	}

	/** The length of the stand-in's log now: what it prints from here on belongs to the caller. */
	static int mark() throws Exception
	{
		return m_Device.getLog().length();
	}

	static String printedSince(int iFrom, String strLast) throws Exception
	{
		// Blocks for up to 5000 ms until strLast appears in the log, then cuts off everything
		// before iFrom.
		return m_Device.awaitLog(strLast, 5000).substring(iFrom);
	}

	static <T> T nextEvent(Class<T> type) throws InterruptedException
	{
		// Deadline of 10 s; each poll waits only for the time that remains.
		long lEnd = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < lEnd) {
			Object e = m_Events.poll(lEnd - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			// isInstance(null) is false, so a poll that times out just loops back to the deadline
			// check.
			if (type.isInstance(e)) {
				return type.cast(e);
			}
		}
		fail("no " + type.getSimpleName());
		// Not reached, because fail throws; it is there so the method compiles.
		return null;
	}

	/** Waits for the StatusUpdateEvent of that status (others, e.g. late ones of an earlier test, pass by). */
	static void awaitStatus(int iStatus) throws InterruptedException
	{
		// Each nextEvent call gets its own 10 s window, so a stream of other statuses can stretch
		// the total wait.
		while (nextEvent(StatusUpdateEvent.class).getStatus() != iStatus) {
		}
	}

	@Test
	void releaseCloseAndOpenAgain() throws Exception
	{
		// The device is disabled before release; once released, output fails with
		// JPOS_E_NOTCLAIMED, not a device error.
		m_Ptr.setDeviceEnabled(false);
		m_Ptr.release();
		assertFalse(m_Ptr.getClaimed());
		JposException e = assertThrows(JposException.class, () -> m_Ptr.printNormal(PTR_S_RECEIPT, "x\n"));
		assertEquals(JPOS_E_NOTCLAIMED, e.getErrorCode());
		m_Ptr.close();
		assertEquals(JPOS_S_CLOSED, m_Ptr.getState());
		// Marked before reopening so the log checked below is the initialisation sent by the new
		// claim.
		int iFrom = mark();
		openClaimEnable();
		assertTrue(m_Ptr.getDeviceEnabled());
		assertEquals(JPOS_S_IDLE, m_Ptr.getState());
		// claim initialises the printer: ESC @, ASB on, the ID queries
		assertTrue(printedSince(iFrom, "[GS I 1]").contains("[ESC @][ESC = 1][GS a 255]"));
	}

	@Test
	void printNormalAndImmediateWithEscapeSequences() throws Exception
	{
		int iFrom = mark();
		// Bold, underline, centre, feed three lines and double width, each followed by text, so
		// every assertion finds the command directly before its word.
		m_Ptr.printNormal(PTR_S_RECEIPT, ESC + "|bCBold" + ESC + "|N " + ESC + "|uCUnder" + ESC + "|N\n"
				+ ESC + "|cATotal\n" + ESC + "|3lF" + ESC + "|2CWide\n");
		String strLog = printedSince(iFrom, "Wide");
		assertTrue(strLog.contains("[ESC E 1]Bold"), strLog);
		assertTrue(strLog.contains("[ESC - 1]Under"), strLog);
		assertTrue(strLog.contains("[ESC a 1]Total"), strLog);
		assertTrue(strLog.contains("[ESC d 3]"), strLog);
		assertTrue(strLog.contains("[GS ! 16]Wide"), strLog);

		iFrom = mark();
		// Nothing in the log marks the end of the printImmediate output except the GS V command
		// produced by the ESC|100fP cut sequence, so the wait is for that.
		m_Ptr.printImmediate(PTR_S_RECEIPT, "Now\n" + ESC + "|100fP");
		strLog = printedSince(iFrom, "[GS V");
		assertTrue(strLog.contains("Now\n"), strLog);
	}

	@Test
	void printBarCodes() throws Exception
	{
		int iFrom = mark();
		// 13 digits for JAN-13, height 162, width 300, centred, with text below.
		m_Ptr.printBarCode(PTR_S_RECEIPT, "4901234567894", PTR_BCS_JAN13, 162, 300, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);
		String strLog = printedSince(iFrom, "[GS k");
		assertTrue(strLog.contains("[GS k"), strLog);
		// The raw bytes are decoded as ISO-8859-1 so each byte is one character; only the first
		// twelve digits are checked.
		assertTrue(new String(m_Device.getReceived(), "ISO-8859-1").contains("490123456789"));

		// the T88 models print the 1-D symbologies only
		for (int iSymbology : new int[] { PTR_BCS_PDF417, 504 }) {
			JposException e = assertThrows(JposException.class,
					() -> m_Ptr.printBarCode(PTR_S_RECEIPT, "2D", iSymbology, 200, 200, PTR_BC_CENTER, PTR_BC_TEXT_NONE));
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		}
	}

	static String bmp(String name, int w, int h) throws Exception
	{
		// A 1-bit image of 8×8 squares: (x / 8 + y / 8) % 2 is 0 for x and y in 0..7 (white) and 1
		// at x = 8, y = 0 (black).
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, ((x / 8 + y / 8) % 2 == 0) ? 0xffffff : 0);
			}
		}
		File f = m_Dir.resolve(name).toFile();
		// ImageIO.write returns false when it has no BMP writer for the image, which would leave
		// no file.
		assertTrue(ImageIO.write(img, "bmp", f));
		return f.getPath();
	}

	@Test
	void printBitmapSetBitmapAndLogo() throws Exception
	{
		String strFile = bmp("logo.bmp", 64, 32);
		int iFrom = mark();
		m_Ptr.printBitmap(PTR_S_RECEIPT, strFile, PTR_BM_ASIS, PTR_BM_CENTER);
		String strLog = printedSince(iFrom, "[GS v");
		assertTrue(strLog.contains("[GS v <"), strLog);

		// Stores the image as bitmap 1 and "Shop\n" as the top logo; nothing is printed until the
		// escape sequences below call them up.
		m_Ptr.setBitmap(1, PTR_S_RECEIPT, strFile, PTR_BM_ASIS, PTR_BM_LEFT);
		m_Ptr.setLogo(PTR_L_TOP, "Shop\n");
		iFrom = mark();
		// ESC|tL prints the top logo and ESC|1B prints bitmap 1, both ahead of the text.
		m_Ptr.printNormal(PTR_S_RECEIPT, ESC + "|tL" + ESC + "|1BAfter logo\n");
		strLog = printedSince(iFrom, "After logo");
		assertTrue(strLog.indexOf("Shop") < strLog.indexOf("After logo"), strLog);
		// After "Shop", one of the raster, graphics or stored-image commands must come before
		// "After logo", which shows that bitmap 1 was printed in between.
		assertTrue(strLog.substring(strLog.indexOf("Shop")).matches("(?s).*\\[(GS v|GS \\( L|FS p|GS /).*After logo.*"), strLog);
	}

	@Test
	void rotatePrint() throws Exception
	{
		int iFrom = mark();
		// In the log, the rotated text is wrapped in ESC T, ESC W and ESC L commands and ends with
		// [FF] once rotation returns to normal; printedSince waits for that [FF].
		m_Ptr.rotatePrint(PTR_S_RECEIPT, PTR_RP_LEFT90);
		m_Ptr.printNormal(PTR_S_RECEIPT, "Sideways\n");
		m_Ptr.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);
		String strLog = printedSince(iFrom, "[FF]");
		assertTrue(strLog.matches("(?s).*\\[ESC T [13]\\]\\[ESC W .*\\]\\[ESC L\\].*Sideways.*\\[FF\\].*"), strLog);
	}

	@Test
	void transactionPrint() throws Exception
	{
		int iFrom = mark();
		m_Ptr.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
		m_Ptr.printNormal(PTR_S_RECEIPT, "Line one\n");
		m_Ptr.printNormal(PTR_S_RECEIPT, "Line two\n");
		// Waits 200 ms and then checks that nothing has been printed: in transaction mode the
		// lines are held until PTR_TP_NORMAL.
		Thread.sleep(200);
		assertFalse(m_Device.getLog().substring(iFrom).contains("Line one"));
		m_Ptr.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
		String strLog = printedSince(iFrom, "Line two");
		assertTrue(strLog.contains("Line one\n"), strLog);
	}

	@Test
	void cutPaperAndMarkFeed() throws Exception
	{
		int iFrom = mark();
		m_Ptr.cutPaper(90);
		String strLog = printedSince(iFrom, "[GS V");
		// cutPaper(90) is sent as GS V 1 on this model.
		assertTrue(strLog.contains("[GS V 1]"), strLog);
		// the T88 models have no mark sensor
		assertEquals(0, m_Ptr.getCapRecMarkFeed());
		// With no mark-feed capability, markFeed is refused with JPOS_E_ILLEGAL.
		JposException e = assertThrows(JposException.class, () -> m_Ptr.markFeed(PTR_MF_TO_CUTTER));
		assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
	}

	@Test
	void asyncOutputCompletesErrorsOnCoverOpenAndClears() throws Exception
	{
		m_Ptr.setAsyncMode(true);
		try {
			m_Ptr.printNormal(PTR_S_RECEIPT, "Async\n");
			int iID = m_Ptr.getOutputID();
			// In async mode printNormal returns at once; the OutputCompleteEvent carries the ID
			// that getOutputID reported.
			assertEquals(iID, nextEvent(OutputCompleteEvent.class).getOutputID());

			m_Device.setCover(true);
			// The test waits for the service to see the cover open before printing, so the next
			// job fails with the cover error.
			awaitStatus(PTR_SUE_COVER_OPEN);
			// Set before printing so the error listener holds the ErrorEvent while clearOutput
			// runs.
			m_ErrorGate = new CountDownLatch(1);
			m_Ptr.printNormal(PTR_S_RECEIPT, "Blocked\n");
			ErrorEvent e = nextEvent(ErrorEvent.class);
			assertEquals(JPOS_E_EXTENDED, e.getErrorCode());
			assertEquals(JPOS_EPTR_COVER_OPEN, e.getErrorCodeExtended());
			int iFrom = mark();
			// Discards the blocked job while its error is still pending; the gate is opened only
			// afterwards.
			m_Ptr.clearOutput();
			m_ErrorGate.countDown();
			m_Device.setCover(false);
			// printing before the service has seen the cover closed raises the error again
			awaitStatus(PTR_SUE_COVER_OK);
			// Polls every 20 ms for up to 5 s until the service leaves the error state.
			long lEnd = System.currentTimeMillis() + 5000;
			while (m_Ptr.getState() != JPOS_S_IDLE && System.currentTimeMillis() < lEnd) {
				Thread.sleep(20);
			}
			assertEquals(JPOS_S_IDLE, m_Ptr.getState());
			m_Ptr.printNormal(PTR_S_RECEIPT, "Next\n");
			assertEquals(m_Ptr.getOutputID(), nextEvent(OutputCompleteEvent.class).getOutputID());
			// "Blocked" never appears in the log, which shows clearOutput discarded it.
			assertFalse(printedSince(iFrom, "Next").contains("Blocked"));
		} finally {
			// Opens the gate if the test failed before doing so, so the event thread is not left
			// waiting, then closes the cover and leaves async mode.
			if (m_ErrorGate != null) {
				m_ErrorGate.countDown();
				m_ErrorGate = null;
			}
			m_Device.setCover(false);
			m_Ptr.setAsyncMode(false);
		}
	}

	@Test
	void statusUpdatesForCoverAndPaper() throws Exception
	{
		m_Device.setCover(true);
		awaitStatus(PTR_SUE_COVER_OPEN);
		assertTrue(m_Ptr.getCoverOpen());
		m_Device.setCover(false);
		awaitStatus(PTR_SUE_COVER_OK);
		// As the awaited statuses show, the first flag of setPaper is near end and the second is
		// empty.
		m_Device.setPaper(true, false);
		awaitStatus(PTR_SUE_REC_NEAREMPTY);
		assertTrue(m_Ptr.getRecNearEnd());
		m_Device.setPaper(true, true);
		awaitStatus(PTR_SUE_REC_EMPTY);
		m_Device.setPaper(false, false);
		awaitStatus(PTR_SUE_REC_PAPEROK);
	}

	@Test
	void powerOffAndOnAreReported() throws Exception
	{
		// PowerNotify can only be changed while the device is disabled, so the test disables it
		// and enables it again around the change.
		m_Ptr.setDeviceEnabled(false);
		m_Ptr.setPowerNotify(JPOS_PN_ENABLED);
		m_Ptr.setDeviceEnabled(true);
		// Drops the events that the re-enable produced, so the wait below sees only those caused
		// by the power change.
		m_Events.clear();
		try {
			m_Device.setPower(false);
			awaitStatus(JPOS_SUE_POWER_OFF_OFFLINE);
		} finally {
			// Power is restored even if the power-off status never arrives, so the other tests
			// still find a working printer.
			m_Device.setPower(true);
		}
		awaitStatus(JPOS_SUE_POWER_ONLINE);
		int iFrom = mark();
		m_Ptr.printNormal(PTR_S_RECEIPT, "After power\n");
		assertTrue(printedSince(iFrom, "After power").contains("After power"));
	}

	@Test
	void statistics() throws Exception
	{
		m_Ptr.resetStatistics("");
		m_Ptr.printNormal(PTR_S_RECEIPT, "Counted\n");
		// retrieveStatistics writes its XML result into element 0 of this array, which is the
		// input array.
		String[] xml = { "" };
		m_Ptr.retrieveStatistics(xml);
		// The SerialNumber element of the XML must hold SI0000001.
		assertEquals("SI0000001", DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(xml[0]))).getElementsByTagName("SerialNumber").item(0).getTextContent());
		// Sets the counter, reads it back as 50, resets it and reads 0, which shows update and
		// reset working on one named statistic.
		m_Ptr.updateStatistics("ReceiptLineFeedCount=50");
		m_Ptr.retrieveStatistics(xml = new String[] { "ReceiptLineFeedCount" });
		assertTrue(xml[0].contains(">50<"), xml[0]);
		m_Ptr.resetStatistics("ReceiptLineFeedCount");
		m_Ptr.retrieveStatistics(xml = new String[] { "ReceiptLineFeedCount" });
		assertTrue(xml[0].contains(">0<"), xml[0]);
		m_Ptr.retrieveStatistics(xml = new String[] { "ReceiptCharacterPrintedCount" });
		assertTrue(xml[0].contains(">7<"), xml[0]);	// "Counted"
	}

	@Test
	void checkHealthInternalAndExternal() throws Exception
	{
		m_Ptr.checkHealth(JPOS_CH_INTERNAL);
		assertTrue(m_Ptr.getCheckHealthText().length() > 0);
		int iFrom = mark();
		m_Ptr.checkHealth(JPOS_CH_EXTERNAL);
		// The external check prints a test page that ends in a cut; the length check only shows
		// something was printed.
		String strLog = printedSince(iFrom, "[GS V");
		assertTrue(strLog.length() > 10, strLog);
	}

	@Test
	void checkHealthInteractiveOpensTheDialog() throws Exception
	{
		// Skipped where no display is available.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display (run under xvfb-run to include it)");
		// the application's user: press PrintOut, then Close, in the modal dialog
		Thread user = new Thread(() -> {
			try {
				// Polls every 50 ms for a visible HealthDialog with an enabled button of that
				// label, then fires its listeners on the event thread; checkHealth below blocks
				// while the modal dialog is open and returns after Close.
				for (String strButton : new String[] { "PrintOut", "Close" }) {
					Button button = null;
					while (button == null) {
						Thread.sleep(50);
						for (Window w : Window.getWindows()) {
							if (w instanceof HealthDialog && w.isShowing()) {
								for (Component c : ((HealthDialog)w).getComponents()) {
									if (c instanceof Button && ((Button)c).getLabel().equals(strButton) && c.isEnabled()) {
										button = (Button)c;
									}
								}
							}
						}
					}
					// An effectively final copy, so the lambda can use it.
					Button pressed = button;
					EventQueue.invokeAndWait(() -> {
						for (ActionListener l : pressed.getActionListeners()) {
							l.actionPerformed(new ActionEvent(pressed, ActionEvent.ACTION_PERFORMED, pressed.getLabel()));
						}
					});
				}
			} catch (Exception e) {
			}
		});
		// Daemon so a dialog that never shows cannot keep the JVM alive; exceptions in the thread
		// are ignored.
		user.setDaemon(true);
		user.start();
		int iFrom = mark();
		m_Ptr.checkHealth(JPOS_CH_INTERACTIVE);
		assertTrue(m_Ptr.getCheckHealthText().startsWith("Interactive HCheck"), m_Ptr.getCheckHealthText());
		assertTrue(printedSince(iFrom, "[GS V").length() > 10);
	}

	@Test
	void directIOSendsRawBytes() throws Exception
	{
		int iFrom = mark();
		// The bytes are passed as the object argument; a null object is refused with
		// JPOS_E_ILLEGAL.
		m_Ptr.directIO(100, new int[1], "Raw\n".getBytes());
		assertTrue(printedSince(iFrom, "Raw").contains("Raw"));
		JposException e = assertThrows(JposException.class, () -> m_Ptr.directIO(100, new int[1], null));
		assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
	}

	@Test
	void validateDataChecksTheEscapeSequences() throws Exception
	{
		// Every sequence in this string is supported, so validateData returns; each one in the
		// loop makes it throw JPOS_E_FAILURE.
		m_Ptr.validateData(PTR_S_RECEIPT, ESC + "|bC" + ESC + "|uC" + ESC + "|cA" + ESC + "|2C" + ESC + "|3lF" + ESC + "|NText\n");
		for (String strSequence : new String[] { "|iC", "|sL", "|tbC" }) {
			JposException e = assertThrows(JposException.class, () -> m_Ptr.validateData(PTR_S_RECEIPT, ESC + strSequence + "x\n"),
					strSequence);
			assertEquals(JPOS_E_FAILURE, e.getErrorCode(), strSequence);
		}
	}

	@Test
	void badInputIsRefused() throws Exception
	{
		// 9999 is not a symbology, so the call is refused.
		JposException e = assertThrows(JposException.class,
				() -> m_Ptr.printBarCode(PTR_S_RECEIPT, "123", 9999, 100, 200, PTR_BC_CENTER, PTR_BC_TEXT_NONE));
		assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		e = assertThrows(JposException.class,
				() -> m_Ptr.printBitmap(PTR_S_RECEIPT, m_Dir.resolve("none.bmp").toString(), PTR_BM_ASIS, PTR_BM_CENTER));
		// A missing bitmap file may be reported either as JPOS_E_NOEXIST or JPOS_E_ILLEGAL; both
		// are accepted.
		assertTrue(e.getErrorCode() == JPOS_E_NOEXIST || e.getErrorCode() == JPOS_E_ILLEGAL, String.valueOf(e.getErrorCode()));
	}
}
