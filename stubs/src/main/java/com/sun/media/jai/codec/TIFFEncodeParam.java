/*
 * Stand-in for the Java Advanced Imaging codec class of this name (no registry serves JAI): only the
 * members this project calls; TIFF compression and extra tags.
 */
package com.sun.media.jai.codec;

public class TIFFEncodeParam implements ImageEncodeParam
{
	public static final int COMPRESSION_NONE = 1;
	public static final int COMPRESSION_GROUP4 = 4;

	int m_iCompression = COMPRESSION_NONE;
	TIFFField[] m_objExtraFields = null;

	public void setCompression(int iCompression)
	{
		m_iCompression = iCompression;
	}

	public TIFFField[] getExtraFields()
	{
		return m_objExtraFields;
	}

	public void setExtraFields(TIFFField[] objExtraFields)
	{
		m_objExtraFields = objExtraFields;
	}
}
