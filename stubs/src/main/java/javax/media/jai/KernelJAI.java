/*
 * Stand-in for the Java Advanced Imaging class of this name (no registry serves JAI): a
 * convolution kernel, origin at (xOrigin, yOrigin).
 */
package javax.media.jai;

public class KernelJAI
{
	int m_iWidth;
	int m_iHeight;
	int m_iXOrigin;
	int m_iYOrigin;
	float[] m_fData;

	public KernelJAI(int iWidth, int iHeight, int iXOrigin, int iYOrigin, float[] fData)
	{
		m_iWidth = iWidth;
		m_iHeight = iHeight;
		m_iXOrigin = iXOrigin;
		m_iYOrigin = iYOrigin;
		m_fData = fData;
	}
}
