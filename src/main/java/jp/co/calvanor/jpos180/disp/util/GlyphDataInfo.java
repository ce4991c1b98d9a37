/*
 * Holds the setup for one set of user-defined glyphs. GlyphDataInfoInit picks cell sizes, input
 * and output dimensions and the default command for a font type. It also resets the glyph count,
 * the per-slot flags and the saved glyph data, all sized to 95 slots.
 */
package jp.co.calvanor.jpos180.disp.util;

import jp.co.calvanor.jposcommon.EpsonDisplayConst;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;

import jpos.JposConst;
import jpos.LineDisplayConst;

public class GlyphDataInfo implements JposConst, LineDisplayConst, EpsonExtendedConst,
		EpsonDisplayConst {

	public int m_iMaxGlyphCount;

	public int m_iCurrentGlyphCount;

	public int m_iGlyphHeight;

	public int m_iGlyphWidth;

	public boolean m_bCountFlag;

	public boolean[] m_bGlyphDataFlag;

	public int m_iFontType;

	public byte[] m_byteDefaultCommand;

	public byte[][] m_byteSaveGlyphData;

	public int m_iInputX;

	public int m_iInputY;

	public int m_iOutputX;

	public int m_iOutputY;

	/**
	 * Creates the 95 flag and data slots up front, so they exist even if GlyphDataInfoInit is
	 * never called or gets an unknown font type.
	 */
	public GlyphDataInfo() {
		m_bCountFlag = false;
		m_bGlyphDataFlag = new boolean[95];
		m_byteSaveGlyphData = new byte[95][];
	}

	public void GlyphDataInfoInit(int iFontType) {
		// Only font types 6 and 8 are handled. Any other value leaves every field as it was,
		// including the slot arrays and the glyph count.
		switch (iFontType) {
		case 6:
			// 5x7 font

			m_iCurrentGlyphCount = 0;
			m_iGlyphHeight = 7;
			m_iGlyphWidth = 5;
			m_bCountFlag = false;
			m_bGlyphDataFlag = new boolean[95];
			m_byteSaveGlyphData = new byte[95][];

			this.m_iFontType = iFontType;
			// For type 6 the input is read 8 columns wide while the output is 5 wide, so input and
			// output widths differ only for this font.
			m_iInputX = 8;
			m_iInputY = 7;
			m_iOutputX = 5;
			m_iOutputY = 7;
			m_byteDefaultCommand = DisplayCommand.GLYPH_SET_B;
			break;
		case 8:
			// 8x16 font

			m_iCurrentGlyphCount = 0;
			m_iGlyphHeight = 16;
			m_iGlyphWidth = 8;
			m_bCountFlag = false;
			m_bGlyphDataFlag = new boolean[95];
			m_byteSaveGlyphData = new byte[95][];

			this.m_iFontType = iFontType;
			m_iInputX = 8;
			m_iInputY = 16;
			m_iOutputX = 8;
			m_iOutputY = 16;
			m_byteDefaultCommand = DisplayCommand.GLYPH_SET_A;
			break;
		}
	}

}
