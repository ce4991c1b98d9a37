package jp.co.calvanor.jposcommon.trace;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A trace setting that cannot be opened: the factory refuses every device (its own JVM, as the factory
 * decides once per class load).
 */
public class TraceRefusalTest
{
	@TempDir
	static Path m_Dir;

	@Test
	void unopenableTraceRefusesEveryDevice() throws Exception
	{
		String entry = "<JposEntry logicalName=\"%s\">"
				+ "<creation factoryClass=\"jp.co.calvanor.jpos180.util.EpsonJposServiceInstanceFactory\" serviceClass=\"jp.co.calvanor.jpos180.scan.Densei\"/>"
				+ "<vendor name=\"v\" url=\"\"/><jpos category=\"Scanner\" version=\"1.8\"/><product description=\"d\" name=\"n\" url=\"\"/>%s</JposEntry>";
		Path xml = m_Dir.resolve("jpos.xml");
		Files.writeString(xml, "<?xml version=\"1.0\"?><!DOCTYPE JposEntries PUBLIC \"-//JavaPOS//DTD//EN\" \"jpos/res/jcl.dtd\"><JposEntries>"
				+ String.format(entry, "Scanner1", "<prop name=\"Trace\" type=\"String\" value=\"" + m_Dir.resolve("missing/trace.log") + "\"/>")
				+ String.format(entry, "Scanner2", "") + "</JposEntries>");
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile", xml.toString());

		for (String name : new String[] { "Scanner1", "Scanner2", "Scanner1" }) {
			JposException e = assertThrows(JposException.class, () -> new Scanner().open(name));
			assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
			assertTrue(e.getMessage().endsWith("Property or stream open error."), e.getMessage());
		}
	}
}
