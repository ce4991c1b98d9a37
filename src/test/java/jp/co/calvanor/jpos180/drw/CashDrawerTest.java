/*
 * Runs a jpos.CashDrawer from end to end against two DrawerPrinterDevice printers on loopback,
 * each named by a jpos.xml entry that JposXml.use installs once for the class. Before each test
 * the main printer is reset to powered on, cover closed and drawer closed, and a fresh control is
 * opened and claimed. Tests enable the control themselves, because enabling raises the first
 * status event. Status events from every control land in one queue and are read in order by
 * nextStatus. Bytes the printer received are checked by slicing its log from a length taken before
 * the action.
 */
package jp.co.calvanor.jpos180.drw;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.CashDrawer;
import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.JposXml;
import standin.DrawerPrinterDevice;

/**
 * The cash drawer's jobs through jpos.CashDrawer, the JavaPOS loader and the factory, against the
 * stand-in printer it hangs on (T88II over Ethernet on loopback), whose drawer opens on a kick.
 */
public class CashDrawerTest implements CashDrawerConst, JposConst
{
	/** The kick for pin 1 (PinNO 1), 120 ms on (PulseONTime) and 300 ms off (PulseOFFTime): ESC p 1 60 150. */
	static final String KICK = "[ESC p 1 60 150]";

	/**
	 * Holds the statistics directory that setUp points the service at, so retrieveStatistics
	 * writes under a per-run folder.
	 */
	@TempDir
	static Path m_Dir;
	/**
	 * The printer behind the "CashDrawer" entry; its ports are read back into that entry.
	 */
	static DrawerPrinterDevice m_Device;
	/** A printer with the real-time kick (H5000II) for the forced open. */
	static DrawerPrinterDevice m_RealTimeDevice;
	/**
	 * A new control for each test, opened and claimed in openDrawerControl and closed in
	 * closeDrawerControl.
	 */
	CashDrawer m_Drawer;
	/**
	 * Filled on the event thread by every listener this class adds, including the second drawer in
	 * the directIO test, so statuses must be taken in the order they were raised.
	 */
	final BlockingQueue<Integer> m_Status = new LinkedBlockingQueue<Integer>();

	@BeforeAll
	static void setUp() throws Exception
	{
		m_Device = new DrawerPrinterDevice("T88II", 0, 0);
		m_RealTimeDevice = new DrawerPrinterDevice("H5000II", 0, 0);
		// The second entry sets no PinNO and only PulseONTime 200; the directIO test relies on
		// those defaults for its real-time kick.
		JposXml.use(JposXml.entry("CashDrawer", "jp.co.calvanor.jpos180.drw.CashDrawerService", "CashDrawer",
				"deviceCategory", "CashDrawer", "PhysicalDevice", "standard", "Uses", "TM-T88II",
				"PinNO", "1", "PulseONTime", "120", "PulseOFFTime", "300", "ClosedStatusPhase", "1",
				"PortType", "3", "PortName", "127.0.0.1",
				"TcpSocketPort", String.valueOf(m_Device.getTcpPort()), "UdpSocketPort", String.valueOf(m_Device.getUdpPort())),
			JposXml.entry("CashDrawerRT", "jp.co.calvanor.jpos180.drw.CashDrawerService", "CashDrawer",
				"deviceCategory", "CashDrawer", "PhysicalDevice", "standard", "Uses", "TM-H5000II",
				"PulseONTime", "200", "ClosedStatusPhase", "1", "PortType", "3", "PortName", "127.0.0.1",
				"TcpSocketPort", String.valueOf(m_RealTimeDevice.getTcpPort()), "UdpSocketPort", String.valueOf(m_RealTimeDevice.getUdpPort())));
		// Set after the entries and before any control opens, so the service finds the directory
		// when statistics are first used.
		System.setProperty("jp.co.calvanor.statistics.dir", m_Dir.resolve("statistics").toString());
	}

	@AfterAll
	static void tearDown()
	{
		m_Device.close();
		m_RealTimeDevice.close();
	}

