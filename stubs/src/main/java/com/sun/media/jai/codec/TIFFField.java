/*
 * Stand-in for the Java Advanced Imaging codec class of this name (no registry serves JAI): only the
 * members this project calls; one TIFF tag (number, TIFF type, count, data array).
 */
package com.sun.media.jai.codec;

public class TIFFField
{
	public static final int TIFF_SHORT = 3;
	public static final int TIFF_RATIONAL = 5;

	int m_iTag;
	int m_iType;
	int m_iCount;
	Object m_objData;

	public TIFFField(int iTag, int iType, int iCount, Object objData)
	{
		m_iTag = iTag;
		m_iType = iType;
		m_iCount = iCount;
		m_objData = objData;
	}
}
