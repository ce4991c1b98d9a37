package jp.co.calvanor.jpos180.disp.util;

/**
 * One registered bitmap of the graphic display: number, size in dots and the data sent to the
 * device (four header bytes, then the rows).
 */
public class DisplayBMPInfo {

	private int m_iBmpNo;
	private int m_iBmpWidth;
	private int m_iBmpHeight;
	private byte[] ma_byteBitmapData = new byte[0];

	public DisplayBMPInfo(int iBmpNo, int iBmpWidth, int iBmpHeight)
	{
		m_iBmpNo = iBmpNo;
		m_iBmpWidth = iBmpWidth;
		m_iBmpHeight = iBmpHeight;
	}

	public int getBMPWidth()
	{
		return m_iBmpWidth;
	}

	public int getBMPHeight()
	{
		return m_iBmpHeight;
	}

	public byte[] getBitmapData()
	{
		return ma_byteBitmapData;
	}

	public void setBitmapData(byte[] byteData)
	{
		ma_byteBitmapData = byteData;
	}
}
