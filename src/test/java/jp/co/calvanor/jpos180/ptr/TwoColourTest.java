package jp.co.calvanor.jpos180.ptr;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ModelPrinterDevice;

/**
 * Two-colour printing on T90 set to two colours (jpos.xml TwoColor) through jpos.POSPrinter
 * against the stand-in: text in the second colour, a two-colour bitmap.
 */
public class TwoColourTest implements POSPrinterConst, JposConst
{
	static final String ESC = "\u001b";

	@TempDir
	static Path m_Dir;
	static ModelPrinterDevice m_Device;
	static POSPrinter m_Ptr;

	@BeforeAll
	static void setUp() throws Exception
	{
		m_Device = new ModelPrinterDevice("T90");
		m_Device.setTwoColour(true);
		Map<String, ModelPrinterDevice> devices = new LinkedHashMap<String, ModelPrinterDevice>();
		devices.put("T90", m_Device);
		Map<String, String[]> props = new HashMap<String, String[]>();
		props.put("T90", new String[] { "TwoColor", "1" });
		ModelPrinters.useXml(m_Dir, devices, props);
		m_Ptr = new POSPrinter();
		m_Ptr.open("T90");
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
	void textInTheSecondColour() throws Exception
	{
		assertTrue(m_Ptr.getCapRec2Color());
		int iFrom = m_Device.getLog().length();
		m_Ptr.printNormal(PTR_S_RECEIPT, "BLACK " + ESC + "|rCRED\n");
		String strPrinted = m_Device.awaitLog("RED\n", 5000).substring(iFrom);
		assertTrue(strPrinted.contains("BLACK [GS ( N 2 0 48 50]RED\n"), strPrinted);
	}

	@Test
	void twoColourBitmap() throws Exception
	{
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 64, 32);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, 32, 32);
		g.setColor(Color.RED);
		g.fillRect(32, 0, 32, 32);
		g.dispose();
		File file = m_Dir.resolve("two.bmp").toFile();
		ImageIO.write(image, "bmp", file);

		m_Ptr.directIO(111, new int[] { 2 }, null);		// colour mode
		int iFrom = m_Device.getReceived().length;
		m_Ptr.printBitmap(PTR_S_RECEIPT, file.getPath(), PTR_BM_ASIS, PTR_BM_CENTER);
		m_Device.awaitLog("[GS ( L 2 0 48 50]", 5000);
		String strSent = new String(m_Device.getReceived(), iFrom, m_Device.getReceived().length - iFrom, "ISO-8859-1");
		assertTrue(strSent.contains("\u001d(L"), strSent);
		int iFirst = strSent.indexOf("0p0\u0001\u00011");		// store, first colour
		int iSecond = strSent.indexOf("0p0\u0001\u00012");		// store, second colour
		int iPrint = strSent.indexOf("\u001d(L\u0002\u000002");		// print the stored graphics
		assertTrue(iFirst > 0 && iSecond > iFirst && iPrint > iSecond);
		m_Ptr.directIO(111, new int[] { 0 }, null);
	}
}
