package jp.co.calvanor.jpos180.micr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.JposXml;
import jpos.JposConst;
import jpos.JposException;
import jpos.MICR;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import standin.CheckSlipDevice;

/**
 * The MICR jobs through jpos.MICR, the loader and the factory (TMU950MICR on Ethernet; the "with
 * error" read on TMH60002MICR), against the stand-in slip printer with a MICR reader.
 */
public class MICRTest {

	static final String LINE = "t123456780t12345o6789a0000012500a";

	@TempDir
	static Path m_Dir;
	static CheckSlipDevice m_Device;
	/** MICR.H6000II's own stand-in: it keeps the FS ( f settings, which would change the U950's replies. */
	static CheckSlipDevice m_H6000II;
	/** The stand-in insertAndRead puts the check in. */
	CheckSlipDevice m_Slip = m_Device;
	MICR m_MICR;
	final BlockingQueue<JposEvent> m_Events = new LinkedBlockingQueue<JposEvent>();

	/** A jpos.xml entry of the MICR class on the stand-in, PhysicalDevice the printer model. */
	static String entry(String strName, String strClass, CheckSlipDevice objDevice, String strPhysical) {
		return JposXml.entry(strName, "jp.co.calvanor.jpos180.micr." + strClass, "MICR", "PortType", "3", "PortName", "127.0.0.1",
				"TcpSocketPort", String.valueOf(objDevice.getTcpPort()), "UdpSocketPort", String.valueOf(objDevice.getUdpPort()),
				"PhysicalDevice", strPhysical);
	}

	@BeforeAll
	static void device() throws Exception {
		m_Device = new CheckSlipDevice(LINE);
		m_H6000II = new CheckSlipDevice(LINE);
		JposXml.use(entry("MICR", "TMU950MICR", m_Device, "TM-U950"), entry("MICR.H6000II", "TMH60002MICR", m_H6000II, "TM-H6000II"));
		System.setProperty("jp.co.calvanor.statistics.dir", m_Dir.resolve("statistics").toString());
	}

	@AfterAll
	static void closeDevice() {
		m_Device.close();
		m_H6000II.close();
	}

	@BeforeEach
	void open() throws Exception {
		m_Device.setMICRLine(LINE);
		m_Device.removeCheck();
		m_MICR = new MICR();
		m_MICR.addDataListener(m_Events::add);
		m_MICR.addErrorListener(m_Events::add);
		m_MICR.open("MICR");
		m_MICR.claim(10000);
		m_MICR.setDeviceEnabled(true);
		m_MICR.setDataEventEnabled(true);
	}

	@AfterEach
	void close() throws Exception {
		m_MICR.close();
	}

	/** Puts the check in and takes it in up to the MICR read. */
	void insertAndRead() throws Exception {
		m_Slip.insertCheck();
		m_MICR.beginInsertion(5000);
		m_MICR.endInsertion();
	}

	JposEvent nextEvent() throws InterruptedException {
		JposEvent e = m_Events.poll(10, TimeUnit.SECONDS);
		assertNotNull(e, "no event");
		return e;
	}

	@Test
	void readCheck() throws Exception {
		insertAndRead();
		assertTrue(nextEvent() instanceof jpos.events.DataEvent);
		assertEquals(LINE, m_MICR.getRawData());
		assertEquals("123456780", m_MICR.getTransitNumber());
		assertEquals("45678", m_MICR.getBankNumber());
		assertEquals("12345", m_MICR.getAccountNumber());
		assertEquals("6789", m_MICR.getSerialNumber());
		assertEquals("0000012500", m_MICR.getAmount());
		assertEquals(1, m_MICR.getCheckType());
		assertEquals(99, m_MICR.getCountryCode());
		assertEquals(CheckSlipDevice.ASB_SELECTED, m_Device.getASB(), "check positioned for printing");

		m_MICR.beginRemoval(5000);
		m_MICR.endRemoval();
		assertEquals(CheckSlipDevice.ASB_NO_CHECK, m_Device.getASB());
	}

	@Test
	void unreadableCheckAndBadCheckDigit() throws Exception {
		m_Device.setMICRLine(null);
		insertAndRead();
		ErrorEvent e = (ErrorEvent)nextEvent();
		assertEquals(JposConst.JPOS_E_EXTENDED, e.getErrorCode());
		assertEquals(204, e.getErrorCodeExtended());
		// the listener hands the event over before it returns; the service clears the input after
		// that (state back to idle), which would drop the next check's data if it came first
		for (long lEnd = System.currentTimeMillis() + 5000; m_MICR.getState() == JposConst.JPOS_S_ERROR
				&& System.currentTimeMillis() < lEnd; ) {
			Thread.sleep(10);
		}
		m_MICR.beginRemoval(5000);
		m_MICR.endRemoval();

		// transit check digit, weights 3 7 1: 123456789 should end in 0
		m_Device.setMICRLine("t123456789t12345o6789");
		m_MICR.setDataEventEnabled(true);
		insertAndRead();
		e = (ErrorEvent)nextEvent();
		assertEquals(JposConst.JPOS_E_EXTENDED, e.getErrorCode());
		assertEquals(207, e.getErrorCodeExtended());
		assertEquals(JposConst.JPOS_EL_INPUT_DATA, e.getErrorLocus());
		assertTrue(nextEvent() instanceof jpos.events.DataEvent, "the data still follows (ER_CONTINUEINPUT)");
		assertEquals("123456789", m_MICR.getTransitNumber());
	}

