package jp.co.calvanor.jposcommon.trace;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.calvanor.jpos180.JposXml;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.Scanner;
import jpos.events.DataEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.PrinterDevice;

/**
 * With a Trace file in jpos.xml, the devices run through their trace services: the application's calls
 * work as without trace and leave their lines in the trace file.
 */
public class TraceServiceTest
{
	private static Path ms_Trace;
	private static Process ms_Socat;
	private static Path ms_ScannerDevice;
	private static PrinterDevice ms_Printer;

	@BeforeAll
	static void setUp() throws Exception
	{
		Path dir = Files.createTempDirectory("trace");
		ms_Trace = dir.resolve("trace.log");
		Path port = dir.resolve("scanner");
		ms_ScannerDevice = dir.resolve("device");
		ms_Socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + ms_ScannerDevice)
				.redirectErrorStream(true).redirectOutput(dir.resolve("socat.log").toFile()).start();
		for (int i = 0; i < 100 && !(Files.exists(port) && Files.exists(ms_ScannerDevice)); i++) {
			Thread.sleep(20);
		}
		ms_Printer = new PrinterDevice("T88II");
		System.setProperty("jp.co.calvanor.statistics.dir", dir.resolve("statistics").toString());
		JposXml.use(JposXml.entry("T88II", "jp.co.calvanor.jpos180.ptr.T88II", "POSPrinter",
				"PhysicalDevice", "TM-T88II", "PortType", "3", "PortName", "127.0.0.1",
				"TcpSocketPort", String.valueOf(ms_Printer.getTcpPort()), "UdpSocketPort", String.valueOf(ms_Printer.getUdpPort())),
				JposXml.entry("Scanner", "jp.co.calvanor.jpos180.scan.Densei", "Scanner",
				"PortType", "0", "PortName", port.toString(), "BaudRate", "7", "FlowControl", "0",
				"LineHighOnTransmission", "0", "Trace", ms_Trace.toString()));
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		ms_Socat.destroy();
		ms_Printer.close();
	}

	private static String trace() throws Exception
	{
		return Files.readString(ms_Trace);
	}

	@Test
	void scannerCallsRunAndAreTraced() throws Exception
	{
		Scanner scanner = new Scanner();
		BlockingQueue<DataEvent> events = new LinkedBlockingQueue<DataEvent>();
		scanner.addDataListener(e -> events.add(e));
		try (OutputStream toScanner = new FileOutputStream(ms_ScannerDevice.toFile())) {
			scanner.open("Scanner");
			scanner.claim(1000);
			scanner.setDeviceEnabled(true);
			scanner.setDecodeData(true);
			scanner.setDataEventEnabled(true);

			toScanner.write("B49123456\r".getBytes("US-ASCII"));
			toScanner.flush();
			assertNotNull(events.poll(5, TimeUnit.SECONDS), "no DataEvent");
			assertArrayEquals("49123456".getBytes(), scanner.getScanDataLabel());

			// an exception reaches the application unchanged and is traced
			JposException e = assertThrows(JposException.class, () -> scanner.retrieveStatistics(new String[] { "" }));
			assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
		} finally {
			scanner.close();
		}

		String trace = trace();
		assertTrue(trace.contains("Scanner setEntry(jp.co.calvanor.jpos180.scan.Densei)"), trace);
		assertTrue(trace.contains("Scanner claim(1000) -> void"), trace);
		assertTrue(trace.contains("Scanner getScanDataLabel() -> [52, 57, 49, 50, 51, 52, 53, 54]"), trace);
		assertTrue(trace.contains("Scanner retrieveStatistics([\"\"]) -> JposException(106, "), trace);
		assertTrue(trace.contains("Scanner close() -> void"), trace);
	}

	@Test
	void printerCallsRunAndAreTraced() throws Exception
	{
		POSPrinter printer = new POSPrinter();
		try {
			printer.open("T88II");
			printer.claim(10000);
			printer.setDeviceEnabled(true);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "\u001b|bCTraced\n");
			printer.cutPaper(90);
			String log = ms_Printer.awaitLog("[GS V", 5000);
			assertTrue(log.contains("[ESC E 1]Traced\n"), log);

			JposException e = assertThrows(JposException.class, () -> printer.printBarCode(POSPrinterConst.PTR_S_RECEIPT,
					"2D", POSPrinterConst.PTR_BCS_PDF417, 200, 200, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_NONE));
			assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
		} finally {
			printer.close();
		}

		String trace = trace();
		assertTrue(trace.contains("T88II setEntry(jp.co.calvanor.jpos180.ptr.T88II)"), trace);
		assertTrue(trace.contains("T88II claim(10000) -> void"), trace);
		assertTrue(trace.contains("T88II printNormal(2, \"\\x1B|bCTraced\\x0A\") -> void"), trace);
		assertTrue(trace.contains("T88II cutPaper(90) -> void"), trace);
		assertTrue(trace.contains("T88II printBarCode(2, \"2D\", 201, 200, 200, -2, -11) -> JposException(106, "), trace);
		assertTrue(trace.contains("T88II close() -> void"), trace);
	}
}
