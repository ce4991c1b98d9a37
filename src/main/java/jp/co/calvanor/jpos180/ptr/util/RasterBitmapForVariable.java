package jp.co.calvanor.jpos180.ptr.util;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Raster bitmap (GS v 0) for printers that print a raster image in bands: the image is split into
 * bands of at most BAND_LINES raster lines, each a complete GS v 0 command, sent back to back.
 */
public class RasterBitmapForVariable implements JposConst, POSPrinterConst {
	private static final int BAND_LINES = 256;

	public Object create(byte[][] byScan, boolean fnormal) throws JposException {
		int iBands = (byScan.length + BAND_LINES - 1) / BAND_LINES;
		byte[][] baBands = new byte[iBands][];
		RasterBitmap raster = new RasterBitmap();
		for (int i = 0; i < iBands; i++) {
			int iLines = Math.min(BAND_LINES, byScan.length - i * BAND_LINES);
			byte[][] byBand = new byte[iLines][];
			System.arraycopy(byScan, i * BAND_LINES, byBand, 0, iLines);
			baBands[i] = raster.create(byBand, fnormal);
		}
		return baBands;
	}
}
