package jp.co.calvanor.jpos180.disp.util;

/**
 * One character placed in a graphic window: its bytes, its top-left position in dots and the
 * modes it was written with. An empty element holds the single byte 0.
 */
public class CharacterElement {

	public byte[] ma_byteData = { 0 };
	public int m_iStartColumn = 0;
	public int m_iStartRow = 0;
	/** width and height multipliers */
	public int m_iCharWidth = 1;
	public int m_iCharHeight = 1;
	public int m_iNewCodePage = 0;
	/** dots per character: 6 or 8 */
	public int m_iFont = 8;
	public int m_iLineSpacing = 0;
	public boolean m_bBold = false;
	public boolean m_bReverseColor = false;
	public boolean m_bKanji = false;
	/** The element holds data */
	public boolean m_bSetData = false;

	public CharacterElement()
	{
	}

	public CharacterElement(CharacterElement ce)
	{
		ma_byteData = ce.ma_byteData.clone();
		m_iStartColumn = ce.m_iStartColumn;
		m_iStartRow = ce.m_iStartRow;
		m_iCharWidth = ce.m_iCharWidth;
		m_iCharHeight = ce.m_iCharHeight;
		m_iNewCodePage = ce.m_iNewCodePage;
		m_iFont = ce.m_iFont;
		m_iLineSpacing = ce.m_iLineSpacing;
		m_bBold = ce.m_bBold;
		m_bReverseColor = ce.m_bReverseColor;
		m_bKanji = ce.m_bKanji;
		m_bSetData = ce.m_bSetData;
	}

	public CharacterElement(byte[] byteData, int iColumn, int iRow, boolean bBold, boolean bReverse,
			boolean bKanji, int iCharWidth, int iCharHeight, int iCodePage, int iFont, int iLineSpacing)
	{
		ma_byteData = byteData;
		m_iStartColumn = iColumn;
		m_iStartRow = iRow;
		m_bBold = bBold;
		m_bReverseColor = bReverse;
		m_bKanji = bKanji;
		m_iCharWidth = iCharWidth;
		m_iCharHeight = iCharHeight;
		m_iNewCodePage = iCodePage;
		m_iFont = iFont;
		m_iLineSpacing = iLineSpacing;
		m_bSetData = true;
	}

	/**
	 * @return advance in dots
	 */
	public int getCharWidth()
	{
		return m_iCharWidth * m_iFont;
	}

	/**
	 * @return height in dots
	 */
	public int getCharHeight()
	{
		return m_iCharHeight * m_iLineSpacing;
	}

	/**
	 * Moves the element up by iDiff dots.
	 */
	public void updateStartRow(int iDiff)
	{
		m_iStartRow -= iDiff;
	}

	/**
	 * Moves the element left by iDiff dots.
	 */
	public void updateStartColumn(int iDiff)
	{
		m_iStartColumn -= iDiff;
	}
}
