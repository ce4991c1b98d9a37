/*
 * Stand-in for the Java Advanced Imaging class of this name (no registry serves JAI):
 * 0 nearest neighbour, 1 bilinear.
 */
package javax.media.jai;

public class Interpolation
{
	public static final int INTERP_NEAREST = 0;
	public static final int INTERP_BILINEAR = 1;

	int m_iType;

	private Interpolation(int iType)
	{
		m_iType = iType;
	}

	public static Interpolation getInstance(int iType)
	{
		return new Interpolation(iType);
	}
}
