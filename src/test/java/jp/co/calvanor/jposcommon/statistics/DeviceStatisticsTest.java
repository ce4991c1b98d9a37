/*
 * Tests DeviceStatistics objects made by instance(category, model, serial) and set up by init,
 * reading counters back by parsing the XML from retrieveStatistics. Before each test PROP_DIR
 * points at a fresh temporary directory, so saved files never carry over between tests. Counters
 * are raised with setData by numeric id. updateProp then switches off retrieval, update or saving
 * for single ids. The tests cover selection by name or prefix, update and reset of named counters,
 * and saving and reloading. Reloading includes the MICR counters kept in the same file as the
 * printer's for one model and serial.
 */
package jp.co.calvanor.jposcommon.statistics;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import jpos.JposConst;
import jpos.JposException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statistics rules the services' retrieve/update/resetStatistics and their save at release rest on.
 */
public class DeviceStatisticsTest
{
	/**
	 * An instance field, so JUnit gives each test its own directory.
	 */
	@TempDir
	Path m_Dir;

	@BeforeEach
	void setDir()
	{
		// Must be set before instance or init so that saved files land in this test's directory.
		System.setProperty(DeviceStatistics.PROP_DIR, m_Dir.toString());
	}

	private static DeviceStatistics printer( String serial ) throws JposException
	{
		DeviceStatistics statistics = DeviceStatistics.instance("POSPrinter", "TM-T88II", serial);
		// With the last argument 2, the retrieved XML reports Interface USB, as
		// retrieveSelectsByRequest checks.
		statistics.init(1008103, "Maker", "TM-T88II", "1.00", "", "", 2);
		return statistics;
	}

	/**
	 * Returns the text of the first Value after the Name tag, null when the name is absent, and ""
	 * for an empty Value.
	 */
	private static String value( String xml, String name )
	{
		int i = xml.indexOf("<Name>" + name + "</Name>");
		if (i < 0) {
			return null;
		}
		// Adding 7 skips the seven characters of "<Value>".
		int start = xml.indexOf("<Value>", i) + 7;
		return xml.substring(start, xml.indexOf("</Value>", start));
	}

	@Test
	void retrieveSelectsByRequest() throws Exception
	{
		DeviceStatistics statistics = printer("S1");
		// setData adds to the counter: 3 and then 2 give the 5 checked for
		// CommunicationErrorCount.
		statistics.setData("POSPrinter", 1012, 3);
		statistics.setData("POSPrinter", 1012, 2);
		statistics.setData("POSPrinter", 2008, 1);
		// Switches off retrieval of counter 2011; the output then leaves out PrintSideChangeCount.
		statistics.updateProp("POSPrinter", 2011, "Retrieve", false);

		// An empty request selects every statistic of the category.
		String all = statistics.retrieveStatistics("POSPrinter", "");
		assertTrue(all.contains("<UnifiedPOSVersion>1.8</UnifiedPOSVersion>"), all);
		assertTrue(all.contains("<DeviceCategory UPOS=\"POSPrinter\"/>"), all);
		assertTrue(all.contains("<SerialNumber>S1</SerialNumber>") && all.contains("<Interface>USB</Interface>"), all);
		assertEquals("5", value(all, "CommunicationErrorCount"));
		assertEquals("1", value(all, "PaperCutCount"));
		assertEquals("0", value(all, "StampFiredCount"));
		assertNull(value(all, "PrintSideChangeCount"));
		assertNull(value(all, "GoodReadCount"));
		// The U_ prefix selects the same set as the empty request; M_ selects none of the printer
		// counters checked here.
		assertEquals(all, statistics.retrieveStatistics("POSPrinter", "U_"));
		assertNull(value(statistics.retrieveStatistics("POSPrinter", "M_"), "PaperCutCount"));

		String some = statistics.retrieveStatistics("POSPrinter", "PaperCutCount,NoSuchCount");
		assertEquals("1", value(some, "PaperCutCount"));
		// An unknown name still gets an entry, with an empty value.
		assertEquals("", value(some, "NoSuchCount"));
		assertNull(value(some, "CommunicationErrorCount"));
	}

