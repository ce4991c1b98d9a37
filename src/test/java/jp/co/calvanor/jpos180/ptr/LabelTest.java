/*
 * Drives an L90 label printer through POSPrinter against a ModelPrinterDevice on loopback and
 * checks the order and content of the commands in the device's log. setUp registers the device
 * with a PaperSize of 80 and writes the jpos.xml before the first open, then opens, claims and
 * enables one control that both tests share. Each test records the log length before sending
 * anything and inspects only what was appended after it, so output from the other test or from the
 * claim is ignored.
 */
package jp.co.calvanor.jpos180.ptr;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ModelPrinterDevice;

/**
 * Label printing on L90 without a peeler through jpos.POSPrinter against the stand-in: a label,
 * markFeed to the next label, the cut; and L90's label directIO commands.
 */
public class LabelTest implements POSPrinterConst, JposConst
{
	@TempDir
	static Path m_Dir;
	static ModelPrinterDevice m_Device;
	static POSPrinter m_Ptr;

	@BeforeAll
	static void setUp() throws Exception
	{
		// Created before useXml because the jpos.xml entry needs its TCP and UDP ports.
		m_Device = new ModelPrinterDevice("L90");
		Map<String, ModelPrinterDevice> devices = new LinkedHashMap<String, ModelPrinterDevice>();
		devices.put("L90", m_Device);
		// Name and value alternate in the array; useXml appends each pair as a prop of the L90
		// entry.
		Map<String, String[]> props = new HashMap<String, String[]>();
		props.put("L90", new String[] { "PaperSize", "80" });
		ModelPrinters.useXml(m_Dir, devices, props);
		m_Ptr = new POSPrinter();
		m_Ptr.open("L90");
		m_Ptr.claim(10000);
		m_Ptr.setDeviceEnabled(true);
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		m_Ptr.close();
		m_Device.close();
	}

	@Test
	void labelMarkFeedAndCut() throws Exception
	{
		// The capability bit is checked first, so a missing mark sensor fails here rather than as
		// an exception from markFeed.
		assertTrue((m_Ptr.getCapRecMarkFeed() & PTR_MF_TO_NEXT_TOF) != 0);
		int iFrom = m_Device.getLog().length();
		m_Ptr.printNormal(PTR_S_RECEIPT, "LABEL 1\n");
		m_Ptr.markFeed(PTR_MF_TO_NEXT_TOF);
		m_Ptr.cutPaper(100);
		// awaitLog blocks for up to 5000 ms until the cut command appears; that is the last thing
		// sent, so the label and feed commands are already logged by then.
		String strPrinted = m_Device.awaitLog("[GS V", 5000).substring(iFrom);
		int iLabel = strPrinted.indexOf("LABEL 1\n");
		int iFeed = strPrinted.indexOf("[FS ( L 2 0 67 49]");
		int iCut = strPrinted.indexOf("[GS V");
		// indexOf gives -1 when a piece is missing, so the chain label >= 0, feed > label and cut
		// > feed requires all three to be present and in that order; the log is the failure
		// message.
		assertTrue(iLabel >= 0 && iFeed > iLabel && iCut > iFeed, strPrinted);
	}

	@Test
	void labelDirectIO() throws Exception
	{
		int iFrom = m_Device.getLog().length();
		// Five semicolon-separated fields are accepted; the three-field string below is refused
		// with JPOS_E_ILLEGAL.
		m_Ptr.directIO(202, null, "640;0;20;0;400");		// label layout
		String strSent = m_Device.awaitLog("[FS ( L <19 bytes>]", 5000).substring(iFrom);
		assertTrue(strSent.contains("[FS ( L <19 bytes>]"), strSent);
		m_Ptr.directIO(204, new int[] { 0x0102 }, null);
		// The search still starts at iFrom, so the returned text also holds the layout command;
		// only the new command is asserted.
		strSent = m_Device.awaitLog("[FS ( L 4 0 80 48 2 1]", 5000).substring(iFrom);
		assertTrue(strSent.contains("[FS ( L 4 0 80 48 2 1]"), strSent);
		JposException e = assertThrows(JposException.class, () -> m_Ptr.directIO(202, null, "640;0;20"));
		assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
	}
}
