/*
 * Stand-in for the Java Advanced Imaging class of this name (no registry serves JAI): a rendering
 * hint value for "scale"; the edge pixels are taken as the JDK's scaling gives them.
 */
package javax.media.jai;

public class BorderExtender
{
	int m_iType;

	private BorderExtender(int iType)
	{
		m_iType = iType;
	}

	public static BorderExtender createInstance(int iType)
	{
		return new BorderExtender(iType);
	}
}
