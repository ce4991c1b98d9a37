/*
 * Builds the sentinel record for this model. The static block writes sentinel characters into
 * static fields shared by every DLLLoader subclass, and getDeviceSpecificObject copies them with
 * the timeout and keyboard setting into a new MSRSentinelInfo.
 */
package jp.co.calvanor.jpos180.msr.util;

import jp.co.calvanor.jposcommon.hook.DLLLoader;

public class MR123Hook extends DLLLoader
{
	static {
		ms_cTrack1StartSentinel	= '%';
		ms_cTrack2StartSentinel	= ';';
		ms_cTrack3StartSentinel	= '+';

		ms_cTrack1EndSentinel	= '?';
		ms_cTrack2EndSentinel	= '?';
		ms_cTrack3EndSentinel	= '?';
	}
	
	protected int getDeviceType()
	{
		return	0;
	}

	protected Object getDeviceSpecificObject()
	{
		MSRSentinelInfo	objectMSRSentinelInfo;

		objectMSRSentinelInfo = new MSRSentinelInfo();

		objectMSRSentinelInfo.SS1 = ms_cTrack1StartSentinel;
		objectMSRSentinelInfo.SS2 = ms_cTrack2StartSentinel;
		// Track 3 uses the third slot here, and no general footer is set, so that field stays
		// '\0'.
		objectMSRSentinelInfo.SS3 = ms_cTrack3StartSentinel;

		objectMSRSentinelInfo.ES1 = ms_cTrack1EndSentinel;
		objectMSRSentinelInfo.ES2 = ms_cTrack2EndSentinel;
		objectMSRSentinelInfo.ES3 = ms_cTrack3EndSentinel;

		objectMSRSentinelInfo.timeout		= (short)ms_iTimeoutValue;
		objectMSRSentinelInfo.trackInfo		= 71;
		// Keyboard type 106 adds bit 0x20, so 71 becomes 103.
		if (ms_iKeyboardType == 106)
			objectMSRSentinelInfo.trackInfo |= 0x20;


		return	objectMSRSentinelInfo;
	}
}
