package jp.co.calvanor.jpos180.disp.util;

/**
 * One character cell of a line window: the byte, its code page index, the double-byte half
 * (0 single, 1 lead, 2 trail), bold and reverse, and a saved copy for undo. A new cell holds the
 * blank 0x7F.
 */
public class CellData {

	private byte m_byteData = (byte)0x7F;
	private int m_iCodePage = 0;
	private int m_iKanji = 0;
	private boolean m_bBoldMode = false;
	private boolean m_bReverseMode = false;

	// saved by saveData, restored by UndoData
	private byte m_byteSaveData = (byte)0x7F;
	private int m_iSaveCodePage = 0;
	private int m_iSaveKanji = 0;
	private boolean m_bSaveBoldMode = false;
	private boolean m_bSaveReverseMode = false;

	public CellData()
	{
	}

	public CellData(CellData cell)
	{
		m_byteData = cell.m_byteData;
		m_iCodePage = cell.m_iCodePage;
		m_iKanji = cell.m_iKanji;
		m_bBoldMode = cell.m_bBoldMode;
		m_bReverseMode = cell.m_bReverseMode;
		m_byteSaveData = cell.m_byteSaveData;
		m_iSaveCodePage = cell.m_iSaveCodePage;
		m_iSaveKanji = cell.m_iSaveKanji;
		m_bSaveBoldMode = cell.m_bSaveBoldMode;
		m_bSaveReverseMode = cell.m_bSaveReverseMode;
	}

	public void UpdateData(byte data, int iCodePage)
	{
		m_byteData = data;
		m_iCodePage = iCodePage;
	}

	public byte getData()
	{
		return m_byteData;
	}

	public int getCodePage()
	{
		return m_iCodePage;
	}

	public int isKanji()
	{
		return m_iKanji;
	}

	public void setKanji(int iKanji)
	{
		m_iKanji = iKanji;
	}

	public boolean isBoldMode()
	{
		return m_bBoldMode;
	}

	public void setBoldMode(boolean bBold)
	{
		m_bBoldMode = bBold;
	}

	public boolean isReverseMode()
	{
		return m_bReverseMode;
	}

	public void setReverseMode(boolean bReverse)
	{
		m_bReverseMode = bReverse;
	}

	public void saveData()
	{
		m_byteSaveData = m_byteData;
		m_iSaveCodePage = m_iCodePage;
		m_iSaveKanji = m_iKanji;
		m_bSaveBoldMode = m_bBoldMode;
		m_bSaveReverseMode = m_bReverseMode;
	}

	public void UndoData()
	{
		m_byteData = m_byteSaveData;
		m_iCodePage = m_iSaveCodePage;
		m_iKanji = m_iSaveKanji;
		m_bBoldMode = m_bSaveBoldMode;
		m_bReverseMode = m_bSaveReverseMode;
	}
}
