/*
 * Keeps a numbered list of bitmaps and turns them into display command bytes. create converts each
 * bitmap from column data into row-packed bytes with a 4-byte size header, then stores or replaces
 * it at a 1-based number. getBitmapBytes joins every stored bitmap behind a shared command header.
 * m_iAllSize keeps a running sum of width times height, which create and destroyBmp keep in step
 * with the list.
 */
package jp.co.calvanor.jpos180.disp.util;

import java.util.Vector;

import jp.co.calvanor.jpos180.util.ByteArrayForDisplay;

public class GraphicDisplayBmp {
	/**
	 * Holds one DisplayBMPInfo per bitmap; bitmap number n is at index n - 1.
	 */
	Vector m_vBitmapData = new Vector(0);

	byte[] SET_BITMAP_DATA = { 0x1f, 0x28, 0x46, 0x00, 0x00, 0x02, 0x01 };

	protected byte[] DisplayBitmap = { 0x1f, 0x28, 0x46, 0x0c, 0x00,
			0x03, 0x02, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 };

	/**
	 * Sum of width times height over the stored bitmaps, as DisplayBMPInfo reports them.
	 */
	int m_iAllSize = 0;

	/**
	 * byteBitmapData is indexed [column][row / 8]; each int holds 8 vertical pixels, and row y
	 * uses bit 7 - (y % 8).
	 */
	public void create(int iBmpNo, byte[][] byteBitmapData,
			int iBitmapHeight, int iBitmapWidth) {
		DisplayBMPInfo objBmpInfo = new DisplayBMPInfo(iBmpNo,
				iBitmapHeight, iBitmapWidth);
		byte[] byteBuf = new byte[0];

		int x = 0, y = 0;
		int wx = 0, div = 0, data = 0;

		// Bytes per output row, rounded up: a width of 10 gives 1 + 1 = 2 bytes, a padded width of
		// 16.
		int length = (iBitmapWidth % 8 == 0) ? 0 : 1;
		length = length + iBitmapWidth / 8;

		byte[] byteBitmapStorage = new byte[length * iBitmapHeight + 4];

		for (int i = 0; i < (length * iBitmapHeight + 4); i++) {
			byteBitmapStorage[i] = 0;
		}

		int[] bitdata = new int[8];

		// The header stores the height, then the padded width, each as a low byte followed by a
		// high byte; the if/else branches give the same byte a plain cast would.
		if (iBitmapHeight > 0x7F) {
			data = (byte) (iBitmapHeight - 256);

		} else {
			data = (byte) iBitmapHeight;
		}
		byteBitmapStorage[x++] = (byte) (data);

		wx = iBitmapHeight & 0xFF00;
		wx = wx >> 8;

		if (wx > 0x7F) {
			data = (byte) (wx - 256);
		} else {
			data = (byte) wx;
		}
		byteBitmapStorage[x++] = (byte) (data);

		// font width
		wx = (length) * 8;
		if (wx > 0x7F) {
			data = (byte) (wx - 256);
		} else {
			data = (byte) wx;
		}
		byteBitmapStorage[x++] = (byte) (data);

		wx = (length) * 8;
		wx = (wx & 0xFF00);
		wx = wx >> 8;
		if (wx > 0x7F) {
			data = (byte) (wx - 256);
		} else {
			data = (byte) wx;
		}
		byteBitmapStorage[x++] = (byte) (data);

		// For each row and each 8-column group, the pixel in column z*8+i is placed at bit 7 - i,
		// so the leftmost column lands in the most significant bit. Columns past the real width
		// stay 0 as padding.
		for (y = 0; y < iBitmapHeight; y++) {
			div = y >> 3;
			data = 0x0001;
			data = data << (7 - (y % 8));

			for (int z = 0; z < length; z++) {
				for (int p = 0; p < 8; p++) {
					bitdata[p] = 0;
				}

				for (int i = 0; i < 8 && i < iBitmapWidth - z * 8; i++) {
					bitdata[7 - i] = byteBitmapData[z * 8 + i][div];
				}

				byte write_byte = 0;

				for (int z2 = 0, wx2 = 1; z2 < 8; z2++, wx2 = wx2 << 1) {
					bitdata[z2] &= data;
					if (bitdata[z2] != 0) {
						write_byte |= wx2;
					}
				}
				if (write_byte > 0x7F) {
					byteBitmapStorage[x++] = (byte) (write_byte - 256);
				} else {
					byteBitmapStorage[x++] = (write_byte);

				}

			}
		}

		objBmpInfo.setBitmapData(byteBitmapStorage);

		// A number up to the current count replaces that entry and first takes the old area out of
		// m_iAllSize. Any larger number appends at the end, so the stored number is then size + 1
		// whatever was asked.
		if (iBmpNo <= m_vBitmapData.size()) {
			DisplayBMPInfo objBmpInfoCopy = (DisplayBMPInfo) m_vBitmapData
					.elementAt(iBmpNo - 1);

			m_iAllSize = m_iAllSize
					- (objBmpInfoCopy.getBMPWidth() * objBmpInfoCopy
							.getBMPHeight());

			m_vBitmapData.setElementAt(objBmpInfo, iBmpNo - 1);
		} else {
			m_vBitmapData.addElement(objBmpInfo);
		}
		m_iAllSize = m_iAllSize
				+ (objBmpInfo.getBMPWidth() * objBmpInfo.getBMPHeight());

		return;
	}