	@BeforeEach
	void openDrawerControl() throws Exception
	{
		// Earlier tests leave the cover open, the power off or the drawer open; each is put back
		// here so that enable always reports DRAWERCLOSED first.
		m_Device.setPower(true);
		m_Device.setCover(false);
		m_Device.setDrawer(false);
		m_Drawer = new CashDrawer();
		// The listener is added before enabling, so the initial state event is not lost.
		m_Drawer.addStatusUpdateListener(e -> m_Status.add(e.getStatus()));
		m_Drawer.open("CashDrawer");
		m_Drawer.claim(1000);
	}

	@AfterEach
	void closeDrawerControl() throws Exception
	{
		m_Drawer.close();
	}

	/** Enables the drawer and takes the event of its initial state. */
	void enable() throws Exception
	{
		m_Drawer.setDeviceEnabled(true);
		assertEquals(CASH_SUE_DRAWERCLOSED, nextStatus());
	}

	int nextStatus() throws InterruptedException
	{
		// Waits at most 10 s; a missing event fails the test here rather than hanging it.
		Integer status = m_Status.poll(10, TimeUnit.SECONDS);
		assertNotNull(status, "no StatusUpdateEvent");
		return status;
	}

	/** The printer's log from iFrom on, once that part holds strLast (at most 5 s). */
	static String receivedSince(int iFrom, String strLast) throws Exception
	{
		// Polls every 20 ms for up to 5 s. If strLast never arrives it still returns what came, so
		// the caller's assertion fails and shows the log text.
		long lEnd = System.currentTimeMillis() + 5000;
		String strSince = m_Device.getLog().substring(iFrom);
		while (!strSince.contains(strLast) && System.currentTimeMillis() < lEnd) {
			Thread.sleep(20);
			strSince = m_Device.getLog().substring(iFrom);
		}
		return strSince;
	}

	@Test
	void openClaimEnableReachesThePrinterAndReportsTheDrawer() throws Exception
	{
		// Taken before enable, so the initialization bytes fall inside the slice.
		int iFrom = m_Device.getLog().length();
		enable();
		assertTrue(m_Drawer.getDeviceEnabled());
		assertTrue(m_Drawer.getCapStatus());
		assertFalse(m_Drawer.getDrawerOpened());
		// The printer was initialized and its status frame turned on (GS a 255).
		assertTrue(receivedSince(iFrom, "[GS a 255]").contains("[ESC @]"));
		// Disabled before release, so the control ends up unclaimed and getClaimed is false.
		m_Drawer.setDeviceEnabled(false);
		m_Drawer.release();
		assertFalse(m_Drawer.getClaimed());
	}

	@Test
	void openDrawerSendsTheKickWithThePinAndPulseTimes() throws Exception
	{
		enable();
		// Taken after enable, so the equality below proves the kick was the only thing sent.
		int iFrom = m_Device.getLog().length();
		m_Drawer.openDrawer();
		assertEquals(KICK, receivedSince(iFrom, KICK));
	}

	@Test
	void drawerOpenedAndItsEventsFollowTheDrawer() throws Exception
	{
		enable();
		m_Drawer.openDrawer();
		assertEquals(CASH_SUE_DRAWEROPEN, nextStatus());
		assertTrue(m_Drawer.getDrawerOpened());
		// Closing the drawer on the printer side is what raises DRAWERCLOSED; the control does not
		// close it.
		m_Device.setDrawer(false);
		assertEquals(CASH_SUE_DRAWERCLOSED, nextStatus());
		assertFalse(m_Drawer.getDrawerOpened());
	}

