/*
 * Runs one scanner through its trace service and checks that its calls behave as usual and leave
 * their lines in the trace file. setUp starts socat to join two pseudo-terminals, then registers a
 * jpos.xml entry whose PortName is one end and whose Trace is the log file. The test writes
 * scanner input into the other end, so the socat program must be on the path.
 */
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
import jpos.Scanner;
import jpos.events.DataEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * With a Trace file in jpos.xml, the devices run through their trace services: the application's calls
 * work as without trace and leave their lines in the trace file.
 */
public class TraceServiceTest
{
	private static Path ms_Trace;
	private static Process ms_Socat;
	private static Path ms_ScannerDevice;

	@BeforeAll
	static void setUp() throws Exception
	{
		Path dir = Files.createTempDirectory("trace");
		ms_Trace = dir.resolve("trace.log");
		Path port = dir.resolve("scanner");
		ms_ScannerDevice = dir.resolve("device");
		// socat joins two raw ptys with echo off, so bytes the test writes to the device link
		// arrive on the port link that the service opens.
		ms_Socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + ms_ScannerDevice)
				.redirectErrorStream(true).redirectOutput(dir.resolve("socat.log").toFile()).start();
		// Waits at most about 2 s (100 tries of 20 ms) for both links; the loop then ends without
		// failing.
		for (int i = 0; i < 100 && !(Files.exists(port) && Files.exists(ms_ScannerDevice)); i++) {
			Thread.sleep(20);
		}
		System.setProperty("jp.co.calvanor.statistics.dir", dir.resolve("statistics").toString());
		JposXml.use(JposXml.entry("Scanner", "jp.co.calvanor.jpos180.scan.Densei", "Scanner",
				"PortType", "0", "PortName", port.toString(), "BaudRate", "7", "FlowControl", "0",
				"LineHighOnTransmission", "0", "Trace", ms_Trace.toString()));
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		ms_Socat.destroy();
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
		// The listener only queues events, so the test thread can wait for one with a timeout.
		scanner.addDataListener(e -> events.add(e));
		try (OutputStream toScanner = new FileOutputStream(ms_ScannerDevice.toFile())) {
			scanner.open("Scanner");
			scanner.claim(1000);
			scanner.setDeviceEnabled(true);
			scanner.setDecodeData(true);
			scanner.setDataEventEnabled(true);

			// The test expects the service to drop the leading B and the trailing CR, leaving the
			// label 49123456.
			toScanner.write("B49123456\r".getBytes("US-ASCII"));
			toScanner.flush();
			assertNotNull(events.poll(5, TimeUnit.SECONDS), "no DataEvent");
			assertArrayEquals("49123456".getBytes(), scanner.getScanDataLabel());

			// an exception reaches the application unchanged and is traced
			JposException e = assertThrows(JposException.class, () -> scanner.retrieveStatistics(new String[] { "" }));
			// JPOS_E_ILLEGAL is 106, the code the trace line below expects.
			assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
		} finally {
			scanner.close();
		}

		// Read only after close(), since the last assertion expects the close() line.
		String trace = trace();
		assertTrue(trace.contains("Scanner setEntry(jp.co.calvanor.jpos180.scan.Densei)"), trace);
		assertTrue(trace.contains("Scanner claim(1000) -> void"), trace);
		// The label bytes are traced as decimals, so 52 and 57 are the ASCII codes for 4 and 9.
		assertTrue(trace.contains("Scanner getScanDataLabel() -> [52, 57, 49, 50, 51, 52, 53, 54]"), trace);
		assertTrue(trace.contains("Scanner retrieveStatistics([\"\"]) -> JposException(106, "), trace);
		assertTrue(trace.contains("Scanner close() -> void"), trace);
	}
}
