/*
 * Plain mutable record returned by the hooks' getDeviceSpecificObject. The constructor zeroes
 * every field, so any slot a hook skips stays '\0' or 0.
 */
package jp.co.calvanor.jpos180.msr.util;

public class MSRSentinelInfo
{
	public char		SS1;
	public char		SS2;
	public char		SS3;
	public char		SS4;
	public char		ES1;
	public char		ES2;
	public char		ES3;
	public char		ES4;
	public char		generalFooter;
	public short	timeout;
	public short	trackInfo;
	
	public MSRSentinelInfo()
	{
		SS1 = '\0';
		SS2 = '\0';
		SS3 = '\0';
		SS4 = '\0';
		ES1 = '\0';
		ES2 = '\0';
		ES3 = '\0';
		ES4 = '\0';
		generalFooter	= '\0';
		timeout			= 0;
		trackInfo		= 0;
	}
}