	/** MICR.H6000II (TMH60002MICR) in place of MICR: the "with error" read, FS ( f and then FS a 0. */
	void openH6000II() throws Exception {
		m_MICR.close();
		m_Slip = m_H6000II;
		m_Slip.setMICRLine(LINE);
		m_Slip.removeCheck();
		m_MICR.open("MICR.H6000II");
		m_MICR.claim(10000);
		m_MICR.setDeviceEnabled(true);
		m_MICR.setDataEventEnabled(true);
	}

	@Test
	void readCheckOnH6000II() throws Exception {
		openH6000II();
		insertAndRead();
		assertTrue(nextEvent() instanceof jpos.events.DataEvent);
		assertEquals(LINE, m_MICR.getRawData());
		assertEquals("123456780", m_MICR.getTransitNumber());
		assertEquals("12345", m_MICR.getAccountNumber());
		assertEquals("6789", m_MICR.getSerialNumber());
		assertEquals("0000012500", m_MICR.getAmount());
		m_MICR.beginRemoval(5000);
		m_MICR.endRemoval();
		assertEquals(CheckSlipDevice.ASB_NO_CHECK, m_Slip.getASB());
	}

	@Test
	void unreadableCheckOnH6000II() throws Exception {
		openH6000II();
		m_Slip.setMICRLine(null);
		insertAndRead();
		ErrorEvent e = (ErrorEvent)nextEvent();
		assertEquals(JposConst.JPOS_E_EXTENDED, e.getErrorCode());
		assertEquals(204, e.getErrorCodeExtended(), "no magnetic waveform (detailed information 'E')");
		for (long lEnd = System.currentTimeMillis() + 5000; m_MICR.getState() == JposConst.JPOS_S_ERROR
				&& System.currentTimeMillis() < lEnd; ) {
			Thread.sleep(10);
		}
		m_MICR.beginRemoval(5000);
		m_MICR.endRemoval();
		assertEquals(CheckSlipDevice.ASB_NO_CHECK, m_Slip.getASB());
	}

	@Test
	void clearInput() throws Exception {
		m_MICR.setDataEventEnabled(false);
		insertAndRead();
		assertEquals(1, m_MICR.getDataCount());
		m_MICR.clearInput();
		assertEquals(0, m_MICR.getDataCount());
		m_MICR.setDataEventEnabled(true);
		assertEquals(null, m_Events.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void statisticsCountReads() throws Exception {
		insertAndRead();
		nextEvent();
		String strStatistics = "GoodReadCount";
		String[] xml = { strStatistics };
		m_MICR.retrieveStatistics(xml);
		assertTrue(xml[0].contains("<Name>GoodReadCount</Name>"), xml[0]);
		assertTrue(xml[0].matches("(?s).*<Name>GoodReadCount</Name>\\s*<Value>[1-9].*"), xml[0]);
	}

	@Test
	void directIOSendsTheEndInsertionData() throws Exception {
		JposException e = assertThrows(JposException.class, () -> m_MICR.directIO(0, new int[1], null));
		assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode(), "no check inserted");
		m_Device.insertCheck();
		m_MICR.beginInsertion(5000);
		int iBefore = m_Device.getReceived().length;
		m_MICR.directIO(0, new int[1], null);
		byte[] sent = m_Device.awaitReceived(iBefore + 11, 5000);
		assertTrue(new String(sent, iBefore, sent.length - iBefore, "ISO-8859-1").contains("\u001bd\u0000\u001bf\u0000\u0000\u001bc0\u0004"));
		assertEquals(JposConst.JPOS_E_ILLEGAL,
				assertThrows(JposException.class, () -> m_MICR.directIO(1, new int[1], null)).getErrorCode());
	}

	@Test
	void interactiveHealthCheckReadsTheLine() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		m_Device.insertCheck();
		Thread objCheck = new Thread(() -> {
			try {
				m_MICR.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
			} catch (JposException e) {
				m_Events.add(new ErrorEvent(m_MICR, e.getErrorCode(), e.getErrorCodeExtended(), 0, 0));
			}
		});
		objCheck.start();
		HealthDialog dlg = (HealthDialog)waitForWindow(HealthDialog.class);
		press(dlg, "Read MICR");
		long lEnd = System.currentTimeMillis() + 10000;
		while (!"Complete".equals(dlg.getString()) && System.currentTimeMillis() < lEnd) {
			Thread.sleep(20);
		}
		press(dlg, "Close");
		objCheck.join(5000);
		assertEquals("Interactive HCheck: Complete", m_MICR.getCheckHealthText());
		assertEquals(CheckSlipDevice.ASB_NO_CHECK, m_Device.getASB(), "check read and ejected");
	}

	public static Window waitForWindow(Class<?> objClass) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < lEnd) {
			for (Window w : Window.getWindows()) {
				if (objClass.isInstance(w) && w.isShowing()) {
					return w;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + objClass.getSimpleName());
	}

	static void press(HealthDialog dlg, String strLabel) throws Exception {
		for (Component c : dlg.getComponents()) {
			if (c instanceof Button && strLabel.equals(((Button)c).getLabel())) {
				EventQueue.invokeAndWait(() -> dlg.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, strLabel)));
				return;
			}
		}
		throw new AssertionError("no button " + strLabel);
	}
}
