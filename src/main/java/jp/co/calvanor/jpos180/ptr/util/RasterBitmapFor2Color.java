package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Two-color raster bitmap: for each band of at most maxBlockLines raster lines, GS ( L fn 112
 * stores the first color (and the second color, when there is one) in the print buffer, and
 * GS ( L fn 50 prints the buffer.
 */
public class RasterBitmapFor2Color implements JposConst, POSPrinterConst {
	private int m_iLineDots = 0;

	public RasterBitmapFor2Color() {
	}

	public Object create(byte[][] baPrimary, byte[][] baCustom1, int iWidthDots, boolean bLetterQuality, int iMaxBlockLines) throws JposException {
		int iHeight = baPrimary.length;
		int iBytes = (iWidthDots + 7) / 8;
		if (iBytes > baPrimary[0].length || iBytes <= 0) {
			iBytes = baPrimary[0].length;
		}
		boolean bSecond = (baCustom1 != null && baCustom1.length != 0 && baCustom1[0].length != 0);
		m_iLineDots = (iMaxBlockLines > 0 && iMaxBlockLines < iHeight) ? iMaxBlockLines : iHeight;
		int iScale = (bLetterQuality ? 1 : 2);

		int iBlocks = (iHeight + m_iLineDots - 1) / m_iLineDots;
		byte[][] baBlocks = new byte[iBlocks][];
		for (int b = 0; b < iBlocks; b++) {
			int iStart = b * m_iLineDots;
			int iLines = Math.min(m_iLineDots, iHeight - iStart);
			ByteArray baBlock = new ByteArray();
			baBlock.append(storeCommand(baPrimary, 49, iStart, iLines, iBytes, iScale));
			if (bSecond) {
				baBlock.append(storeCommand(baCustom1, 50, iStart, iLines, iBytes, iScale));
			}
			// GS ( L pL pH m fn (fn 50: print the graphics data in the print buffer)
			baBlock.append(new byte[] { 0x1d, 0x28, 0x4c, 0x02, 0x00, 0x30, 0x32 });
			baBlocks[b] = baBlock.getBytes();
		}
		return baBlocks;
	}

	public int getLineDots() {
		return m_iLineDots;
	}

	// GS ( L pL pH m fn a bx by c xL xH yL yH d1...dk (fn 112: store the raster graphics data)
	private byte[] storeCommand(byte[][] baScan, int iColor, int iStart, int iLines, int iBytes, int iScale) {
		int iWidth = iBytes * 8;
		int iParam = 10 + iBytes * iLines;
		ByteArray baCommand = new ByteArray();
		baCommand.append(new byte[] { 0x1d, 0x28, 0x4c, (byte) (iParam & 0xff), (byte) ((iParam >> 8) & 0xff),
				0x30, 0x70, 0x30, (byte) iScale, (byte) iScale, (byte) iColor,
				(byte) (iWidth & 0xff), (byte) (iWidth >> 8), (byte) (iLines & 0xff), (byte) (iLines >> 8) });
		byte[] baData = new byte[iBytes * iLines];
		for (int y = 0; y < iLines; y++) {
			System.arraycopy(baScan[iStart + y], 0, baData, y * iBytes, Math.min(iBytes, baScan[iStart + y].length));
		}
		baCommand.append(baData);
		return baCommand.getBytes();
	}
}