	@Test
	void updateAndResetChangeOnlyWhatIsNamed() throws Exception
	{
		DeviceStatistics statistics = printer("S2");
		statistics.setData("POSPrinter", 2015, 4);
		// Spaces after the comma are accepted.
		statistics.updateStatistics("POSPrinter", "PaperCutCount=7, BarcodePrintedCount=2");
		String xml = statistics.retrieveStatistics("POSPrinter", "");
		assertEquals("7", value(xml, "PaperCutCount"));
		assertEquals("2", value(xml, "BarcodePrintedCount"));
		assertEquals("4", value(xml, "ReceiptLineFeedCount"));

		statistics.resetStatistics("POSPrinter", "PaperCutCount");
		xml = statistics.retrieveStatistics("POSPrinter", "");
		assertEquals("0", value(xml, "PaperCutCount"));
		assertEquals("2", value(xml, "BarcodePrintedCount"));

		// Makes 2008 non-updatable; the whole request below is refused, and BarcodePrintedCount
		// stays 2 rather than becoming 9.
		statistics.updateProp("POSPrinter", 2008, "Update", false);
		JposException e = assertThrows(JposException.class,
				() -> statistics.updateStatistics("POSPrinter", "BarcodePrintedCount=9,PaperCutCount=1"));
		assertEquals(JposConst.JPOS_ESTATS_ERROR, e.getErrorCodeExtended());
		assertThrows(JposException.class, () -> statistics.resetStatistics("POSPrinter", "NoSuchCount"));
		assertEquals("2", value(statistics.retrieveStatistics("POSPrinter", ""), "BarcodePrintedCount"));

		// An empty name resets every counter.
		statistics.resetStatistics("POSPrinter", "");
		xml = statistics.retrieveStatistics("POSPrinter", "");
		assertEquals("0", value(xml, "BarcodePrintedCount"));
		assertEquals("0", value(xml, "ReceiptLineFeedCount"));
	}

	@Test
	void countersAreSavedAndReloaded() throws Exception
	{
		DeviceStatistics statistics = printer("S3");
		statistics.setData("POSPrinter", 2008, 5);
		// Saving is switched off for 2009, so after reloading FailedPaperCutCount reads 0, not 1.
		statistics.updateProp("POSPrinter", 2009, "Save", false);
		statistics.setData("POSPrinter", 2009, 1);
		statistics.saveStatisticsData("POSPrinter");
		statistics.close();

		// the same device as MICR keeps the printer's counters in the shared file
		DeviceStatistics micr = DeviceStatistics.instance("MICR", "TM-T88II", "S3");
		// Same model and serial as S3, so the MICR counter is saved into the same file.
		micr.setData("MICR", 3001, 2);
		micr.saveStatisticsData("MICR");

		// close() leaves the object usable by init
		statistics.init(1008103, "Maker", "TM-T88II", "1.00", "", "", 0);
		statistics.setData("POSPrinter", 2008, 1);
		assertEquals("6", value(statistics.retrieveStatistics("POSPrinter", "PaperCutCount"), "PaperCutCount"));

		// A fresh instance reloads 5 and 0 from the file, plus the MICR GoodReadCount of 2.
		DeviceStatistics reloaded = printer("S3");
		String xml = reloaded.retrieveStatistics("POSPrinter", "");
		assertEquals("5", value(xml, "PaperCutCount"));
		assertEquals("0", value(xml, "FailedPaperCutCount"));
		assertEquals("2", value(reloaded.retrieveStatistics("MICR", "GoodReadCount"), "GoodReadCount"));
		assertFalse(reloaded.isDataLock());
		// No file exists for S4, so its counters start at 0.
		assertEquals("0", value(printer("S4").retrieveStatistics("POSPrinter", ""), "PaperCutCount"));

		// a file that cannot be read is not overwritten
		File file = m_Dir.resolve("TM-T88II_S5.properties").toFile();
		// A non-numeric value makes the file unreadable, which leaves the data locked.
		Files.writeString(file.toPath(), "POSPrinter.2008=x\n");
		assertTrue(printer("S5").isDataLock());
	}
}
