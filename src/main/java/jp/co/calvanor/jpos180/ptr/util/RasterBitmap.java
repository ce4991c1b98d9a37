/*
 * Builds one raster-image printer command from a grid of bytes. An 8-byte header carries the width
 * and height as little-endian 16-bit values, followed by the rows in order, with certain byte
 * pairs altered.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class RasterBitmap implements JposConst, POSPrinterConst {
	public byte[] create(byte[][] byScan, boolean fnormal) throws JposException {
		byte[] byWork = null;
		int iEsc = 0;
		// Width comes from the first row, so byScan needs at least one row and every row needs at
		// least that many bytes.
		int width = byScan[0].length;
		int height = byScan.length;
		
		int i = 0;
		int x = 0;
		int y = 0;
		int[] widthNumber = new int[2];
		int[] byteNumber =  new int[2];
		int p = 0;

		// Splits width and height into low and high bytes: width 300 (0x012C) gives 44 and 1.
		// Values above 127 are turned into their signed form, which has the same bits once cast.
		i = (width & 0xFF);
		if (i > 127) {
			widthNumber[0] = i - 256;
		} else {
			widthNumber[0] = i;
		}
		i = ((width & 0xFF00) >> 8);
		if (i > 127) {
			widthNumber[1] = i - 256;
		} else {
			widthNumber[1] = i;
		}
		i = (height & 0xFF);
		if (i > 127) {
			byteNumber[0] = i - 256;
		} else {
			byteNumber[0] = i;
		}
		i = ((height & 0xFF00) >> 8);
		if (i > 127) {
			byteNumber[1] = i - 256;
		} else {
			byteNumber[1] = i;
		}
		// A height of 2304 gives a high byte of 9 and is rejected; 2303 gives 8 and passes.
		if (byteNumber[1] > 8) {
			throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 206, "The bitmap is too wide to print without transformation.");
		}
		
		byWork = new byte[8 + (width  * height)];
		
		byWork[p++] = 0x1D;
		byWork[p++] = 0x76;
		byWork[p++] = 0x30;
		// fnormal selects mode byte 0; otherwise the mode byte is 3.
		if (fnormal == true) {
			byWork[p++] = 0;
		} else {
			byWork[p++] = 3;
		}
		byWork[p++] = (byte)widthNumber[0];
		byWork[p++] = (byte)widthNumber[1];
		byWork[p++] = (byte)byteNumber[0];
		byWork[p++] = (byte)byteNumber[1];
		for (y = 0; y < height; y++) {
			for (x = 0; x < width; x++) {
				// iEsc records whether the previous byte was 0x10 or 0x1C, even across row ends.
				// Only the byte right after is checked, so 0x10 0x04 becomes 0x10 0x06 and 0x1C
				// 0x28 becomes 0x1C 0x20.
				byWork[p++] = byScan[y][x];
				//Alter bytes following 0x10 or 0x1C so the image data does not form those command sequences
				if (byWork[p - 1] == 0x10) {
					iEsc = 1;
				} else if (byWork[p - 1] == 0x1C) {
					iEsc = 2;
				} else if (iEsc == 1) {
					if ((byWork[p - 1] == 0x04) || (byWork[p - 1] == 0x05)) {
						byWork[p - 1] = 0x06;
					}
					if (byWork[p - 1] == 0x14) {
						byWork[p - 1] = 0x15;
					}
					iEsc = 0;
				} else if (iEsc == 2) {
					if (byWork[p - 1] == 0x28) {
						byWork[p - 1] = 0x20;
					}
					iEsc = 0;
				}
			}
		}
		return byWork;
	}
}