	@Test
	void openDrawerRefusesWhileThePrinterReportsAnError() throws Exception
	{
		// PowerNotify is set before enable, because JavaPOS accepts it only while the device is
		// disabled; after enabling, ONLINE follows DRAWERCLOSED.
		m_Drawer.setPowerNotify(JPOS_PN_ENABLED);
		enable();
		assertEquals(JPOS_PS_ONLINE, nextStatus());
		m_Device.setCover(true);
		assertEquals(JPOS_PS_OFFLINE, nextStatus());
		int iFrom = m_Device.getLog().length();
		JposException e = assertThrows(JposException.class, () -> m_Drawer.openDrawer());
		assertEquals(JPOS_E_OFFLINE, e.getErrorCode());
		// An empty slice shows that the refused open sent nothing.
		assertEquals("", m_Device.getLog().substring(iFrom));
		m_Device.setCover(false);
		// Closing the cover again brings back ONLINE, which leaves the printer as setup expects
		// it.
		assertEquals(JPOS_PS_ONLINE, nextStatus());
	}

	@Test
	void waitForDrawerCloseWaitsPastTheBeepTimeoutUntilClosed() throws Exception
	{
		enable();
		m_Drawer.openDrawer();
		assertEquals(CASH_SUE_DRAWEROPEN, nextStatus());
		BlockingQueue<Object> done = new LinkedBlockingQueue<Object>();
		Thread waiter = new Thread(() -> {
			try {
				// The JavaPOS arguments are beepTimeout 100 ms, frequency 1000, duration 50 and
				// delay 100; the call blocks, so it runs in its own thread.
				m_Drawer.waitForDrawerClose(100, 1000, 50, 100);
				done.add("returned");
			} catch (Exception e) {
				done.add(e);
			}
		});
		waiter.start();
		// The beep timeout passes with the drawer open: it keeps waiting (beeping).
		assertNull(done.poll(500, TimeUnit.MILLISECONDS));
		m_Device.setDrawer(false);
		assertEquals("returned", done.poll(5, TimeUnit.SECONDS));
		// Closed already: it returns at once.
		long lStart = System.currentTimeMillis();
		// With a 5000 ms timeout and the drawer already closed, a return in under 1 s shows it did
		// not wait.
		m_Drawer.waitForDrawerClose(5000, 1000, 50, 100);
		assertTrue(System.currentTimeMillis() - lStart < 1000);
	}

	@Test
	void directIO100OpensTheDrawerAlsoWhenThePrinterIsInError() throws Exception
	{
		// A separate control on the real-time printer; its events share m_Status, so the order
		// here is DRAWERCLOSED and then ONLINE.
		CashDrawer drawer = new CashDrawer();
		drawer.addStatusUpdateListener(e -> m_Status.add(e.getStatus()));
		drawer.open("CashDrawerRT");
		try {
			drawer.claim(1000);
			drawer.setPowerNotify(JPOS_PN_ENABLED);
			drawer.setDeviceEnabled(true);
			assertEquals(CASH_SUE_DRAWERCLOSED, nextStatus());
			assertEquals(JPOS_PS_ONLINE, nextStatus());
			m_RealTimeDevice.setCover(true);
			assertEquals(JPOS_PS_OFFLINE, nextStatus());
			int iFrom = m_RealTimeDevice.getLog().length();
			// The real-time kick on pin 0 (PinNO absent), 200 ms: DLE DC4 1 0 2.
			drawer.directIO(100, new int[1], null);
			// The whole slice must equal the kick, so nothing else was sent while the cover was
			// open.
			assertEquals("[DLE 20 1 0 2]", m_RealTimeDevice.awaitLog("[DLE 20 1 0 2]", 5000).substring(iFrom));
			assertEquals(CASH_SUE_DRAWEROPEN, nextStatus());
			assertTrue(drawer.getDrawerOpened());
		} finally {
			// Resets only this printer, which no other test uses, and closes its control even if
			// an assertion failed.
			m_RealTimeDevice.setCover(false);
			m_RealTimeDevice.setDrawer(false);
			drawer.close();
		}
	}

