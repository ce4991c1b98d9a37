/*
 * Inherits all of J2000Info's behavior and only sets m_bHave2Color to true.
 */
package jp.co.calvanor.jpos180.ptr.info;

public class J2100Info extends J2000Info
{
	protected J2100Info()
	{
		m_bHave2Color = true;
	}
}
