package jp.co.calvanor.jpos180.scan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.calvanor.jpos180.JposXml;
import jpos.JposConst;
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
	private static Process ms_Socat;
	private static Path ms_Device;

	private Scanner m_Scanner = new Scanner();
	private BlockingQueue<Object> m_Events = new LinkedBlockingQueue<Object>();
	private OutputStream m_ToScanner;

	@BeforeAll
	static void setUp() throws Exception
	{
		Path dir = Files.createTempDirectory("scanner");
		Path port = dir.resolve("scanner");
		ms_Device = dir.resolve("device");
		ms_Socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + ms_Device)
			.redirectErrorStream(true).redirectOutput(dir.resolve("socat.log").toFile()).start();
		for (int i = 0; i < 100 && !(Files.exists(port) && Files.exists(ms_Device)); i++) {
			Thread.sleep(20);
		}
		String serial[] = { "PortType", "0", "PortName", port.toString(), "BaudRate", "7", "FlowControl", "0",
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
		ms_Socat.destroy();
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
		m_Scanner.close();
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

		scan("\u0002B49123456\r");
		assertTrue(nextEvent() instanceof DataEvent);
		assertArrayEquals("B49123456".getBytes(), m_Scanner.getScanData());
		assertEquals(ScannerConst.SCAN_SDT_EAN8, m_Scanner.getScanDataType());
	}
}