	@Test
	void powerStateAndPowerEventsFollowThePrinter() throws Exception
	{
		// Checked before enable; ADVANCED is what lets OFF appear below, not just OFFLINE.
		assertEquals(JPOS_PR_ADVANCED, m_Drawer.getCapPowerReporting());
		m_Drawer.setPowerNotify(JPOS_PN_ENABLED);
		enable();
		assertEquals(JPOS_PS_ONLINE, nextStatus());
		assertEquals(JPOS_PS_ONLINE, m_Drawer.getPowerState());
		m_Device.setCover(true);
		assertEquals(JPOS_PS_OFFLINE, nextStatus());
		assertEquals(JPOS_PS_OFFLINE, m_Drawer.getPowerState());
		m_Device.setCover(false);
		assertEquals(JPOS_PS_ONLINE, nextStatus());
		// Power off: the printer stops answering; the line goes down first, then the power.
		m_Device.setPower(false);
		assertEquals(JPOS_PS_OFFLINE, nextStatus());
		assertEquals(JPOS_PS_OFF, nextStatus());
		assertEquals(JPOS_PS_OFF, m_Drawer.getPowerState());
		// Taken while the power is off, so the slice holds only what was sent after power
		// returned.
		int iFrom = m_Device.getLog().length();
		m_Device.setPower(true);
		assertEquals(JPOS_PS_ONLINE, nextStatus());
		// Powered on again, the printer is initialized again (up to its status frame back on).
		assertTrue(receivedSince(iFrom, "[GS I 68][ESC = 1][GS a 255]").contains("[ESC @]"));
	}

	@Test
	void retrieveStatisticsCountsTheOpenings() throws Exception
	{
		enable();
		// The empty name resets all statistics, so the single open below must count as 1.
		m_Drawer.resetStatistics("");
		m_Drawer.openDrawer();
		// An in-out array: retrieveStatistics replaces element 0 with the XML, which is also given
		// as the failure message.
		String[] stats = { "DrawerGoodOpenCount" };
		m_Drawer.retrieveStatistics(stats);
		assertTrue(stats[0].contains("<Name>DrawerGoodOpenCount</Name>"), stats[0]);
		assertTrue(stats[0].contains("<Value>1</Value>"), stats[0]);
	}

	@Test
	void checkHealthInteractiveOpensTheDrawerFromItsDialog() throws Exception
	{
		enable();
		JposException e = assertThrows(JposException.class, () -> m_Drawer.checkHealth(JPOS_CH_INTERNAL));
		assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		// Placed after the internal check, so that part still runs on a headless machine.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the interactive check needs a display");
		int iFrom = m_Device.getLog().length();
		// Polls every 20 ms for a showing HealthDialog, because checkHealth blocks this test
		// thread until the dialog closes.
		Thread presser = new Thread(() -> {
			try {
				HealthDialog dialog = null;
				while (dialog == null) {
					for (Window w : Window.getWindows()) {
						if (w instanceof HealthDialog && w.isShowing()) {
							dialog = (HealthDialog)w;
						}
					}
					Thread.sleep(20);
				}
				press(dialog, "Open Drawer");
				press(dialog, "Close");
			} catch (InterruptedException ex) {
			}
		});
		presser.start();
		// Returns only after the presser's "Close".
		m_Drawer.checkHealth(JPOS_CH_INTERACTIVE);
		assertEquals("Interactive HCheck: Complete", m_Drawer.getCheckHealthText());
		assertEquals(KICK, receivedSince(iFrom, KICK));
	}

	/**
	 * Calls actionPerformed directly on the calling thread for every button whose label matches.
	 */
	static void press(HealthDialog dialog, String strLabel)
	{
		for (Component c : dialog.getComponents()) {
			if (c instanceof Button && ((Button)c).getLabel().equals(strLabel)) {
				dialog.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, strLabel));
			}
		}
	}

	@Test
	void openDrawerOnADisabledDrawerFails() throws Exception
	{
		// No enable here, so the control is claimed but disabled.
		int iFrom = m_Device.getLog().length();
		JposException e = assertThrows(JposException.class, () -> m_Drawer.openDrawer());
		assertEquals(JPOS_E_DISABLED, e.getErrorCode());
		assertEquals("", m_Device.getLog().substring(iFrom));
	}
}
