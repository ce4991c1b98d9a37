/*
 * Holds bitmap print data, rotated variants, dimensions and image command objects in public fields
 * that callers read and write directly, with the constructor only setting defaults.
 */
package jp.co.calvanor.jpos180.ptr.util;

/*
 * BitmapInfo stores all information needed for on printer bitmap definition
 * and the byte array for print
 */
public class BitmapInfo {
	public byte m_baPrintData[];

	public byte m_baPrintDataForRotate90[];

	public byte m_baPrintDataForRotate180[];
	
	public byte m_baSendData[];

	public Object m_ImageCommand;

	public Object m_ImageCommandForRotate90;

	public int m_iBitmapType;

	public int m_iWidth;

	public int m_iHeight;

	public int m_iLineDot;

	public int m_iLastLineDot;

	public int m_iWidthForRotate90;

	public int m_iHeightForRotate90;

	public int m_iLineDotForRotate90;

	public int m_iLastLineDotForRotate90;

	public int m_iKeyCode;

	// default constructor
	public BitmapInfo() {
		// Each byte array starts empty rather than null, so its length can be read before any data
		// is assigned.
		m_baPrintData = new byte[0];
		m_baPrintDataForRotate90 = new byte[0];
		m_baPrintDataForRotate180 = new byte[0];
		m_baSendData = new byte[0];
		m_ImageCommand = null;
		m_ImageCommandForRotate90 = null;
		m_iBitmapType = 0;
		m_iWidth = 0;
		m_iHeight = 0;
		m_iLineDot = 0;
		m_iLastLineDot = 0;
		m_iWidthForRotate90 = 0;
		m_iHeightForRotate90 = 0;
		m_iLineDotForRotate90 = 0;
		m_iLastLineDotForRotate90 = 0;
		// Unlike every other int field, this starts at -1 instead of 0.
		m_iKeyCode = -1;
	}
}
