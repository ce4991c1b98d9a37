/*
 * Runs model-specific directIO commands on U230, H6000II, H6000 and J2000, each against its own
 * ModelPrinterDevice registered in one jpos.xml. Each test opens a control with open, then either
 * checks the bytes in the device log or checks that a bad argument raises JPOS_E_ILLEGAL with a
 * given extended code. Every control is closed in a finally block before the next one is opened,
 * because a claimed control keeps the port name.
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
 * The directIO commands of the model classes through jpos.POSPrinter against the stand-in (the
 * label commands of L90 are in LabelTest, U675's validation sheet in SlipTest). One printer is
 * claimed at a time: a claim holds the port name.
 */
public class ModelDirectIOTest implements POSPrinterConst, JposConst
{
	@TempDir
	static Path m_Dir;
	/**
	 * LinkedHashMap keeps insertion order, so useXml writes the entries in this order and tearDown
	 * closes every device.
	 */
	static final Map<String, ModelPrinterDevice> m_Devices = new LinkedHashMap<String, ModelPrinterDevice>();

	@BeforeAll
	static void setUp() throws Exception
	{
		m_Devices.put("U230", new ModelPrinterDevice("U230"));
		ModelPrinterDevice objH6000II = new ModelPrinterDevice("H6000II");
		// Configured before useXml and before any claim, so the device reports validation support
		// from its first status.
		objH6000II.setValidation(true);
		m_Devices.put("H6000II", objH6000II);
		m_Devices.put("H6000", new ModelPrinterDevice("H6000"));
		m_Devices.put("J2000", new ModelPrinterDevice("J2000"));
		// An empty map rather than null: useXml calls getOrDefault on it for every entry.
		ModelPrinters.useXml(m_Dir, m_Devices, new HashMap<String, String[]>());
	}

	@AfterAll
	static void tearDown()
	{
		for (ModelPrinterDevice objDevice : m_Devices.values()) {
			objDevice.close();
		}
	}

	/**
	 * Opens, claims with a 10 s timeout and enables; the caller owns the returned control and must
	 * close it.
	 */
	static POSPrinter open( String strName ) throws JposException
	{
		POSPrinter objPtr = new POSPrinter();
		objPtr.open(strName);
		objPtr.claim(10000);
		objPtr.setDeviceEnabled(true);
		return objPtr;
	}

	/**
	 * Passes a null object, asserts the call fails with JPOS_E_ILLEGAL, and returns the extended
	 * code so the caller can tell one kind of bad argument from another.
	 */
	static int directIOError( POSPrinter objPtr, int iCommand, int[] data ) throws Exception
	{
		JposException e = assertThrows(JposException.class, () -> objPtr.directIO(iCommand, data, null));
		assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		return e.getErrorCodeExtended();
	}

	@Test
	void u230FeedAndCut() throws Exception
	{
		ModelPrinterDevice objDevice = m_Devices.get("U230");
		POSPrinter objPtr = open("U230");
		try {
			int iFrom = objDevice.getLog().length();
			objPtr.directIO(500, new int[] { 40 }, null);
			// The argument 40 appears as the last value of the logged GS V 98 command.
			assertTrue(objDevice.awaitLog("[GS V 98 40]", 5000).substring(iFrom).contains("[GS V 98 40]"));
			// 256 is out of range for this command and is refused with extended code 7002; nothing
			// is sent.
			assertEquals(7002, directIOError(objPtr, 500, new int[] { 256 }));
		} finally {
			objPtr.close();
		}
	}

	@Test
	void h6000IISheetModeAndDoubleStrike() throws Exception
	{
		POSPrinter objPtr = open("H6000II");
		try {
			assertTrue(objPtr.getCapSlpFullslip());
			objPtr.directIO(120, new int[] { 1 }, null);		// validation sheet
			// While the validation sheet is selected the control reports no full-slip capability;
			// selecting the slip with 0 turns it back on.
			assertFalse(objPtr.getCapSlpFullslip());
			objPtr.directIO(120, new int[] { 0 }, null);		// slip
			assertTrue(objPtr.getCapSlpFullslip());
			objPtr.directIO(900, new int[] { 1 }, null);		// double strike on
			// Only 0 and 1 are accepted here; 2 gives 7002.
			assertEquals(7002, directIOError(objPtr, 900, new int[] { 2 }));
			// Double strike is switched off again before the control is closed.
			objPtr.directIO(900, new int[] { 0 }, null);
		} finally {
			objPtr.close();
		}
	}

	@Test
	void bitmapTypeAndQualitySettingsCheckTheirArguments() throws Exception
	{
		POSPrinter objPtr = open("H6000");
		try {
			objPtr.directIO(110, new int[] { 1 }, null);
			// An out-of-range value gives 1006 and an empty array gives 7002, so the two checks
			// have different extended codes.
			assertEquals(1006, directIOError(objPtr, 110, new int[] { 4 }));
			assertEquals(7002, directIOError(objPtr, 110, new int[0]));
		} finally {
			objPtr.close();
		}
		// The H6000 control is closed first, so the variable can be reused for the J2000.
		objPtr = open("J2000");
		try {
			objPtr.directIO(119, new int[] { 1 }, null);		// high quality printing
			// A null data array gives 7001 rather than the 7002 of an empty array on the H6000.
			assertEquals(7001, directIOError(objPtr, 119, null));
		} finally {
			objPtr.close();
		}
	}
}
