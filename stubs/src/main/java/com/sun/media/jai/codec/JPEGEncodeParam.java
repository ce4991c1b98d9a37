/*
 * Stand-in for the Java Advanced Imaging codec class of this name (no registry serves JAI): only the
 * members this project calls; JPEG quality 0.0 to 1.0 (default 0.75).
 */
package com.sun.media.jai.codec;

public class JPEGEncodeParam implements ImageEncodeParam
{
	float m_fQuality = 0.75f;

	public JPEGEncodeParam()
	{
	}

	public void setQuality(float fQuality)
	{
		m_fQuality = fQuality;
	}
}
