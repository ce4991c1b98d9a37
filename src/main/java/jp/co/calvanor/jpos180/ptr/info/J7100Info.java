/*
 * Inherits all of J7000Info's behavior and only sets m_bHave2Color to true.
 */
package jp.co.calvanor.jpos180.ptr.info;

public class J7100Info extends J7000Info
{
	protected J7100Info()
	{
		m_bHave2Color = true;
	}
}
