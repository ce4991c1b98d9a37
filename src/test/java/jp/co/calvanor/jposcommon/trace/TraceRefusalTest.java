package jp.co.calvanor.jposcommon.trace;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import jp.co.calvanor.jpos180.JposXml;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;

import org.junit.jupiter.api.Test;

/**
 * A trace setting that cannot be opened: the factory refuses every device (its own JVM, as the factory
 * decides once per class load).
 */
public class TraceRefusalTest
{
	@Test
	void unopenableTraceRefusesEveryDevice() throws Exception
	{
		String trace = Files.createTempDirectory("trace").resolve("missing/trace.log").toString();
		JposXml.use(JposXml.entry("Scanner1", "jp.co.calvanor.jpos180.scan.Densei", "Scanner", "Trace", trace),
				JposXml.entry("Scanner2", "jp.co.calvanor.jpos180.scan.Densei", "Scanner"));

		for (String name : new String[] { "Scanner1", "Scanner2", "Scanner1" }) {
			JposException e = assertThrows(JposException.class, () -> new Scanner().open(name));
			assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
			assertTrue(e.getMessage().endsWith("Property or stream open error."), e.getMessage());
		}
	}
}
