package jp.co.calvanor.jpos180.disp.util;

/**
 * A registered bitmap placed in a graphic window, in dots: number, size and the area it covers.
 */
public class BitmapElement {

	private int m_iBitmapNo;
	private int m_iWidth;
	private int m_iHeight;
	private int m_iStartColumn;
	private int m_iStartRow;
	private int m_iEndColumn;
	private int m_iEndRow;

	public BitmapElement(int iBitmapNo, int iWidth, int iHeight, int iStartColumn, int iStartRow,
			int iEndColumn, int iEndRow)
	{
		m_iBitmapNo = iBitmapNo;
		m_iWidth = iWidth;
		m_iHeight = iHeight;
		m_iStartColumn = iStartColumn;
		m_iStartRow = iStartRow;
		m_iEndColumn = iEndColumn;
		m_iEndRow = iEndRow;
	}

	public BitmapElement(BitmapElement be)
	{
		this(be.m_iBitmapNo, be.m_iWidth, be.m_iHeight, be.m_iStartColumn, be.m_iStartRow,
				be.m_iEndColumn, be.m_iEndRow);
	}

	/**
	 * @return first row drawn, relative to iStart, or -1 when no row lies in iStart..iStart+iRows-1
	 */
	public int getDrawRowPosition(int iStart, int iRows)
	{
		return getDrawPosition(m_iStartRow, m_iEndRow, iStart, iRows);
	}

	/**
	 * @return first column drawn, relative to iStart, or -1 when no column lies in the range
	 */
	public int getDrawColumnPosition(int iStart, int iColumns)
	{
		return getDrawPosition(m_iStartColumn, m_iEndColumn, iStart, iColumns);
	}

	private int getDrawPosition(int iFrom, int iTo, int iStart, int iSize)
	{
		if(iTo <= iStart || iFrom >= iStart + iSize || iSize <= 0)
			return -1;
		return (iFrom > iStart) ? iFrom - iStart : 0;
	}

	/**
	 * Command that draws the part of the bitmap inside the given area, on the DisplayBitmap
	 * template of GraphicDisplayBmp: bitmap number, then x, y, width and height within the bitmap,
	 * each low byte first.
	 */
	public byte[] getBitmapBytes(int iColumn, int iRow, int iColumns, int iRows)
	{
		int iX = Math.max(iColumn - m_iStartColumn, 0);
		int iY = Math.max(iRow - m_iStartRow, 0);
		int iW = Math.min(m_iEndColumn, iColumn + iColumns) - Math.max(m_iStartColumn, iColumn);
		int iH = Math.min(m_iEndRow, iRow + iRows) - Math.max(m_iStartRow, iRow);
		if(iW <= 0 || iH <= 0)
			return new byte[0];

		byte[] bCommand = new GraphicDisplayBmp().DisplayBitmap.clone();
		bCommand[6] = (byte)m_iBitmapNo;
		int[] aiValue = { iX, iY, iW, iH };
		for(int i = 0; i < aiValue.length; i++){
			bCommand[9 + i * 2] = (byte)(aiValue[i] & 0xFF);
			bCommand[10 + i * 2] = (byte)((aiValue[i] >> 8) & 0xFF);
		}
		return bCommand;
	}

	public void updateStartRow(int iDiff)
	{
		m_iStartRow -= iDiff;
		m_iEndRow -= iDiff;
	}

	public void updateStartColumn(int iDiff)
	{
		m_iStartColumn -= iDiff;
		m_iEndColumn -= iDiff;
	}
}
