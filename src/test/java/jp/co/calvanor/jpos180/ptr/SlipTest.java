/*
 * Drives slip-station jobs through jpos.POSPrinter against ModelPrinterDevice objects that
 * ModelPrinters.useXml registers in a temporary jpos.xml. One H6000II printer is opened, claimed
 * and enabled once for all tests, and after each test its form is removed so the next test starts
 * without one. Insertion waits are paired with insertLater, which puts the form in on another
 * thread while beginInsertion blocks. Removal is paired with takeOut between beginRemoval and
 * endRemoval. The U675 test gives up the shared claim, uses its own printer, and reclaims the
 * H6000II in finally.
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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ModelPrinterDevice;

/**
 * The slip jobs through jpos.POSPrinter against the stand-in: insertion, printing and removal of a
 * form on H6000II (with both sides), the change of the print side, validateData and printing on
 * the validation sheet of U675, and the time-out of beginInsertion without a form.
 */
public class SlipTest implements POSPrinterConst, JposConst
{
	/**
	 * Builds UnifiedPOS escape sequences such as ESC|bC in the print data.
	 */
	static final String ESC = "\u001b";
	@TempDir
	static Path m_Dir;
	/**
	 * Holds every device in insertion order so tearDown can close all of them.
	 */
	static final Map<String, ModelPrinterDevice> m_Devices = new LinkedHashMap<String, ModelPrinterDevice>();
	static ModelPrinterDevice m_Device;
	static POSPrinter m_Ptr;

	@BeforeAll
	static void setUp() throws Exception
	{
		m_Device = new ModelPrinterDevice("H6000II");
		m_Device.setTypeID(0x42);		// autocutter, both-sides slip
		m_Devices.put("H6000II", m_Device);
		m_Devices.put("U675", new ModelPrinterDevice("U675"));
		// Registers both devices with no extra per-device properties (empty map).
		ModelPrinters.useXml(m_Dir, m_Devices, new HashMap<String, String[]>());
		m_Ptr = open("H6000II");
	}

	/**
	 * The order matters: claim needs an open device, and enabling needs the claim; the claim waits
	 * up to 10 s.
	 */
	static POSPrinter open( String strName ) throws JposException
	{
		POSPrinter objPtr = new POSPrinter();
		objPtr.open(strName);
		objPtr.claim(10000);
		objPtr.setDeviceEnabled(true);
		return objPtr;
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		// Closes the printer before the devices it talks to.
		m_Ptr.close();
		for (ModelPrinterDevice objDevice : m_Devices.values()) {
			objDevice.close();
		}
	}

	@AfterEach
	void takeTheFormOut() throws Exception
	{
		// Runs even when a test fails before its own removal, so
		// beginInsertionTimesOutWithoutAForm never finds a form left in.
		m_Device.removeForm();
	}

	/** Puts a form in after a moment, while beginInsertion waits. */
	static void insertLater( ModelPrinterDevice objDevice )
	{
		// Exceptions are swallowed; if the form never arrives, the waiting beginInsertion times
		// out and fails the test.
		new Thread(() -> {
			try {
				// 300 ms is well inside the 5000 ms insertion timeouts used by the tests.
				Thread.sleep(300);
				objDevice.insertForm();
			} catch (Exception e) {
			}
		}).start();
	}

	/** Takes the form out and gives the service the moment it needs to read the status. */
	static void takeOut( ModelPrinterDevice objDevice ) throws Exception
	{
		objDevice.removeForm();
		Thread.sleep(200);
	}

