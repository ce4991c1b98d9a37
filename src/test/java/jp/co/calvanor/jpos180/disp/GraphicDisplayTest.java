package jp.co.calvanor.jpos180.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.calvanor.jpos180.JposXml;
import jpos.LineDisplay;
import jpos.LineDisplayConst;
import standin.DisplayStandIn;

/**
 * The graphic model (DM-D500) through jpos.LineDisplay: its display mode at claim, and a bitmap
 * registered with directIO, shown in a graphic window.
 */
class GraphicDisplayTest implements LineDisplayConst
{
	static DisplayStandIn m_Display;
	static Path m_Dir;

	@BeforeAll
	static void startDisplay() throws Exception
	{
		m_Display = new DisplayStandIn(2, 20);
		m_Dir = Files.createTempDirectory("disp");
		JposXml.use(LineDisplayTest.entry("DM-D500", "DMD500", m_Display, "CharacterMode", "0"));
	}

	@AfterAll
	static void stopDisplay()
	{
		if (m_Display != null)
			m_Display.close();
	}

	@Test
	void bitmapInAGraphicWindow() throws Exception
	{
		// 16x8: a left bar and a diagonal
		BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 16; x++)
				image.setRGB(x, y, (x == 0 || x == y) ? 0x000000 : 0xFFFFFF);
		File bmp = m_Dir.resolve("logo.bmp").toFile();
		ImageIO.write(image, "bmp", bmp);

		LineDisplay lineDisplay = new LineDisplay();
		lineDisplay.open("DM-D500");
		try {
			lineDisplay.claim(1000);
			lineDisplay.setDeviceEnabled(true);
			// display mode 2x20 (0x65) at claim
			LineDisplayTest.await(true, () -> LineDisplayTest.indexOf(m_Display.getReceived(),
					new byte[] { 0x1F, 0x28, 0x47, 0x04, 0x00, 0x45, 0x65, 0x01, 0x02 }) >= 0);

			lineDisplay.directIO(102, new int[] { 1 }, bmp.getPath());
			lineDisplay.directIO(101, new int[1], null);
			lineDisplay.createWindow(0, 0, 32, 128, 32, 128);
			int[] graphic = new int[1];
			lineDisplay.directIO(105, graphic, null);
			assertEquals(1, graphic[0]);
			lineDisplay.displayText("\u001b|1B", DISP_DT_NORMAL);

			// window definition (US ( D fn 1) carrying the registered bitmap (US ( F fn 2), then
			// the bitmap shown at the cursor (US ( F fn 3): number 1, the whole 16x8
			List<byte[]> commands = awaitGraphicCommands(0x46, 0x03);
			assertTrue(has(commands, 0x44, 0x01));
			byte[] data = find(commands, 0x46, 0x02);
			assertEquals(1, data[6]);
			assertEquals("1F 28 46 0C 00 03 01 01 01 00 00 00 00 10 00 08 00", LineDisplayTest.hex(find(commands, 0x46, 0x03)));

			// only 6 and 8 dot fonts; graphic mode and bitmaps only while no graphic window exists
			LineDisplayTest.assertIllegal(7002, () -> lineDisplay.directIO(104, new int[] { 7 }, null));
			LineDisplayTest.assertIllegal(0, () -> lineDisplay.directIO(101, new int[1], null));
			LineDisplayTest.assertIllegal(0, () -> lineDisplay.directIO(102, new int[] { 1 }, ""));
			lineDisplay.destroyWindow();
			lineDisplay.directIO(101, new int[1], null);
		} finally {
			lineDisplay.close();
		}
	}

	@Test
	void marqueeFormatOfAGraphicWindow() throws Exception
	{
		LineDisplay lineDisplay = new LineDisplay();
		lineDisplay.open("DM-D500");
		try {
			lineDisplay.claim(1000);
			lineDisplay.setDeviceEnabled(true);
			lineDisplay.directIO(101, new int[1], null);
			lineDisplay.createWindow(0, 0, 32, 128, 32, 256);
			// the format is taken while the marquee is being filled
			lineDisplay.setMarqueeType(DISP_MT_INIT);
			lineDisplay.setMarqueeFormat(DISP_MF_PLACE);
			assertEquals(DISP_MF_PLACE, lineDisplay.getMarqueeFormat());
		} finally {
			lineDisplay.close();
		}
	}

	static List<byte[]> awaitGraphicCommands(int family, int function) throws InterruptedException
	{
		for (int i = 0; i < 300 && !has(m_Display.getGraphicCommands(), family, function); i++)
			Thread.sleep(10);
		return m_Display.getGraphicCommands();
	}

	static boolean has(List<byte[]> commands, int family, int function)
	{
		return find(commands, family, function) != null;
	}

	static byte[] find(List<byte[]> commands, int family, int function)
	{
		for (byte[] command : commands)
			if (command[2] == family && command[5] == function)
				return command;
		return null;
	}
}