	/**
	 * Returns an empty array when nothing is stored. Otherwise it writes the payload length plus 2
	 * into bytes 3 and 4 of SET_BITMAP_DATA itself (not a copy), and the bitmap count into byte 6.
	 * For example, two 8x8 bitmaps give 12 bytes each, so n = 24, byte 3 = 26 and byte 4 = 0.
	 */
	public byte[] getBitmapBytes() {
		byte[] byteReturnCommand = SET_BITMAP_DATA;
		ByteArrayForDisplay objBufferedByteData = new ByteArrayForDisplay();
		byte[] byteData = null;

		byte[] byteLengDigitData = null;

		int m = 0, n = 0, g = 0, usecount = 0;

		g = m_vBitmapData.size();

		if (g == 0) {
			return new byte[0];
		}

		for (int w = 0; w < g; w++) {
			byteData = ((DisplayBMPInfo) m_vBitmapData.elementAt(w))
					.getBitmapData();
			objBufferedByteData.append(byteData);
			n += byteData.length;

		}

		if (((n + 0x02) & 0xFF) > 0x7F) {
			byteReturnCommand[3] = (byte) (((n + 0x02) & 0xFF) - 256);
		} else {
			byteReturnCommand[3] = (byte) ((n + 0x02) & 0xFF);
		}

		if ((((n + 0x02) & 0xFF00) >> 8) > 0x7F) {
			byteReturnCommand[4] = (byte) ((((n + 0x02) & 0xFF00) >> 8) - 256);
		} else {
			byteReturnCommand[4] = (byte) (((n + 0x02) & 0xFF00) >> 8);
		}

		byteReturnCommand[6] = (byte) g;
		byteData = objBufferedByteData.getBytes();

		return ByteData.jointByte(byteReturnCommand, byteData);
	}

	/**
	 * Returns -1 for a number above the stored count; the same holds for getBitmapHeight.
	 */
	public int getBitmapWidth(int iBmpNo) {

		if (iBmpNo <= m_vBitmapData.size()) {
			return ((DisplayBMPInfo) m_vBitmapData.elementAt(iBmpNo - 1))
					.getBMPWidth();

		}
		return -1;
	}

	public int getBitmapHeight(int iBmpNo) {

		if (iBmpNo <= m_vBitmapData.size()) {
			return ((DisplayBMPInfo) m_vBitmapData.elementAt(iBmpNo - 1))
					.getBMPHeight();

		}
		return -1;
	}

	public int getBitmapCount() {

		return m_vBitmapData.size();

	}

	/**
	 * Removing an entry shifts every later bitmap down by one number. It also takes the removed
	 * area out of the running size.
	 */
	public void destroyBmp(int iBmpNo) {

		if (iBmpNo <= m_vBitmapData.size()) {
			DisplayBMPInfo objBmpInfoCopy = (DisplayBMPInfo) m_vBitmapData
					.elementAt(iBmpNo - 1);

			m_iAllSize = m_iAllSize
					- (objBmpInfoCopy.getBMPWidth() * objBmpInfoCopy
							.getBMPHeight());

			m_vBitmapData.removeElementAt(iBmpNo - 1);
		}
		return;
	}

	public int getDataSize() {

		return m_iAllSize;

	}
}