	@Test
	void insertPrintAndRemoveAForm() throws Exception
	{
		insertLater(m_Device);
		m_Ptr.beginInsertion(5000);
		m_Ptr.endInsertion();
		assertTrue(m_Device.isSlipSelected());
		assertEquals(PTR_PS_SIDE1, m_Ptr.getSlpPrintSide());

		// Marks the log length so only output from this job is checked.
		int iFrom = m_Device.getLog().length();
		m_Ptr.printNormal(PTR_S_SLIP, "ON THE SLIP\n");
		String strPrinted = m_Device.awaitLog("ON THE SLIP", 5000).substring(iFrom);
		assertTrue(strPrinted.contains("ON THE SLIP\n"), strPrinted);

		// The slip is deselected by beginRemoval itself, before the form is taken out.
		m_Ptr.beginRemoval(5000);
		assertFalse(m_Device.isSlipSelected());
		takeOut(m_Device);
		m_Ptr.endRemoval();
	}

	@Test
	void changePrintSide() throws Exception
	{
		assertTrue(m_Ptr.getCapSlpBothSidesPrint());
		insertLater(m_Device);
		m_Ptr.beginInsertion(5000);
		m_Ptr.endInsertion();

		int iFrom = m_Device.getLog().length();
		// Selecting side 2 must send GS ( G to the device, which the log check below confirms.
		m_Ptr.changePrintSide(PTR_PS_SIDE2);
		assertEquals(PTR_PS_SIDE2, m_Ptr.getSlpPrintSide());
		assertTrue(m_Device.getLog().substring(iFrom).contains("[GS ( G 2 0 48 68]"));
		// OPPOSITE flips from side 2 back to side 1.
		m_Ptr.changePrintSide(PTR_PS_OPPOSITE);
		assertEquals(PTR_PS_SIDE1, m_Ptr.getSlpPrintSide());

		m_Ptr.beginRemoval(5000);
		takeOut(m_Device);
		m_Ptr.endRemoval();
	}

	@Test
	void validateDataAndPrintOnTheValidationSheet() throws Exception
	{
		ModelPrinterDevice objDevice = m_Devices.get("U675");
		m_Ptr.release();		// a claim holds the port name (127.0.0.1) for one service
		POSPrinter objPtr = open("U675");
		try {
			// Bold is accepted by validateData, while reverse video below is refused with
			// JPOS_E_FAILURE.
			objPtr.validateData(PTR_S_SLIP, "VALIDATION " + ESC + "|bCBOLD" + ESC + "|N\n");
			JposException e = assertThrows(JposException.class,
					() -> objPtr.validateData(PTR_S_SLIP, ESC + "|rvCREVERSE\n"));
			assertEquals(JPOS_E_FAILURE, e.getErrorCode());

			objPtr.directIO(120, new int[] { 1 }, null);		// validation sheet
			int iFrom = objDevice.getLog().length();
			insertLater(objDevice);
			objPtr.beginInsertion(5000);
			objPtr.endInsertion();
			// Insertion on the validation sheet first sends these two commands.
			assertTrue(objDevice.getLog().substring(iFrom).startsWith("[ESC = 1][ESC c 48 8]"));
			objPtr.printNormal(PTR_S_SLIP, "VALIDATED\n");
			objDevice.awaitLog("VALIDATED\n", 5000);
			objPtr.beginRemoval(5000);
			takeOut(objDevice);
			objPtr.endRemoval();
			// Turns the validation sheet off again before the printer is closed.
			objPtr.directIO(120, new int[] { 0 }, null);
		} finally {
			objPtr.close();
			// Restores the shared H6000II claim even when an assertion fails, so later tests still
			// find it enabled.
			m_Ptr.claim(10000);
			m_Ptr.setDeviceEnabled(true);
		}
	}

	@Test
	void beginInsertionTimesOutWithoutAForm() throws Exception
	{
		long lStart = System.currentTimeMillis();
		// No insertLater here, so no form ever arrives within the 500 ms.
		JposException e = assertThrows(JposException.class, () -> m_Ptr.beginInsertion(500));
		assertEquals(JPOS_E_TIMEOUT, e.getErrorCode());
		// Proves the call waited out the whole timeout rather than failing at once.
		assertTrue(System.currentTimeMillis() - lStart >= 500);
	}
}
