/*
 * STAND-IN for the genuine-device check. The maker's challenge-response algorithm is not in this
 * project, so checkPattern always refuses; the models behind it (P60, L90 with a peeler, U220 with
 * black mark) fail their initialisation with extended code 1011, as on a printer that fails the check.
 */
package jp.co.calvanor.jposcommon.checkdevice;

public class CheckDevice
{
	public CheckDevice()
	{
	}

	public boolean checkPattern( int type, int challenge, String response )
	{
		return false;
	}
}
