package jp.co.calvanor.jpos180.cscan.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The scanned image's format conversions: the device's TIFF (G4) turned 90 degrees and written
 * as TIFF (G4, 200 dpi), BMP and JPEG, a crop, and the format sniffing of a stored image.
 */
class ConvertImageTest {

	/** A 1-bit 300x200 check: white, with a black block at x 50..149, y 40..89. */
	static byte[] scannedTiff() throws Exception {
		BufferedImage bi = new BufferedImage(300, 200, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 200);
		g.setColor(Color.BLACK);
		g.fillRect(50, 40, 100, 50);
		g.dispose();
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionType("CCITT T.6");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bo)) {
			w.setOutput(out);
			w.write(null, new IIOImage(bi, null, null), p);
		}
		return bo.toByteArray();
	}

	static BufferedImage read(byte[] by) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(by));
	}

	@Test
	void scannedTiffIsRotatedAndConverted() throws Throwable {
		ConvertImage c = new ConvertImage();
		assertTrue(c.setImageData(2, scannedTiff(), false));
		assertEquals(200, c.getWidth());
		assertEquals(300, c.getHeight());

		byte[] tiff = c.getImageData(2);
		assertEquals('M', tiff[0]);
		ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
		r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(r.getImageMetadata(0));
		assertEquals(4, dir.getTIFFField(259).getAsInt(0), "G4 for 1 bit");
		assertEquals(200, dir.getTIFFField(282).getAsRational(0)[0]);
		assertEquals(200, dir.getTIFFField(283).getAsRational(0)[0]);
		assertEquals(2, dir.getTIFFField(296).getAsInt(0), "inch");
		// turned clockwise: source (x, y) lands at (199 - y, x)
		BufferedImage t = r.read(0);
		assertEquals(0x000000, t.getRGB(199 - 60, 100) & 0xFFFFFF);
		assertEquals(0xFFFFFF, t.getRGB(199 - 10, 100) & 0xFFFFFF);

		BufferedImage bmp = read(c.getImageData(3));
		assertEquals(200, bmp.getWidth());
		assertEquals(300, bmp.getHeight());
		assertEquals(0x000000, bmp.getRGB(199 - 60, 100) & 0xFFFFFF);
		BufferedImage jpeg = read(c.getImageData(4));
		assertEquals(300, jpeg.getHeight());

		// crop 100x50 at (100, 40): its (39, 60) is (139, 100), black
		BufferedImage crop = read(c.getCropImageData(3, 100, 40, 100, 50));
		assertEquals(100, crop.getWidth());
		assertEquals(50, crop.getHeight());
		assertEquals(0x000000, crop.getRGB(39, 10) & 0xFFFFFF);
		assertEquals(0xFFFFFF, crop.getRGB(99, 10) & 0xFFFFFF);
	}

	@Test
	void storedImageFormatIsSniffed() throws Throwable {
		ConvertImage c = new ConvertImage();
		c.setImageData(2, scannedTiff(), false);
		byte[] tiff = c.getImageData(2);
		byte[] bmp = c.getImageData(3);
		byte[] jpeg = c.getImageData(4);
		ConvertImage d = new ConvertImage();
		assertEquals(2, d.setRetrieveData(tiff));
		assertEquals(3, d.setRetrieveData(bmp));
		assertEquals(4, d.setRetrieveData(jpeg));
		assertEquals(200, d.getWidth());
		assertEquals(-1, d.setRetrieveData(new byte[] {'B', 'M', 0, 0}));
	}
}
