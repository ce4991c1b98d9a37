/*
 * Stand-in for the Java Advanced Imaging class of this name (no registry serves JAI): a byte
 * table per output band, indexed by the source sample.
 */
package javax.media.jai;

public class LookupTableJAI
{
	byte[][] m_byTable;

	public LookupTableJAI(byte[][] byTable)
	{
		m_byTable = byTable;
	}
}
