/*
 * Writes a small two-colour image with ImageIO and runs it through CheckBitmapForJAI, checking the
 * size it reports and its packed 1-bit rows, first at natural width and then scaled and turned. A
 * file that only pretends to be a BMP must be refused by CheckBitmap with extended error 207.
 */
package jp.co.calvanor.jpos180.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpos.JposConst;
import jpos.JposException;

/**
 * A bitmap file turned into the printer's 1-bit rows through the JAI path (UsedJAI: lookup, scale,
 * turn 180 degrees), and the error for a file that is no BMP (the BMP path prints in POSPrinterTest).
 */
class CheckBitmapTest {

	/**
	 * A fresh directory for each test holds the written images.
	 */
	@TempDir
	Path m_Dir;

	/** 16x4, two-colour palette, the left 8 columns black. */
	String write(String strFormat, String strName) throws Exception {
		// Palette index 0 is black and 1 is white (-1 is 0xFF), so setRGB maps each pixel to one
		// of the two entries.
		IndexColorModel icm = new IndexColorModel(1, 2, new byte[] {0, -1}, new byte[] {0, -1}, new byte[] {0, -1});
		BufferedImage bi = new BufferedImage(16, 4, BufferedImage.TYPE_BYTE_BINARY, icm);
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 16; x++) {
				bi.setRGB(x, y, x < 8 ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		File f = m_Dir.resolve(strName).toFile();
		ImageIO.write(bi, strFormat, f);
		return f.getPath();
	}

	@Test
	void paletteImageThroughJAI() throws Exception {
		String strFile = write("png", "logo.png");
		CheckBitmapForJAI c = new CheckBitmapForJAI(false);
		// With width 0 the 16-pixel rows pack into two bytes; row 3 is {-1, 0}, that is 8 black
		// bits and then 8 white bits.
		c.check(strFile, 0, 1, 1, false, 1, 1);
		assertEquals(4, c.m_iBmpHeight);
		assertArrayEquals(new byte[] {-1, 0}, c.m_maBlackTeble[3]);

		c = new CheckBitmapForJAI(false);
		// Width 32 doubles the image with its aspect kept, 16x4 to 32x8, so each row is 4 bytes;
		// the trailing true turns it, moving the black half to the right.
		c.check(strFile, 32, 1, 1, false, 1, 1, true);
		assertEquals(32, c.m_iBmpWidth);
		assertEquals(8, c.m_iBmpHeight);
		assertArrayEquals(new byte[] {0, 0, -1, -1}, c.m_maBlackTeble[0], "turned 180 degrees");
	}

	@Test
	void unreadableBmpIsRefused() throws Exception {
		// Seven ASCII bytes with no bitmap header.
		Path bad = Files.write(m_Dir.resolve("bad.bmp"), new byte[] {'n', 'o', 't', ' ', 'B', 'M', 'P'});
		JposException e = assertThrows(JposException.class, () -> new CheckBitmap().check(bad.toString(), -1, 1, 1, false, 1, 1));
		assertEquals(JposConst.JPOS_E_EXTENDED, e.getErrorCode());
		assertEquals(207, e.getErrorCodeExtended());
	}
}
