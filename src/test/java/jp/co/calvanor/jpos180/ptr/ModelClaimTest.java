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
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import standin.ModelPrinterDevice;

/**
 * Every printer model family gets through open, claim and enable through jpos.POSPrinter against
 * the stand-in printer set to that model; the models behind the genuine-device check (P60, L90 with
 * a peeler, U220 with black mark support) are refused: P60's own claim ends with extended code 1011,
 * the others' with OFFLINE 1009, as any failed initialisation. A T88III whose power mode must change
 * keeps its 58 mm paper. Once claimed, a change of rotation after text without a line feed feeds that
 * line once (each output class of the models).
 */
public class ModelClaimTest implements POSPrinterConst, JposConst
{
	@TempDir
	static Path m_Dir;
	static final Map<String, ModelPrinterDevice> m_Devices = new LinkedHashMap<String, ModelPrinterDevice>();

	@BeforeAll
	static void setUp() throws Exception
	{
		String[][] models = {
			{ "T88IIR", "T88IIR" }, { "T88III", "T88III" }, { "T90", "T90" }, { "U210A", "U210A" }, { "U210AR", "U210AR" }, { "U210B", "U210B" },
			{ "U210D", "U210D" }, { "U220A", "U220A" }, { "U220B", "U220B" }, { "U220D", "U220D" },
			{ "U230", "U230" }, { "H5000II", "H5000II" }, { "H5200", "H5200" }, { "H6000", "H6000" },
			{ "H6000II", "H6000II" }, { "U675", "U675" }, { "U950", "U950" }, { "J2000", "J2000" }, { "J2100", "J2100" },
			{ "J7000", "J7000" }, { "J7100", "J7100" }, { "J7500", "J7500" }, { "J7600", "J7600" }, { "J8000", "J8000" },
			{ "L90", "L90" }, { "P60", "P60" } };
		for (String[] model : models) {
			m_Devices.put(model[0], new ModelPrinterDevice(model[1]));
		}
		m_Devices.put("L90:peeler", new ModelPrinterDevice("L90", 0x4D, "1.00 STAND-IN"));
		m_Devices.put("U220A:blackmark", new ModelPrinterDevice("U220A", 0x20, "3.10 STAND-IN"));
		ModelPrinterDevice objKanji = new ModelPrinterDevice("T88III");
		objKanji.setTypeID(0x03);	// Kanji fitted (GS I 2 bit 0), autocutter
		m_Devices.put("T88III:kanji", objKanji);
		ModelPrinterDevice objNarrow = new ModelPrinterDevice("T88III");
		objNarrow.setFactoryModes(false, true);
		m_Devices.put("T88III:58mm", objNarrow);
		Map<String, String[]> props = new HashMap<String, String[]>();
		props.put("L90", new String[] { "PaperSize", "80" });
		props.put("L90:peeler", new String[] { "PaperSize", "80" });
		ModelPrinters.useXml(m_Dir, m_Devices, props);
	}

	@AfterAll
	static void tearDown()
	{
		for (ModelPrinterDevice objDevice : m_Devices.values()) {
			objDevice.close();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "T88IIR", "T88III", "T90", "U210A", "U210AR", "U210B", "U210D", "U220A", "U220B", "U220D", "U230",
			"H5000II", "H5200", "H6000", "H6000II", "U675", "U950", "J2000", "J2100", "J7000", "J7100", "J7500", "J7600",
			"J8000", "L90" })
	void claims( String strName ) throws Exception
	{
		POSPrinter objPtr = new POSPrinter();
		objPtr.open(strName);
		try {
			objPtr.claim(10000);
			objPtr.setDeviceEnabled(true);
			assertTrue(objPtr.getDeviceEnabled());
		} finally {
			objPtr.close();
		}
		assertTrue(m_Devices.get(strName).getLog().contains("[ESC @]"));
	}

	@ParameterizedTest
	@CsvSource({ "P60, 1011", "L90:peeler, 1009", "U220A:blackmark, 1009" })
	void refusedByTheDeviceCheck( String strName, int iExtended ) throws Exception
	{
		POSPrinter objPtr = new POSPrinter();
		objPtr.open(strName);
		try {
			JposException e = assertThrows(JposException.class, () -> objPtr.claim(10000));
			assertEquals(iExtended, e.getErrorCodeExtended());
			assertFalse(objPtr.getClaimed());
		} finally {
			objPtr.close();
		}
		assertTrue(m_Devices.get(strName).getLog().contains("[GS ( H 4 0 49 48"));
	}

	@Test
	void kanjiPrinterUsesItsCharacterSet() throws Exception
	{
		// the T88III reports Kanji (GS I 2) and JAPANESE (GS I 'E'): the character set is 932
		POSPrinter objPtr = new POSPrinter();
		objPtr.open("T88III:kanji");
		try {
			objPtr.claim(10000);
			objPtr.setDeviceEnabled(true);
			assertEquals(932, objPtr.getCharacterSet());
		} finally {
			objPtr.close();
		}
	}

	@Test
	void powerModeChangeKeepsTheDetectedPaperWidth() throws Exception
	{
		// the printer's power mode must change; its paper is 58 mm, so the mode command ends in 'C'
		POSPrinter objPtr = new POSPrinter();
		objPtr.open("T88III:58mm");
		try {
			objPtr.claim(20000);
			assertTrue(m_Devices.get("T88III:58mm").getLog().contains("\u00fe\u0080\u0080C"));
		} finally {
			objPtr.close();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "T88III", "U950", "J7000", "J7500" })
	void rotationAfterTextWithoutLineFeedFeedsOnce( String strName ) throws Exception
	{
		ModelPrinterDevice objDevice = m_Devices.get(strName);
		POSPrinter objPtr = new POSPrinter();
		objPtr.open(strName);
		try {
			objPtr.claim(10000);
			objPtr.setDeviceEnabled(true);
			int iFrom = objDevice.getLog().length();
			objPtr.printNormal(PTR_S_RECEIPT, "Upright");
			objPtr.rotatePrint(PTR_S_RECEIPT, PTR_RP_ROTATE180);
			objPtr.printNormal(PTR_S_RECEIPT, "Rotated\n");
			String strLog = objDevice.awaitLog("Rotated\n", 5000).substring(iFrom);
			// one line feed ends the upright line before ESC { 1; nothing of that output is sent twice
			assertTrue(strLog.matches("(?s).*Upright[^\n]*\n[^\n]*\\[ESC \\{ 1\\]Rotated\n.*"), strLog);
		} finally {
			objPtr.close();
		}
	}
}
