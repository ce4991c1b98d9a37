package jp.co.calvanor.jpos180.scan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.JposXml;
import jp.co.calvanor.jpos180.PtyPair;
import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;
import jpos.ScannerConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Densei scanner through jpos.Scanner, the loader and the factory, on one end of a pty pair
 * made with socat; the test writes the labels on the other end.
 */
class ScannerServiceTest
{
	private static PtyPair ms_Pty;
	private static Path ms_Device;

	private Scanner m_Scanner = new Scanner();
	private BlockingQueue<Object> m_Events = new LinkedBlockingQueue<Object>();
	private OutputStream m_ToScanner;

	@BeforeAll
	static void setUp() throws Exception
	{
		ms_Pty = new PtyPair();
		ms_Device = ms_Pty.device();
		String serial[] = { "PortType", "0", "PortName", ms_Pty.port().toString(), "BaudRate", "7", "FlowControl", "0",
			"LineHighOnTransmission", "0", "deviceCategory", "Scanner" };
		String header[] = new String[serial.length + 2];
		System.arraycopy(serial, 0, header, 0, serial.length);
		header[serial.length] = "Head";
		header[serial.length + 1] = "0x02";
		JposXml.use(JposXml.entry("Scanner", "jp.co.calvanor.jpos180.scan.Densei", "Scanner", serial),
			JposXml.entry("ScannerHead", "jp.co.calvanor.jpos180.scan.Densei", "Scanner", header));
	}

	@AfterAll
	static void tearDown()
	{
		ms_Pty.close();
	}

	@BeforeEach
	void openDevice() throws Exception
	{
		m_ToScanner = new FileOutputStream(ms_Device.toFile());
		m_Scanner.addDataListener(e -> m_Events.add(e));
		m_Scanner.addErrorListener(e -> m_Events.add(e));
	}

	@AfterEach
	void close() throws Exception
	{
		if (m_Scanner.getState() != JposConst.JPOS_S_CLOSED) {
			m_Scanner.close();
		}
		m_ToScanner.close();
	}

	private void enable(String logicalName) throws Exception
	{
		m_Scanner.open(logicalName);
		m_Scanner.claim(1000);
		m_Scanner.setDeviceEnabled(true);
		m_Scanner.setDecodeData(true);
		m_Scanner.setDataEventEnabled(true);
	}

	private void scan(String label) throws Exception
	{
		m_ToScanner.write(label.getBytes("US-ASCII"));
		m_ToScanner.flush();
	}

	private Object nextEvent() throws Exception
	{
		Object event = m_Events.poll(5, TimeUnit.SECONDS);
		assertTrue(event != null, "no event");
		return event;
	}

	@Test
	void labelsArriveDecodedAndDirectIOReachesTheScanner() throws Exception
	{
		enable("Scanner");

		scan("B49123456\r");
		assertTrue(nextEvent() instanceof DataEvent);
		assertArrayEquals("B49123456".getBytes(), m_Scanner.getScanData());
		assertArrayEquals("49123456".getBytes(), m_Scanner.getScanDataLabel());
		assertEquals(ScannerConst.SCAN_SDT_EAN8, m_Scanner.getScanDataType());

		// A label split over two reads is put together again.
		m_Scanner.setDataEventEnabled(true);
		scan("MABC");
		Thread.sleep(50);
		scan("-123\r");
		assertTrue(nextEvent() instanceof DataEvent);
		assertArrayEquals("ABC-123".getBytes(), m_Scanner.getScanDataLabel());
		assertEquals(ScannerConst.SCAN_SDT_Code39, m_Scanner.getScanDataType());

		// Held while DataEventEnabled is off, then dropped by clearInput.
		scan("B49123456\r");
		for (int i = 0; i < 100 && m_Scanner.getDataCount() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, m_Scanner.getDataCount());
		m_Scanner.clearInput();
		assertEquals(0, m_Scanner.getDataCount());

		byte[] command = { 0x1b, 0x42, 0x07 };
		try (InputStream fromScanner = new FileInputStream(ms_Device.toFile())) {
			m_Scanner.directIO(0, new int[] { command.length }, command);
			byte[] got = new byte[command.length];
			int n = 0;
			for (int i = 0; i < 250 && n < got.length; i++) {
				if (fromScanner.available() > 0) {
					n += fromScanner.read(got, n, got.length - n);
				} else {
					Thread.sleep(20);
				}
			}
			assertArrayEquals(command, got);
		}
	}

	@Test
	void labelWithoutTheHeaderIsAReadErrorAndInputResumes() throws Exception
	{
		enable("ScannerHead");

		scan("B49123456\r");
		Object event = nextEvent();
		assertTrue(event instanceof ErrorEvent, String.valueOf(event));
		assertEquals(JposConst.JPOS_E_FAILURE, ((ErrorEvent)event).getErrorCode());
		assertEquals(6002, ((ErrorEvent)event).getErrorCodeExtended());
		assertEquals(JposConst.JPOS_EL_INPUT, ((ErrorEvent)event).getErrorLocus());

		// Input is dropped in the error state, which the service leaves once the event is delivered.
		for (int i = 0; i < 250 && m_Scanner.getState() == JposConst.JPOS_S_ERROR; i++) {
			Thread.sleep(20);
		}
		scan("\u0002B49123456\r");
		assertTrue(nextEvent() instanceof DataEvent);
		assertArrayEquals("B49123456".getBytes(), m_Scanner.getScanData());
		assertEquals(ScannerConst.SCAN_SDT_EAN8, m_Scanner.getScanDataType());
	}

	@Test
	void interactiveHealthCheckTakesAScan() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		enable("Scanner");
		Thread check = new Thread(() -> {
			try {
				m_Scanner.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
			} catch (JposException e) {
				m_Events.add(e);
			}
		});
		check.start();
		HealthDialog dlg = null;
		for (int i = 0; i < 500 && dlg == null; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof HealthDialog && w.isShowing()) {
					dlg = (HealthDialog)w;
				}
			}
			Thread.sleep(20);
		}
		assertTrue(dlg != null, "no dialog");
		scan("B49123456\r");
		for (int i = 0; i < 250 && !"Complete".equals(dlg.getString()); i++) {
			Thread.sleep(20);
		}
		for (Component c : dlg.getComponents()) {
			if (c instanceof Button && "Close".equals(((Button)c).getLabel())) {
				HealthDialog d = dlg;
				EventQueue.invokeAndWait(() -> d.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "Close")));
			}
		}
		check.join(5000);
		assertEquals("Interactive HCheck: Complete", m_Scanner.getCheckHealthText());
	}
}
